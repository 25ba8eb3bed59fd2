// A small stand-in for the ShowcaseView library's Builder (obfuscated name com.c.a.a.z), written
// from this app's calls (KeyboardFragment's tutorial).
package com.c.a.a;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Builds a showcase overlay and puts it over the whole activity.
 */
public class z {

    private final Activity activity;

    private final u showcase;

    /** useNewStyle is accepted for the library's signature; this stand-in has one style. */
    public z(Activity activity, boolean useNewStyle) {
        this.activity = activity;
        showcase = new u(activity);
    }

    /** setContentTitle. */
    public z a(CharSequence title) {
        showcase.setTitle(title);
        return this;
    }

    /** build: adds the overlay on top of the activity's decor view and returns it. */
    public u a() {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(showcase,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        return showcase;
    }
}
