/*
 * Shows an amount from newInstance in a non-cancelable dialog with no title, 85% of the screen
 * wide, with a currency sign before it and a fixed suffix after it. onCreate reads the amount from
 * the arguments before onCreateView formats it into tv_money. Closing through tv_close or the back
 * key only dismisses the dialog, and no listener is notified.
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

public class DialogFragmentHelp extends DialogFragment {
    /**
     * Stays null if the fragment is created without arguments, and the text then shows the word
     * null between the prefix and the suffix.
     */
    private String money;
    private TextView tvMoney;
    private TextView tvClose;

    /**
     * The amount is stored under "money", which onCreate(Bundle) reads back, so the two keys must stay
     * identical.
     */
    public static DialogFragmentHelp newInstance(String money) {
        DialogFragmentHelp fragment = new DialogFragmentHelp();
        Bundle bundle = new Bundle();
        bundle.putString("money", money);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A back-key down event dismisses the dialog and is consumed; every other event is passed
        // on.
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
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.dialog_help, container);
        tvMoney = (TextView) view.findViewById(R.id.tv_money);
        tvClose = (TextView) view.findViewById(R.id.tv_close);
        // For newInstance("5") this reads ¥5 followed by the suffix.
        tvMoney.setText("¥" + money + "元");
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops the dialog from cancelling itself on back or on outside touch; back still closes
        // it through the key listener.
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
        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = (int) (metrics.widthPixels * 0.85);
            // Applied after super.onStart() has shown the dialog; a 1080-pixel-wide screen gives
            // 918 pixels.
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
