/*
 * Shows a short status prompt (success, error, warning or loading) as a view laid over the
 * activity's content area, not in a separate window. Each show call writes the title and icon into
 * the DialogStyle instance, attaches promptView if needed, and starts a ValueAnimator used purely
 * as a timer that dismisses the prompt after the configured timeout. Loading prompts stop that
 * timer, so they stay until dismiss is called. The flags showing and outAnimRunning record whether
 * the view is attached and whether its exit animation is playing, and they guard repeated calls.
 */
package app.dialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;

import com.zalritor.monitor.R;

public class PromptDialog {
    private ViewGroup contentView;
    private PromptView promptView;
    private final String tag = "PromptDialog";
    private InputMethodManager inputMethodManager;
    private Animation showAnimation;
    private Animation dismissAnimation;
    public boolean showing;
    private AnimationSet showAnimationSet;
    private AnimationSet dismissAnimationSet;
    private boolean isDismissing;
    private Handler handler;
    private AnimationSet innerAnimation;
    private AlphaAnimation fadeOutAnimation;

    private DismissListener dismissListener;

    private ValueAnimator hideAnimator;
    private boolean isHiding;
    public static long animDuration = 300;

    public PromptDialog(Activity activity) {
        this(DialogStyle.getInstance(), activity);
    }

    public PromptDialog(DialogStyle config, Activity activity) {
        contentView = (ViewGroup) activity.getWindow().getDecorView()
                .findViewById(android.R.id.content);
        promptView = new PromptView(activity, config, this);

        initAnimations(activity.getResources()
                        .getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels);
        inputMethodManager = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        handler = new Handler();
    }

    public DialogStyle getConfig() {
        return DialogStyle.getInstance();
    }

    private void attachView(boolean animation){
        if(dismissAnimation != null && promptView.getAnimation() == dismissAnimation){
            // A new prompt replaces one that is still animating out, so its removal is dropped.
            dismissAnimation.setAnimationListener(null);
            promptView.clearAnimation();
            // Clearing the flag lets a later dismiss animate this prompt out again.
            outAnimRunning = false;
        }
        // When the view is already attached, nothing is added a second time; show only updates its
        // content and status.
        if(!showing){
            contentView.addView(promptView);
            showing = true;
            // The enter animation plays only when the style's dismissOnTouch flag is set and the
            // caller asked for animation; otherwise the view simply appears.
            if(promptView.getConfig().dismissOnTouch
                    && showAnimation != null
                    && animation){
                promptView.startAnimation(showAnimation);
            }
        }
    }
    /**
     * hideAnimator runs from 0 to 1 only to measure config.timeout milliseconds. It is built once,
     * so the timeout is read only on the first call.
     */
    private void runHideAnimator(boolean force){
        if(hideAnimator == null){
            hideAnimator = ValueAnimator.ofInt(0, 1);
            hideAnimator.setDuration(promptView.getConfig().timeout);
            hideAnimator
                    .addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if(!isHiding)
                                dismiss();

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
        }else if(hideAnimator.isRunning()){
            // Ending a running timer fires onAnimationEnd at once. Setting isHiding first keeps
            // that early end from dismissing the prompt.
            isHiding = true;
            hideAnimator.end();
        }
        // With force, for example for loading, the timer stays stopped and isHiding stays true.
        // Otherwise it restarts, so each new prompt gets the full timeout.
        if(!force){
            hideAnimator.start();
            isHiding = false;
        }
    }

    private void initAnimations(int width, int height) {
        showAnimationSet = new AnimationSet(true);
        // Scale pivots are absolute pixels. On a 1080x1920 screen the pivot is (540, 864), that is
        // half the width and 45% of the height.
        float fromXY = width * 0.5f;
        float fromXY2 = height * 0.45f;
        // The show set scales from 2x down to 1x while fading in; the dismiss set below does the
        // reverse.
        ScaleAnimation scaleAnim2 =
                new ScaleAnimation(
                        2, 1, 2, 1,
                        fromXY, fromXY2);
        showAnimationSet.addAnimation(scaleAnim2);

        AlphaAnimation aa=new AlphaAnimation(0, 1);
        showAnimationSet.addAnimation(aa);
        showAnimationSet.setDuration(animDuration);
        showAnimationSet.setFillAfter(false);
        showAnimationSet.setInterpolator(
                new DecelerateInterpolator());

        dismissAnimationSet = new AnimationSet(true);

        ScaleAnimation scaleAnim3 =
                new ScaleAnimation(
                        1, 2, 1, 2,
                        fromXY, fromXY2);
        aa=new AlphaAnimation(1, 0);
        aa.setDuration(200);
        dismissAnimationSet.addAnimation(scaleAnim3);
        dismissAnimationSet.addAnimation(aa);
        dismissAnimationSet.setDuration(animDuration);
        dismissAnimationSet.setFillAfter(false);
        dismissAnimationSet.setInterpolator(
                new AccelerateInterpolator());

        AlphaAnimation aa2=new AlphaAnimation(0, 1);
        // Scaling from 1 to 1 changes nothing, so innerAnimation in effect only fades in.
        ScaleAnimation scaleAnim4 =
                new ScaleAnimation(
                        1, 1, 1, 1,
                        fromXY, height*.5f);

        innerAnimation = new AnimationSet(true);
        innerAnimation.addAnimation(aa2);
        innerAnimation.addAnimation(scaleAnim4);
        innerAnimation.setDuration(animDuration);
        innerAnimation.setFillAfter(false);

        fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(animDuration);
        fadeOutAnimation.setFillAfter(false);

    }

