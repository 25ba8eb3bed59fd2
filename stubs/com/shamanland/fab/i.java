// A small stand-in for the shamanland FloatingActionButton library's ShowHideOnScroll (obfuscated
// name i), written from this app's calls (WorksheetFragment, ScrollResetRunnable).
package com.shamanland.fab;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * A touch listener for a scrolling view: a drag upward (scrolling the content down) hides the
 * given view, a drag downward shows it again, each with a short slide. It never consumes the
 * touch, so the scrolling view still scrolls.
 */
public class i extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    private final View view;

    private final GestureDetector detector;

    private final int slop;

    /** Set once the current gesture has shown or hidden the view. */
    private boolean handled;

    private float downY;

    public i(View view) {
        this.view = view;
        detector = new GestureDetector(view.getContext(), this);
        slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        handled = false;
        downY = e.getY();
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!handled) {
            float dy = e2.getY() - downY;
            if (Math.abs(dy) > slop) {
                handled = true;
                if (dy > 0)
                    show();
                else
                    hide();
            }
        }
        return false;
    }

    private void show() {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            slide(distance(), 0);
        }
    }

    private void hide() {
        if (view.getVisibility() == View.VISIBLE) {
            // Gone only once the slide has ended, so the slide can be seen.
            slide(0, distance()).setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }
            });
        }
    }

    /** How far down the view moves to leave its parent. */
    private float distance() {
        View parent = (View) view.getParent();
        return parent != null ? parent.getHeight() - view.getTop() : view.getHeight();
    }

    private Animation slide(float fromY, float toY) {
        TranslateAnimation a = new TranslateAnimation(0, 0, fromY, toY);
        a.setDuration(200);
        view.startAnimation(a);
        return a;
    }
}
