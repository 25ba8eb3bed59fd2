// A small stand-in for the QuickAction library's popup (obfuscated name i; also QuickAction and
// BetterPopupWindow), written from this app's calls (KeyboardFragment, WorksheetFragment).
package com.quick_action;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup beside an anchor view listing its items in a row (orientation 0) or a column (1). A tap
 * on an item reports it to the listener and closes the popup.
 */
public class i {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /** Animation styles: grow from the left, right or centre, or from the anchor (4 and 5). */
    public static final int ANIM_GROW_FROM_LEFT = 1;
    public static final int ANIM_GROW_FROM_RIGHT = 2;
    public static final int ANIM_GROW_FROM_CENTER = 3;
    public static final int ANIM_AUTO = 5;

    private final Context context;

    private final PopupWindow window;

    private final FrameLayout root;

    private final LinearLayout track;

    private final List<a> items = new ArrayList<a>();

    private k listener;

    private int animStyle = ANIM_AUTO;

    public i(Context context, int orientation) {
        this.context = context;
        float dp = context.getResources().getDisplayMetrics().density;
        track = new LinearLayout(context);
        track.setOrientation(orientation == VERTICAL ? LinearLayout.VERTICAL
                : LinearLayout.HORIZONTAL);
        ViewGroup scroller = orientation == VERTICAL ? new ScrollView(context)
                : new HorizontalScrollView(context);
        scroller.addView(track);
        root = new FrameLayout(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(240, 48, 48, 48));
        background.setCornerRadius(4 * dp);
        root.setBackgroundDrawable(background);
        root.setPadding((int) (4 * dp), (int) (4 * dp), (int) (4 * dp), (int) (4 * dp));
        root.addView(scroller);
        window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setTouchable(true);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
    }

    /** addActionItem: shows the title, or the icon when there is no title. */
    public void a(a item) {
        final int pos = items.size();
        items.add(item);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        View view;
        if (item.title == null && item.icon != null) {
            ImageView image = new ImageView(context);
            image.setImageDrawable(item.icon);
            view = image;
        } else {
            TextView text = new TextView(context);
            text.setText(item.title);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            text.setCompoundDrawablesWithIntrinsicBounds(null, item.icon, null, null);
            view = text;
        }
        view.setPadding(pad, pad, pad, pad);
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.a(i.this, pos, items.get(pos).actionId);
                // Every tap closes this popup, while the library's popup closes only for items not
                // marked sticky, a flag this stub lacks.
                c();
            }
        });
        track.addView(view);
    }

    /** setOnActionItemClickListener. */
    public void a(k listener) {
        this.listener = listener;
    }

    /** setAnimStyle. */
    public void c(int style) {
        animStyle = style;
    }

    /**
     * show: centred on the anchor, above it when there is room, else below it, kept on the
     * screen.
     */
    public void b(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
                location[1] + anchor.getHeight());
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
        int w = root.getMeasuredWidth(), h = root.getMeasuredHeight();
        int x = Math.max(0, Math.min(anchorRect.centerX() - w / 2, dm.widthPixels - w));
        boolean above = anchorRect.top > h;
        int y = above ? anchorRect.top - h : anchorRect.bottom;
        // The library also draws an arrow pointing at the anchor; no arrow is drawn here.
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);

        // Animation styles here only pick the pivot of this ScaleAnimation. Style 4, the library's
        // ANIM_REFLECT, gets the anchor-based pivot like ANIM_AUTO. The library sets window
        // animation styles instead.
        float pivotX = animStyle == ANIM_GROW_FROM_LEFT ? 0 : animStyle == ANIM_GROW_FROM_RIGHT ? 1
                : animStyle == ANIM_GROW_FROM_CENTER ? 0.5f
                        : w > 0 ? Math.max(0, Math.min(1, (anchorRect.centerX() - x) / (float) w))
                                : 0.5f;
        ScaleAnimation grow = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, pivotX,
                Animation.RELATIVE_TO_SELF, above ? 1 : 0);
        grow.setDuration(150);
        root.startAnimation(grow);
    }

    /** dismiss. */
    public void c() {
        if (window.isShowing())
            window.dismiss();
    }
}