    /**
     * icon is a drawable id from the callers and is stored through setIcon.
     */
    private void show(int icon,int status,String content,boolean animation){
        showAnimation = showAnimationSet;
        dismissAnimation = dismissAnimationSet;

        // The instance from DialogStyle.getInstance() is written directly, and promptView then
        // takes this same object through setConfig.
        DialogStyle config= DialogStyle.getInstance();
        config.setTitle(content);
        config.setIcon(icon);

        hideKeyboard();
        attachView(animation);
        // attachView always leaves showing true, so this branch runs on every call.
        if(showing){
            promptView.setConfig(config);
            promptView.showStatus(status);
            runHideAnimator(false);
        }
    }


    /**
     * Each public variant passes its icon and a numeric status to show: 103 for error, 101 for
     * success, 106 for warning. The WithFlag forms decide whether the enter animation may play.
     */
    public void showError(String content){
        showErrorWithFlag(content, true);
    }
    public void showErrorWithFlag(String content,boolean animation){
        show(R.drawable.ic_prompt_error, 103, content, animation);
    }
    public void showLoadingMessage(String content){
        showLoading(content,true);
    }
    public void showSuccess(String content){
        showSuccessWithFlag(content,true);
    }
    public void showSuccessWithFlag(String content,boolean animation){
        show(R.drawable.ic_prompt_success,101,content,animation);
    }
    public void showWarning(String content){
        showWarningWithFlag(content,true);
    }
    public void showWarningWithFlag(String content,boolean animation){
        show(R.drawable.ic_prompt_warn,106,content,animation);
    }

    public void showLoading(String content,boolean animation){
        showAnimation = showAnimationSet;
        dismissAnimation = dismissAnimationSet;

        // If a loading prompt is already up, only its text changes; the animation and timer are
        // left as they are.
        if(promptView.getStatus() != PromptView.STATUS_LOADING){
            DialogStyle config= DialogStyle.getInstance();
            config.setIcon(R.drawable.loading2);
            config.setTitle(content);

            // Unlike show, the style is handed to promptView before the view is attached.
            promptView.setConfig(config);

            hideKeyboard();

            attachView(animation);

            promptView.showLoading();

            runHideAnimator(true);
        }else{
            promptView.updateText(content);
        }
    }
    /**
     * Uses the content view's window token, so the keyboard of this activity's window is closed.
     */
    protected void hideKeyboard() {
        if(contentView != null)
            inputMethodManager.hideSoftInputFromWindow(contentView.getWindowToken(),0);
    }
    public void dismiss() {
        Log.d("mw", "isShowing=" + showing);
        Log.d("mw", "outAnimRunning=" + outAnimRunning);
        // Does nothing unless the view is attached and no exit animation is already running.
        if(showing && !outAnimRunning){
            Log.d("mw", "dismiss 2");
            // With dismissOnTouch set, the exit animation plays and the view is removed in its end
            // callback. Without it, the view is removed at once.
            if(promptView.getConfig().dismissOnTouch
                    && dismissAnimation != null){
                Log.d("mw", "dismiss 3");
                if(promptView.getStatus() == PromptView.STATUS_LOADING){
                    Log.d("mw", "dismiss 4");
                    // A loading prompt waits config.duration milliseconds before it starts to
                    // leave; other prompts leave immediately.
                    dismissAnimation.setStartOffset(promptView.getConfig().duration);
                }else{
                    Log.d("mw", "dismiss 5");
                    dismissAnimation.setStartOffset(0);

                }
                if(promptView.getStatus() == 110){
                    promptView.stopLoading();
                }
               promptView.prepareDismiss();
                promptView.startAnimation(dismissAnimation);

                // The listener can be set after startAnimation because the animation is first
                // reported on the next frame drawn.
                dismissAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // While this is true, dismiss and removeViewNow both do nothing.
                        outAnimRunning=true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Removal happens only here, so showing stays true during the exit
                        // animation.
                        contentView.removeView(promptView);
                        outAnimRunning=false;
                        showing=false;

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
              }else{
                removeViewNow();
            }
        }
    }
    public void removeViewNow(){
        // Removes the view with no animation, but not while an exit animation is running.
        if(showing && !outAnimRunning){
            contentView.removeView(promptView);
            showing = false;
        }
    }
    private boolean outAnimRunning;
    /**
     * Only resets the flag; promptView stays in the content view.
     */
    public void markHidden(){
        showing = false;
    }

    public void invokeDismissListener(){
        if(dismissListener != null)
            dismissListener.onDismiss();
    }

}
