/*
 * Displays a given amount in a non-cancelable dialog with no title, sized to 85% of the screen
 * width. newInstance puts the amount into the arguments, and onCreate copies it into money before
 * onCreateView formats it into tv_bonus. The back key dismisses through the key listener without
 * calling BonusActionListener, so a caller waiting for onAction gets no call in that case.
 */
package com.dorvodex.scratch;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvodex.R;

/**
 * Shows an amount passed through newInstance. Both close views notify the listener, then call dismiss().
 */
public class DialogFragmentBonus extends DialogFragment {
    /**
     * Null until onCreate finds an argument bundle; if no amount was given, string concatenation
     * shows the word null before the suffix.
     */
    private String money;
    private TextView tvBonus;
    private TextView tvClose;
    private ImageView ivClose;
    /**
     * Both click handlers call this before dismiss(), so it must be set through
     * setOnActionListener before either close view is tapped.
     */
    private BonusActionListener actionListener;

    /**
     * The amount is stored in the argument bundle under "money", the same key onCreate(Bundle) reads
     * back.
     */
    public static DialogFragmentBonus newInstance(String money) {
        DialogFragmentBonus fragment = new DialogFragmentBonus();
        Bundle bundle = new Bundle();
        bundle.putString("money", money);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the back key's down event is consumed and followed by dismiss(). The matching up event
        // and all other keys return false and pass on.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        // Both window calls must come before the dialog gets its content view, which
        // DialogFragment installs only after onCreateView returns; the transparent background
        // leaves only the inflated layout visible.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.dialog_bonus, container);
        tvBonus = (TextView) view.findViewById(R.id.tv_bonus);
        tvClose = (TextView) view.findViewById(R.id.tv_close);
        ivClose = (ImageView) view.findViewById(R.id.iv_close);
        tvBonus.setText(money + "元");
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.onAction();
                dismiss();
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.onAction();
                dismiss();
            }
        });
        return view;
    }

    public interface BonusActionListener {
        void onAction();
    }

    public void setOnActionListener(BonusActionListener listener) {
        actionListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With cancelling turned off, the back key and outside touches no longer close the dialog
        // on their own; the key listener in onCreateView still dismisses it on back.
        setCancelable(false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            money = bundle.getString("money");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog() returns null when the fragment is not shown as a dialog, and sizing is then
        // skipped.
        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Runs after super.onStart(), which shows the dialog. On a 1080-pixel-wide screen the
            // width is 1080 * 0.85 = 918 pixels after the int cast truncates, and the height wraps
            // the content.
            int width = (int) (metrics.widthPixels * 0.85);
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
