// A small stand-in for the SwipeListView library, written from this app's calls (FavoritesFragment,
// FavoriteSwipeListener, the favorites and package_row layouts).
package com.fortysevendeg.swipelistview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose rows can be swiped sideways to reveal a view behind them. Each row must be a
 * ViewGroup whose child 0 is the back view and child 1 the front view, drawn over it (so the
 * front needs an opaque background). A swipe past half the row, or a fling, moves the front off
 * the row to that side (the row is open); a swipe back closes it. Taps on the front and the back
 * are reported to the listener, and a tap on an open front closes it.
 */
public class SwipeListView extends ListView {

    /** onStartOpen's action: the swipe reveals the back view. */
    public static final int SWIPE_ACTION_REVEAL = 0;

    private static final long ANIMATION_TIME = 250;

    private BaseSwipeListViewListener listener;

    private final int slop;
    private final int minFling;

    /** The gesture under way: its row, front view and adapter position. */
    private View front;
    private int position = INVALID_POSITION;
    private float downX;
    private float downY;
    private float startTranslation;
    private boolean swiping;
    private boolean scrolling;
    private VelocityTracker tracker;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        // No layout attributes are read, unlike the library, which takes the front and back view
        // ids, offsets, swipe modes and animation time from them. Here child order fixes the front
        // and back views, an open front moves the full row width and the animation time is fixed.
        super(context, attrs, defStyle);
        ViewConfiguration vc = ViewConfiguration.get(context);
        slop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity() * 8;
        // A row leaving the screen is reused for another position, so it is closed.
        setRecyclerListener(new RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                reset(frontOf(view));
            }
        });
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        this.listener = listener;
    }

    /** Also closes all rows, and tells the listener, whenever the adapter's data changes. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null)
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    for (int i = 0; i < getChildCount(); i++)
                        reset(frontOf(getChildAt(i)));
                    if (listener != null)
                        listener.a();
                }
            });
    }

    private static View frontOf(View row) {
        return row instanceof ViewGroup && ((ViewGroup) row).getChildCount() >= 2
                ? ((ViewGroup) row).getChildAt(1) : null;
    }

    private static View backOf(View row) {
        return row instanceof ViewGroup && ((ViewGroup) row).getChildCount() >= 2
                ? ((ViewGroup) row).getChildAt(0) : null;
    }

    private static void reset(View front) {
        if (front != null) {
            front.animate().cancel();
            front.setTranslationX(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            startGesture(ev);
        if (front != null && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (tracker != null)
                tracker.addMovement(ev);
            if (checkSwipe(ev))
                return true;
        }
        return swiping || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (front == null)
            return super.onTouchEvent(ev);
        if (tracker != null)
            tracker.addMovement(ev);
        if (!swiping && ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkSwipe(ev)) {
            // The list stops its own handling of this gesture.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!swiping) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP
                    || ev.getActionMasked() == MotionEvent.ACTION_CANCEL)
                endGesture();
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            float width = ((View) front.getParent()).getWidth();
            float x = Math.max(-width, Math.min(width, startTranslation + ev.getX() - downX));
            front.setTranslationX(x);
            if (listener != null)
                listener.onMove(position, x);
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            finishSwipe(ev.getActionMasked() == MotionEvent.ACTION_UP);
            endGesture();
            return true;
        default:
            return true;
        }
    }

    /** Finds the row under the finger and readies its front and back for taps. */
    private void startGesture(MotionEvent ev) {
        endGesture();
        front = null;
        position = INVALID_POSITION;
        downX = ev.getX();
        downY = ev.getY();
        int p = pointToPosition((int) downX, (int) downY);
        if (p == INVALID_POSITION)
            return;
        View row = getChildAt(p - getFirstVisiblePosition());
        front = frontOf(row);
        if (front == null)
            return;
        position = p;
        startTranslation = front.getTranslationX();
        tracker = VelocityTracker.obtain();
        tracker.addMovement(ev);
        front.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = getPositionForView(v);
                if (pos == INVALID_POSITION)
                    return;
                if (listener != null)
                    listener.a(pos);
                if (v.getTranslationX() != 0)
                    animateTo(v, 0, pos, v.getTranslationX());
            }
        });
        backOf(row).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = getPositionForView(v);
                if (pos != INVALID_POSITION && listener != null)
                    listener.b(pos);
            }
        });
    }

    /** True once the finger has moved sideways past the touch slop, before moving vertically. */
    private boolean checkSwipe(MotionEvent ev) {
        if (swiping)
            return true;
        if (scrolling)
            return false;
        float dx = ev.getX() - downX, dy = ev.getY() - downY;
        if (Math.abs(dy) > slop && Math.abs(dy) >= Math.abs(dx)) {
            scrolling = true;
            return false;
        }
        if (Math.abs(dx) <= slop || Math.abs(dx) < Math.abs(dy))
            return false;
        swiping = true;
        downX = ev.getX();
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
        if (listener != null) {
            if (startTranslation == 0)
                listener.onStartOpen(position, SWIPE_ACTION_REVEAL, dx > 0);
            else
                listener.c(position, startTranslation > 0);
        }
        return true;
    }

    /**
     * Opens or closes the row: a fling decides by its direction, otherwise the side the front
     * has moved more than half the row to.
     */
    private void finishSwipe(boolean released) {
        float width = ((View) front.getParent()).getWidth();
        float x = front.getTranslationX();
        float target = Math.abs(x) > width / 2 ? Math.signum(x) * width : 0;
        if (released && tracker != null) {
            tracker.computeCurrentVelocity(1000);
            float vx = tracker.getXVelocity();
            if (Math.abs(vx) > minFling && Math.abs(vx) > Math.abs(tracker.getYVelocity())) {
                if (vx > 0)
                    target = startTranslation < 0 ? 0 : width;
                else
                    target = startTranslation > 0 ? 0 : -width;
            }
        }
        animateTo(front, target, position, startTranslation);
    }

    /** Moves the front to target, then reports the row opened or closed. */
    private void animateTo(View view, final float target, final int pos, final float from) {
        view.animate().translationX(target).setDuration(ANIMATION_TIME)
                .setListener(new AnimatorListenerAdapter() {
                    private boolean canceled;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        canceled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (canceled || listener == null)
                            return;
                        if (target != 0 && Math.signum(target) != Math.signum(from))
                            listener.a(pos, target > 0);
                        else if (target == 0 && from != 0)
                            listener.b(pos, from > 0);
                    }
                });
    }

    private void endGesture() {
        swiping = false;
        scrolling = false;
        if (tracker != null) {
            tracker.recycle();
            tracker = null;
        }
    }
}
