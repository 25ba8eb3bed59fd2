// A small stand-in for the gc material design library's button base class, written from this
// app's calls to ButtonFlat and ButtonRectangle.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A clickable box holding one centred label; the label is the layout's android:text.
 */
public abstract class Button extends FrameLayout {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private final TextView textView;

    protected Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = context.getResources().getDisplayMetrics().density;
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setPadding((int) (16 * dp), (int) (8 * dp), (int) (16 * dp), (int) (8 * dp));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        setMinimumHeight((int) (36 * dp));
        setClickable(true);
        setFocusable(true);
        if (attrs != null) {
            int res = attrs.getAttributeResourceValue(ANDROID, "text", 0);
            setText(res != 0 ? context.getString(res) : attrs.getAttributeValue(ANDROID, "text"));
        }
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public TextView getTextView() {
        return textView;
    }
}
