// A small stand-in for the gc material design fork's radio-choice dialog (obfuscated name b.h),
// written from this app's calls (VariableSolver, VariableChoiceListener, StepChoiceDialog).
package com.gc.materialdesign.b;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A dialog with a title, one radio button per item and an accept button. Radio button i has id
 * i, so the checked id is the index of the chosen item. The accept button only closes the dialog
 * until the caller sets its own listener on it.
 *
 * Subclasses may set their own content in onCreate and point the fields at their own views.
 */
public class h extends Dialog {

    /** The context the dialog was made with. */
    public Context a;

    /** The content: the radio group's parent. */
    public LinearLayout b;

    /** The root view. */
    public LinearLayout c;

    /** The radio group. */
    public RadioGroup d;

    /** The title. */
    public TextView f_3;

    /** The accept button. */
    public ButtonFlat g;

    /** The last context a dialog here was made with, for a subclass that passes none. */
    private static WeakReference<Context> lastContext;

    /**
     * title and items may be null (no title, no items). A null context stands for the context of
     * the last dialog made here (or, before any, the application), as subclasses pass none.
     */
    public h(Context context, String title, List items, int color) {
        super(orLast(context));
        a = orLast(context);
        remember(a);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float dp = a.getResources().getDisplayMetrics().density;
        int pad = (int) (24 * dp);

        c = new LinearLayout(a);
        c.setOrientation(LinearLayout.VERTICAL);
        c.setBackgroundColor(Color.WHITE);
        c.setPadding(pad, pad, pad, pad / 3);

        f_3 = new TextView(a);
        f_3.setTextColor(color);
        f_3.setTextSize(20);
        f_3.setTypeface(Typeface.DEFAULT_BOLD);
        f_3.setPadding(0, 0, 0, pad / 2);
        c.addView(f_3);
        a(title);

        b = new LinearLayout(a);
        b.setOrientation(LinearLayout.VERTICAL);
        d = new RadioGroup(a);
        if (items != null)
            for (int i = 0; i < items.size(); i++) {
                RadioButton button = new RadioButton(a);
                button.setId(i);
                button.setText(String.valueOf(items.get(i)));
                button.setTextColor(Color.DKGRAY);
                d.addView(button);
            }
        b.addView(d);
        ScrollView scroll = new ScrollView(a);
        scroll.addView(b);
        c.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                0, 1));

        LinearLayout buttons = new LinearLayout(a);
        buttons.setGravity(Gravity.RIGHT);
        g = new ButtonFlat(a);
        g.setText("OK");
        g.getTextView().setTextColor(color);
        g.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dismiss();
            }
        });
        buttons.addView(g);
        c.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(c);
    }

    /** Sets the title. */
    public void a(String title) {
        f_3.setText(title);
    }

    /** Checks the item at index. */
    public void a(int index) {
        d.check(index);
    }

    /** The accept button. */
    public ButtonFlat a() {
        return g;
    }

    /** The radio group; its checked id is the chosen item's index. */
    public RadioGroup b() {
        return d;
    }

    static void remember(Context context) {
        if (context != null)
            lastContext = new WeakReference<Context>(context);
    }

    private static Context orLast(Context context) {
        if (context != null)
            return context;
        Context last = lastContext != null ? lastContext.get() : null;
        return last != null ? last : application();
    }

    /** The running application, from the framework's ActivityThread. */
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no context for the dialog", e);
        }
    }
}
