/*
 * The Builder sets fields on one view that is not yet attached; show posts attach after the delay,
 * onLayout rebuilds the even-odd mask path with its hole and places the text, and onTouchEvent
 * decides between a focus tap and a mask tap. Unlike the library, which shows the info text and
 * icon in a card, here the text is a plain white TextView laid straight on the mask.
 */
package co.mobiwise.materialintro.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;

/**
 * Stand-in for MaterialIntroView of the co.mobiwise MaterialIntroView library (not served here):
 * a mask laid over the activity's decor view, with a hole on the target view and the info text
 * beside it. A touch dismisses it and calls the listener with the usage id. A usage id once
 * dismissed is remembered in SharedPreferences, and an intro with that id is not shown again.
 */
public class MaterialIntroView extends FrameLayout {
    private static final String PREFERENCES = "material_intro_preferences";
    private static final long FADE_MILLIS = 300;

    private final Activity activity;
    private final TextView info;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mask = new Path();
    private final RectF focus = new RectF();
    private final float density;
    private View target;
    private MaterialIntroListener listener;
    private String usageId;
    private Focus focusType = Focus.NORMAL;
    private FocusGravity focusGravity = FocusGravity.CENTER;
    private ShapeType shape;
    private int targetPadding;
    private int maskColor = 0xCC000000;
    private long delayMillis;
    private boolean dotAnimation;
    private boolean fadeAnimation;
    private boolean performClickOnTarget;
    private boolean dismissOnTouch;
    private boolean dismissing;
    private ValueAnimator dotAnimator;
    private float dotFraction;

    private MaterialIntroView(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        density = activity.getResources().getDisplayMetrics().density;
        info = new TextView(activity);
        info.setTextColor(Color.WHITE);
        info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        info.setGravity(Gravity.CENTER);
        int padding = (int) (24 * density);
        info.setPadding(padding, 0, padding, 0);
        info.setCompoundDrawablePadding(padding / 3);
        addView(info, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private SharedPreferences preferences() {
        return activity.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
    }

    private void show() {
        new Handler(Looper.getMainLooper()).postDelayed(this::attach, delayMillis);
    }

    /** An intro whose usage id was dismissed meanwhile (even during the delay) is not shown. */
    private void attach() {
        if (activity.isFinishing() || activity.isDestroyed()
                || usageId != null && preferences().getBoolean(usageId, false)) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            if (child instanceof MaterialIntroView && usageId != null
                    && usageId.equals(((MaterialIntroView) child).usageId)) {
                return;
            }
        }
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (fadeAnimation) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(FADE_MILLIS);
        }
        if (dotAnimation) {
            // A few pulses, then the dot stays still.
            dotAnimator = ValueAnimator.ofFloat(0f, 1f);
            dotAnimator.setDuration(500);
            dotAnimator.setRepeatMode(ValueAnimator.REVERSE);
            dotAnimator.setRepeatCount(9);
            dotAnimator.addUpdateListener(animation -> {
                dotFraction = (float) animation.getAnimatedValue();
                invalidate();
            });
            dotAnimator.start();
        }
    }

    private void dismiss() {
        if (dismissing) {
            return;
        }
        dismissing = true;
        if (usageId != null) {
            preferences().edit().putBoolean(usageId, true).apply();
        }
        if (fadeAnimation) {
            animate().alpha(0f).setDuration(FADE_MILLIS).withEndAction(this::remove);
        } else {
            remove();
        }
    }

