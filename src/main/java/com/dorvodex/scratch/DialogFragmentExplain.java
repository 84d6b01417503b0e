/*
 * Shows the dialog_explain layout in a dialog with no title, 85% of the screen wide, closed by its
 * tv_close view or the back key. It takes no arguments and notifies no listener. Unlike the other
 * dialogs in this package it never calls setCancelable(false), so cancelling stays at the
 * DialogFragment default.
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

public class DialogFragmentExplain extends DialogFragment {
    private TextView closeView;

    public static DialogFragmentExplain newInstance() {
        return new DialogFragmentExplain();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one back press dismisses once, and the matching
                // up event returns false.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        // Both calls come before inflating because DialogFragment sets the content view only after
        // onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.dialog_explain, container);
        closeView = (TextView) view.findViewById(R.id.tv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // For example, a 720-pixel-wide display gives a dialog 612 pixels wide; the null check
            // covers a fragment that is not shown as a dialog.
            int width = (int) (metrics.widthPixels * 0.85);
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
