/*
 * Base dialog that inflates a layout into a non-cancelable window 80% of the screen wide, with
 * optional enter and exit view animations. The constructor sizes the window and wires an optional
 * close icon to close(). setAnimations loads both animations and hooks the end of the exit
 * animation to the real dismissal. show() starts the enter animation before showing, while
 * dismiss() waits for the exit animation to finish before removing the dialog. setAnimations must
 * therefore run before show or dismiss for either animation to be used.
 */
package com.dorvodex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dorvodex.R;
import com.dorvodex.update.CommonUtils;

public class AnimatedDialog extends Dialog {

    /**
     * Root of the inflated layout; both animations run on this view rather than on the window.
     */
    private View contentView;
    private Animation inAnimation;
    private Animation outAnimation;

    public AnimatedDialog(Context context, int layoutId) {
        this(context, layoutId, R.style.AppTheme_Dialog);
    }

    public AnimatedDialog(Context context, int layoutId, int theme) {
        super(context, theme);
        contentView = View.inflate(context, layoutId, null);
        setContentView(contentView);
        // The back key does not cancel the dialog; it closes only through close() or a direct
        // dismiss() call.
        setCancelable(false);
        // Width is 80% of the screen width rounded to whole pixels, so a 1080 px screen gives 864
        // px; height follows the content.
        setSize(Math.round(CommonUtils.getScreenWidth(context) * 0.8f), WindowManager.LayoutParams.WRAP_CONTENT);

        // Layouts without a close_iv view get no close button. The lookup only works because
        // setContentView has already run.
        View closeView = findViewById(R.id.close_iv);
        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    close();
                }
            });
        }
    }

    /**
     * Calls the framework dismiss directly. The exit animation's listener needs this path, because
     * calling the overridden dismiss() from there would start the animation again.
     */
    private void dismissWithoutAnimation() {
        super.dismiss();
    }

    public View getContentView() {
        return contentView;
    }

    public void setWidth(int width) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        window.setAttributes(params);
    }

    public void setSize(int width, int height) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.height = height;
        window.setAttributes(params);
    }

    public void close() {
        // When the dialog is not on screen, both the dismissal and the exit animation are skipped.
        if (!isShowing()) {
            return;
        }

        dismiss();
    }

    public void setHeight(int height) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = height;
        window.setAttributes(params);
    }

    public void setAnimations(int inAnim, int outAnim) {
        inAnimation = AnimationUtils.loadAnimation(getContext(), inAnim);
        outAnimation = AnimationUtils.loadAnimation(getContext(), outAnim);
        // Only the exit animation gets a listener, because its end is what finally removes the
        // dialog.
        outAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismissWithoutAnimation();
            }
        });
    }


    public void setGravity(int gravity) {
        Window window = getWindow();
        window.setGravity(gravity);
    }

    @Override
    public void dismiss() {
        // With an exit animation the dialog stays visible until onAnimationEnd dismisses it;
        // without one it is removed at once.
        if (outAnimation != null) {
            contentView.startAnimation(outAnimation);
        } else {
            dismissWithoutAnimation();
        }
    }

    @Override
    public void show() {
        // A second show() while visible would restart the enter animation, so it is ignored.
        if (isShowing()) {
            return;
        }

        if (inAnimation != null) {
            contentView.startAnimation(inAnimation);
        }
        super.show();
    }

}
