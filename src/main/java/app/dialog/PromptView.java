package app.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The full-screen view PromptDialog lays over the activity: a rounded box in the middle with an
 * icon (config.icon carries its drawable id) above the text (config.title). Status 102 is the
 * spinning loading icon; the others (101 success, 103 error, 106 warning) are still.
 */
public class PromptView extends View {

    static final int STATUS_NONE = 0;
    static final int STATUS_LOADING = 102;

    private final PromptDialog promptDialog;
    private DialogStyle config;
    private int status = STATUS_NONE;
    private Drawable icon;
    private String text = "";
    private float rotation;
    private ValueAnimator loadingAnimator;

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();

    public PromptView(Activity activity, DialogStyle config, PromptDialog promptDialog) {
        super(activity);
        this.config = config;
        this.promptDialog = promptDialog;
    }

    public DialogStyle getConfig() {
        return config;
    }

    public void setConfig(DialogStyle config) {
        this.config = config;
    }

    public int getStatus() {
        return status;
    }

    /** Shows the still icon and the text of the config with the given status. */
    public void showStatus(int status) {
        stopLoading();
        this.status = status;
        loadContent();
        invalidate();
    }

    /** Shows the icon of the config spinning, with its text. */
    public void showLoading() {
        this.status = STATUS_LOADING;
        loadContent();
        if (loadingAnimator == null) {
            loadingAnimator = ValueAnimator.ofFloat(0f, 360f);
            loadingAnimator.setDuration(1000);
            loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            loadingAnimator.setInterpolator(new LinearInterpolator());
            loadingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    rotation = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        loadingAnimator.start();
        invalidate();
    }

    public void updateText(String content) {
        text = content == null ? "" : content;
        invalidate();
    }

    public void stopLoading() {
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
        }
        rotation = 0;
    }

    /** Called as the dismiss animation starts: the view no longer counts as loading. */
    public void prepareDismiss() {
        stopLoading();
        status = STATUS_NONE;
    }

    private void loadContent() {
        text = config.title == null ? "" : config.title;
        icon = null;
        if (config.icon != 0) {
            try {
                icon = getResources().getDrawable(config.icon);
            } catch (Exception e) {
                icon = null;
            }
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float padding = dp(config.paddingStart);
        float iconSize = icon != null ? dp(40) : 0;
        textPaint.setColor(config.secondaryColor);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                config.titleSize, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        float textWidth = textPaint.measureText(text);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textHeight = text.length() > 0 ? metrics.descent - metrics.ascent : 0;
        float gap = (icon != null && text.length() > 0) ? dp(8) : 0;

        float boxWidth = Math.max(Math.max(textWidth, iconSize) + padding * 2, dp(100));
        float boxHeight = dp(config.paddingTop) * 2 + iconSize + gap + textHeight;
        float cx = getWidth() / 2f;
        float cy = getHeight() * 0.45f;
        box.set(cx - boxWidth / 2, cy - boxHeight / 2, cx + boxWidth / 2, cy + boxHeight / 2);

        boxPaint.setColor(config.primaryColor);
        boxPaint.setAlpha(Math.min(255, config.alpha * 255 / 100));
        float radius = dp(config.cornerRadius);
        canvas.drawRoundRect(box, radius, radius, boxPaint);

        float top = box.top + dp(config.paddingTop);
        if (icon != null) {
            int left = (int) (cx - iconSize / 2);
            icon.setBounds(left, (int) top, (int) (left + iconSize), (int) (top + iconSize));
            canvas.save();
            canvas.rotate(rotation, cx, top + iconSize / 2);
            icon.draw(canvas);
            canvas.restore();
            top += iconSize + gap;
        }
        if (text.length() > 0) {
            canvas.drawText(text, cx, top - metrics.ascent, textPaint);
        }
    }

    /**
     * With config.cancelable the screen under the prompt stays usable and touches pass through;
     * otherwise the prompt takes them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !config.cancelable;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoading();
        super.onDetachedFromWindow();
        promptDialog.invokeDismissListener();
    }
}
