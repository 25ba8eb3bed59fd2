// A small stand-in for the gc material design library's ScrollView, written from this app's use
// of it (ExpressionView checks for it as its first child).
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A plain vertical scroll view.
 */
public class ScrollView extends android.widget.ScrollView {

    public ScrollView(Context context) {
        super(context);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
