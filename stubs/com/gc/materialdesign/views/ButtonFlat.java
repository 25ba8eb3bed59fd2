// A small stand-in for the gc material design library's ButtonFlat, written from this app's calls
// (FeedbackViewHolder, FavoritesAdapter, StepChoiceDialog and the dialogs in b).
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

/**
 * A flat text button: a coloured bold label on no background, greyed while pressed.
 */
public class ButtonFlat extends Button {

    public ButtonFlat(Context context) {
        this(context, null);
    }

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
        getTextView().setTextColor(Color.parseColor("#1E88E5"));
        getTextView().setTypeface(Typeface.DEFAULT_BOLD);
        // A fixed grey tint while pressed stands in for the library's animated ripple, which this
        // stub does not draw.
        if (getBackground() == null) {
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[] { android.R.attr.state_pressed },
                    new ColorDrawable(0x33888888));
            background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
            setBackgroundDrawable(background);
        }
    }
}
