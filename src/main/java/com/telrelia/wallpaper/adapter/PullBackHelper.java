package com.telrelia.wallpaper.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * Touch handling shared by the picture pagers. A tap reports a click, and a mainly vertical drag
 * moves the page with the finger and reports the pull, so the screen can be left by pulling the
 * picture away. Horizontal drags are left to the ViewPager.
 */
final class PullBackHelper {

    /**
     * A pull released beyond this fraction of the page height completes; a shorter one springs
     * back.
     */
    private static final float COMPLETE_PROGRESS = 0.2f;
    private static final long RESET_DURATION = 200;

    private ViewPageAdapter.OnPicItemClickListener clickListener;
    private ViewPageAdapter.onBackListener backListener;

    void setClickListener(ViewPageAdapter.OnPicItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    void setBackListener(ViewPageAdapter.onBackListener backListener) {
        this.backListener = backListener;
    }

    /**
     * Handles taps and pulls on the page for the given position. The listeners are read when an
     * event happens, so they may be set after the page is created.
     */
    void attach(View page, int position) {
        int touchSlop = ViewConfiguration.get(page.getContext()).getScaledTouchSlop();
        page.setOnTouchListener(new PullTouchListener(position, touchSlop));
    }

    private static float progress(View view, float dy) {
        int height = view.getHeight();
        if (height == 0) {
            return 0f;
        }
        return Math.min(1f, Math.abs(dy) / height);
    }

    private class PullTouchListener implements View.OnTouchListener {
        private final int position;
        private final int touchSlop;
        private float downX;
        private float downY;
        /** True once the finger went beyond the slop in any direction, so it is no tap. */
        private boolean moved;
        private boolean pulling;
        private ValueAnimator resetAnimator;

        PullTouchListener(int position, int touchSlop) {
            this.position = position;
            this.touchSlop = touchSlop;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A spring-back still running is finished first, so the new pull starts at 0.
                    if (resetAnimator != null && resetAnimator.isRunning()) {
                        resetAnimator.end();
                    }
                    // Raw coordinates, because the view itself moves while it is dragged.
                    downX = event.getRawX();
                    downY = event.getRawY();
                    moved = false;
                    pulling = false;
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    if (!pulling) {
                        if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                            moved = true;
                        }
                        if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                            pulling = true;
                            // Keeps the pager from taking the rest of the gesture as a swipe.
                            ViewParent parent = v.getParent();
                            if (parent != null) {
                                parent.requestDisallowInterceptTouchEvent(true);
                            }
                            if (backListener != null) {
                                backListener.onPullStart();
                            }
                        }
                    }
                    if (pulling) {
                        v.setTranslationY(dy);
                        if (backListener != null) {
                            backListener.onPull(progress(v, dy));
                        }
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                    if (pulling) {
                        pulling = false;
                        float progress = progress(v, event.getRawY() - downY);
                        if (progress > COMPLETE_PROGRESS) {
                            if (backListener != null) {
                                backListener.onPullComplete();
                            }
                        } else {
                            reset(v);
                        }
                    } else if (!moved && clickListener != null) {
                        clickListener.onPicItemClick(position, position);
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    if (pulling) {
                        pulling = false;
                        reset(v);
                    }
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Moves the page back to its place, reporting the shrinking progress on the way so the
         * screen can undo its fade, then reports the cancel.
         */
        private void reset(final View v) {
            resetAnimator = ValueAnimator.ofFloat(v.getTranslationY(), 0f);
            resetAnimator.setDuration(RESET_DURATION);
            resetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float translation = (Float) animation.getAnimatedValue();
                    v.setTranslationY(translation);
                    if (backListener != null) {
                        backListener.onPull(progress(v, translation));
                    }
                }
            });
            resetAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    v.setTranslationY(0f);
                    if (backListener != null) {
                        backListener.onPullCancel();
                    }
                }
            });
            resetAnimator.start();
        }
    }
}
