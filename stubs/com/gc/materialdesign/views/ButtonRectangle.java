// A small stand-in for the gc material design library's ButtonRectangle, written from this app's
// calls (ProblemGeneratorFragment, OperationChooserFragment).
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

/**
 * A raised button: a white label on a rounded coloured rectangle (the layout's
 * android:background when it gives one), darker while pressed.
 */
public class ButtonRectangle extends Button {

    public ButtonRectangle(Context context) {
        this(context, null);
    }

    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        getTextView().setTextColor(Color.WHITE);
        // Any android:background in the layout is already set as the whole drawable, so it
        // replaces this shape; the library instead tints its rounded shape with that colour.
        if (getBackground() == null) {
            float radius = 2 * context.getResources().getDisplayMetrics().density;
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[] { android.R.attr.state_pressed },
                    rectangle(Color.parseColor("#1565C0"), radius));
            background.addState(new int[0], rectangle(Color.parseColor("#1E88E5"), radius));
            setBackgroundDrawable(background);
        }
    }

    private static GradientDrawable rectangle(int color, float radius) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(radius);
        return d;
    }
}
