/*
 * Non-cancelable dialog showing the dialog_first layout at 85% of the screen width. The back key
 * dismisses through the key listener without reaching FirstActionListener, so only the close view
 * starts the caller's follow-up. DialogFragmentSecond reuses the interface for its close image.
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
import android.widget.TextView;

import com.dorvodex.R;

/**
 * Shown by ScratchListFragment when ISONE reads true. Its close view notifies FirstActionListener,
 * then calls dismiss().
 */
public class DialogFragmentFirst extends DialogFragment {
    private TextView closeView;
    /**
     * The close view's click handler calls this before dismiss(), so it must be set before that
     * view is tapped.
     */
    private FirstActionListener actionListener;

    public static DialogFragmentFirst newInstance() {
        return new DialogFragmentFirst();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Consumes only back-key down events; the matching up event and all other keys fall
        // through.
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
        // Set before inflation because DialogFragment installs the content view after onCreateView
        // returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.dialog_first, container);
        closeView = (TextView) view.findViewById(R.id.tv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.onAction();
                dismiss();
            }
        });
        return view;
    }

    public interface FirstActionListener {
        void onAction();
    }

    public void setOnActionListener(FirstActionListener listener) {
        actionListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off default cancelling on back and on outside touch; the key listener still
        // dismisses on back down.
        setCancelable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The int cast truncates 0.85 of widthPixels, so 1440 pixels gives 1224.
            int width = (int) (metrics.widthPixels * 0.85);
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
