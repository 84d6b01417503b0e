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

import com.dorvodex.AppResources;

/**
 * Shown by ScratchListFragment when ISONE reads true. Its close view notifies FirstActionListener,
 * then calls c().
 */
public class DialogFragmentFirst extends DialogFragment {
    private TextView closeView;
    private FirstActionListener actionListener;

    public static DialogFragmentFirst newInstance() {
        return new DialogFragmentFirst();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        d().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Consumes only the back key's down event. Unlike the close view, the back key
                // does not notify the listener.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    c();
                    return true;
                }
                return false;
            }
        });
        // Must precede the inflation below, as window features have to be requested before content
        // is set.
        d().requestWindowFeature(Window.FEATURE_NO_TITLE);
        d().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(AppResources.LayoutRes.dialog_first, container);
        closeView = (TextView) view.findViewById(AppResources.IdRes.tv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener must be set before the close view is tapped, because it is called
                // with no null check.
                actionListener.onAction();
                c();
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
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        b(false);
    }

    @Override
    public void g() {
        super.g();
        Dialog dialog = d();
        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            o().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // A widthPixels of 1440 gives a 1224-pixel-wide window.
            int width = (int) (metrics.widthPixels * 0.85);
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
