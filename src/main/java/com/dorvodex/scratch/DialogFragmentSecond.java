/*
 * Non-cancelable dialog with no title, 85% of the screen wide, with two exits that report to
 * separate listeners. Each listener has its own setter and must be in place before its view is
 * tapped, because each click handler calls it before dismiss(). The back key dismisses through the
 * key listener and calls neither listener. ScratchListFragment wires the close image to its
 * reward-ad flow and the download text to opening a download link.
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
 * Two-action dialog. The close image reports through a FirstActionListener and the download text
 * through a SecondActionListener, and each then calls dismiss().
 */
public class DialogFragmentSecond extends DialogFragment {
    private TextView tvDown;
    private ImageView ivClose;
    private SecondActionListener secondActionListener;
    /**
     * Typed as DialogFragmentFirst's interface, so a listener written for the first dialog can be
     * passed here unchanged.
     */
    private DialogFragmentFirst.FirstActionListener firstActionListener;

    public static DialogFragmentSecond newInstance() {
        return new DialogFragmentSecond();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Only the back key's down event is consumed; the up event and all other keys
                // return false.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        // Both window calls must come before the content view, which DialogFragment sets after
        // onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.dialog_second, container);
        tvDown = (TextView) view.findViewById(R.id.tv_down);
        ivClose = (ImageView) view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstActionListener.onAction();
                dismiss();
            }
        });
        tvDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                secondActionListener.onAction();
                dismiss();
            }
        });
        return view;
    }

    public interface SecondActionListener {
        void onAction();
    }

    public void setOnFirstActionListener(DialogFragmentFirst.FirstActionListener listener) {
        firstActionListener = listener;
    }

    public void setOnSecondActionListener(SecondActionListener listener) {
        secondActionListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside touches no longer cancel the dialog on their own, so the key listener's
        // dismiss is the only way back closes it.
        setCancelable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = (int) (metrics.widthPixels * 0.85);
            // Width is 85% of the display in pixels, truncated, so 720 gives 612; the height
            // follows the content.
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
