/*
 * Flies pictures across an activity's window on an overlay that fills it. attach2Window finds or
 * adds that overlay on the decor view. add decodes a file into an ImageView that is screen-wide
 * and 16:9. It then runs an animator that moves the picture along the quadratic Bézier through the
 * three points of its AnimationInfo while it shrinks. When a flight ends its picture is removed,
 * and the overlay detaches itself once it holds no pictures, so the next attach2Window adds a new
 * one.
 */
package com.syvolin.player.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syvolin.base.util.ScreenUtil;

/**
 * A layer over the whole window where pictures fly: each one, as wide as the screen (16:9), moves
 * from p0 to p2 along the quadratic curve through p1 while it shrinks, then goes. The layer leaves
 * the window with its last picture.
 */
public class TopView extends FrameLayout {
    /**
     * Length of each flight in milliseconds, as ValueAnimator.setDuration takes it.
     */
    private static final long DURATION = 600;

    public TopView(Context context) {
        super(context);
    }

    /** The activity's layer, added over its window if it has none yet. */
    public static TopView attach2Window(Activity activity) {
        // Looks only at the decor view's direct children, so an overlay nested deeper is not found
        // and a second one is added.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TopView) {
                return (TopView) decor.getChildAt(i);
            }
        }
        TopView topView = new TopView(activity);
        decor.addView(topView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return topView;
    }

    /**
     * Each call starts its own independent flight, so several pictures can be in the air at once
     * on the same overlay.
     */
    public void add(AnimationInfo info) {
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // BitmapFactory.decodeFile returns null for a file it cannot decode; the view then shows
        // nothing but still flies and is still removed at the end.
        image.setImageBitmap(BitmapFactory.decodeFile(info.filePath));
        int width = ScreenUtil.getScreenWidth(getContext());
        // Height is derived from the width with integer division: a 1080-pixel-wide screen gives
        // 1080 * 9 / 16 = 607.
        addView(image, new LayoutParams(width, width * 9 / 16));
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
        animator.addUpdateListener(a -> {
            float t = (float) a.getAnimatedValue();
            float u = 1 - t;
            // Quadratic Bézier evaluated per frame: at t = 0.5, u is also 0.5, so x = 0.25·p0.x +
            // 0.5·p1.x + 0.25·p2.x. setX places the unscaled left edge, and scaling happens about
            // the view's default pivot.
            image.setX(u * u * info.p0.x + 2 * u * t * info.p1.x + t * t * info.p2.x);
            image.setY(u * u * info.p0.y + 2 * u * t * info.p1.y + t * t * info.p2.y);
            // Scale falls linearly from 1 at t = 0 to 0.2 at t = 1, so at t = 0.5 the picture is
            // at 0.6 of full size.
            image.setScaleX(1 - 0.8f * t);
            image.setScaleY(1 - 0.8f * t);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(image);
                // Only the flight that leaves the overlay empty detaches it. The getParent check
                // covers an overlay that is already out of the window.
                if (getChildCount() == 0 && getParent() != null) {
                    ((ViewGroup) getParent()).removeView(TopView.this);
                }
            }
        });
        animator.start();
    }

    public static class AnimationInfo {
        String filePath;
        PointF p0;
        PointF p1;
        PointF p2;

        public static class Builder {
            private final AnimationInfo info = new AnimationInfo();

            public Builder filePath(String filePath) {
                info.filePath = filePath;
                return this;
            }

            public Builder p0(PointF p0) {
                info.p0 = p0;
                return this;
            }

            public Builder p1(PointF p1) {
                info.p1 = p1;
                return this;
            }

            public Builder p2(PointF p2) {
                info.p2 = p2;
                return this;
            }

            /**
             * Returns the same object the setters wrote to, not a copy, so calling the builder
             * again afterwards changes an AnimationInfo already handed out.
             */
            public AnimationInfo create() {
                return info;
            }
        }
    }
}
