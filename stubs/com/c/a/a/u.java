// A small stand-in for the ShowcaseView library's ShowcaseView (obfuscated name com.c.a.a.u),
// written from this app's calls (KeyboardFragment's tutorial).
package com.c.a.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.c.a.a.a.c;

/**
 * A dimmed layer over the activity with a clear, outlined square around the target view and a
 * title at the top. Touches inside the square reach the target; all others are held back. Its
 * OK button hides it.
 */
public class u extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Button button;

    private final float density;

    private CharSequence title = "";

    private c target;

    private int dimColor = Color.argb(200, 0, 0, 0);

    private int textColor = Color.WHITE;

    u(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        button = new Button(context);
        button.setText("OK");
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                c();
            }
        });
        int margin = (int) (16 * density);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT);
        lp.setMargins(margin, margin, margin, margin);
        addView(button, lp);
    }

    void setTitle(CharSequence title) {
        this.title = title != null ? title : "";
        invalidate();
    }

    /**
     * Takes the overlay colour from the style's android:background and the title colour from its
     * android:textColor, where the style gives them.
     */
    public void setStyle(int styleId) {
        // obtainStyledAttributes needs the attributes in ascending order
        int[] attrs = { android.R.attr.textColor, android.R.attr.background };
        TypedArray a = getContext().obtainStyledAttributes(styleId, attrs);
        textColor = a.getColor(0, textColor);
        dimColor = a.getColor(1, dimColor);
        a.recycle();
        invalidate();
    }

    /** hide. */
    public void c() {
        // Hides at once, without the fade-out that the library's ShowcaseView plays when it is
        // hidden.
        setVisibility(GONE);
    }

    /** hideButton. */
    public void f() {
        button.setVisibility(GONE);
    }

    /** setShowcase: highlights this target from now on. */
    public void a(c target, boolean animate) {
        // The animate flag is ignored here: the library can animate the showcase moving to a new
        // target, but this only redraws.
        this.target = target;
        invalidate();
        // The target may not be laid out yet; draw again once it is.
        post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    /** The highlighted square, in this view's coordinates, or null. */
    private Rect hole() {
        Rect r = target != null ? target.getBounds() : null;
        if (r == null)
            return null;
        int[] location = new int[2];
        getLocationInWindow(location);
        r.offset(-location[0], -location[1]);
        int pad = (int) (6 * density);
        r.inset(-pad, -pad);
        return r;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Rect hole = hole();
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (hole != null)
            path.addRect(hole.left, hole.top, hole.right, hole.bottom, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(dimColor);
        canvas.drawPath(path, paint);
        if (hole != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3 * density);
            paint.setColor(Color.WHITE);
            canvas.drawRect(hole, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(22 * density);
        canvas.drawText(title.toString(), 16 * density, 48 * density, paint);
        super.dispatchDraw(canvas);
    }

    /** Lets touches inside the square through to the target, and holds back all others. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect hole = hole();
        return hole == null || !hole.contains((int) event.getX(), (int) event.getY());
    }
}
