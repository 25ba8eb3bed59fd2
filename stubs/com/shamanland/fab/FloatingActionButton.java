// A small stand-in for the shamanland FloatingActionButton library, written from this app's calls
// (WorksheetFragment, FavoritesFragment and their layouts).
package com.shamanland.fab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A round image button, 56dp across unless the layout says otherwise. Without an
 * android:background in the layout it is filled with the theme's accent colour (darker while
 * pressed); its icon is the layout's android:src.
 */
public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        // This stub reads none of the library's own layout attributes, such as
        // floatingActionButtonColor or floatingActionButtonSize, so a layout that sets them gets
        // the default accent fill and size here, unlike the library.
        super(context, attrs, 0);
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        setMinimumWidth(size);
        setMinimumHeight(size);
        setScaleType(ScaleType.CENTER);
        if (getBackground() == null) {
            int color = accentColor(context);
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[] { android.R.attr.state_pressed }, oval(darker(color)));
            background.addState(new int[0], oval(color));
            setBackgroundDrawable(background);
        }
    }

    private static ShapeDrawable oval(int color) {
        ShapeDrawable d = new ShapeDrawable(new OvalShape());
        d.getPaint().setColor(color);
        return d;
    }

    private static int darker(int color) {
        return Color.rgb(Color.red(color) * 4 / 5, Color.green(color) * 4 / 5,
                Color.blue(color) * 4 / 5);
    }

    /** The theme's android:colorAccent, or the material pink accent where there is none. */
    private static int accentColor(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.colorAccent });
        int color = a.getColor(0, Color.parseColor("#FF4081"));
        a.recycle();
        return color;
    }
}