    private void remove() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (listener != null) {
            listener.onUserClicked(usageId);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (dotAnimator != null) {
            dotAnimator.cancel();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int[] targetLocation = new int[2];
        int[] location = new int[2];
        target.getLocationInWindow(targetLocation);
        getLocationInWindow(location);
        float x = targetLocation[0] - location[0];
        float y = targetLocation[1] - location[1];
        float centerX = x + target.getWidth() * focusGravity.fraction;
        float centerY = y + target.getHeight() / 2f;
        mask.reset();
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        // An unset shape stays null here and falls through to the rounded rectangle, while the
        // library draws a circle when no shape is set.
        if (shape == ShapeType.CIRCLE) {
            float radius = Math.max(target.getWidth(), target.getHeight()) / 2f * focusType.scale + targetPadding;
            focus.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            mask.addCircle(centerX, centerY, radius, Path.Direction.CW);
        } else {
            focus.set(x - targetPadding, y - targetPadding,
                    x + target.getWidth() + targetPadding, y + target.getHeight() + targetPadding);
            mask.addRoundRect(focus, 8 * density, 8 * density, Path.Direction.CW);
        }
        // The text goes on the side of the screen with more room.
        float gap = 16 * density;
        info.setY(focus.centerY() < getHeight() / 2f ? focus.bottom + gap : focus.top - gap - info.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(maskColor);
        canvas.drawPath(mask, paint);
        if (dotAnimation) {
            paint.setColor(Color.WHITE);
            paint.setAlpha((int) (255 * (1 - dotFraction / 2)));
            canvas.drawCircle(focus.centerX(), focus.centerY(), (6 + 6 * dotFraction) * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (focus.contains(event.getX(), event.getY())) {
                if (performClickOnTarget) {
                    target.performClick();
                }
                dismiss();
            } else {
                performClick();
            }
        }
        return true;
    }

    /** A click on the mask outside the focus. */
    @Override
    public boolean performClick() {
        super.performClick();
        if (dismissOnTouch) {
            dismiss();
        }
        return true;
    }

    public static class Builder {
        private final MaterialIntroView view;

        public Builder(Activity activity) {
            view = new MaterialIntroView(activity);
        }

        public Builder enableDotAnimation(boolean enable) {
            view.dotAnimation = enable;
            return this;
        }

        public Builder setFocusGravity(FocusGravity focusGravity) {
            view.focusGravity = focusGravity;
            return this;
        }

        public Builder setFocusType(Focus focusType) {
            view.focusType = focusType;
            return this;
        }

        /** In pixels, around the target. */
        public Builder setTargetPadding(int padding) {
            view.targetPadding = padding;
            return this;
        }

        public Builder setDelayMillis(int delayMillis) {
            view.delayMillis = delayMillis;
            return this;
        }

        public Builder enableIcon(boolean enable) {
            // The library shows its own help icon in the info card; this stub puts the platform's
            // info drawable to the left of the text instead.
            view.info.setCompoundDrawablesWithIntrinsicBounds(enable ? android.R.drawable.ic_dialog_info : 0, 0, 0, 0);
            return this;
        }

        public Builder enableFadeAnimation(boolean enable) {
            view.fadeAnimation = enable;
            return this;
        }

        /** Whether a touch on the focus also clicks the target. */
        public Builder performClick(boolean performClick) {
            view.performClickOnTarget = performClick;
            return this;
        }

        /** Takes a colour or, as the app passes, a colour resource id. */
        public Builder setMaskColor(int color) {
            int value = color;
            try {
                if ("color".equals(view.activity.getResources().getResourceTypeName(color))) {
                    value = ContextCompat.getColor(view.activity, color);
                }
            } catch (Resources.NotFoundException e) {
                // A colour value, not a resource id.
            }
            view.maskColor = value;
            return this;
        }

        public Builder setInfoText(CharSequence text) {
            view.info.setText(text);
            return this;
        }

        /** Whether a touch outside the focus dismisses the intro. */
        public Builder dismissOnTouch(boolean dismissOnTouch) {
            view.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setShape(ShapeType shape) {
            view.shape = shape;
            return this;
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setListener(MaterialIntroListener listener) {
            view.listener = listener;
            return this;
        }

        public Builder setUsageId(String usageId) {
            view.usageId = usageId;
            return this;
        }

        /** Shows the intro after the delay, unless its usage id was already dismissed. */
        public MaterialIntroView show() {
            view.show();
            return view;
        }
    }
}
