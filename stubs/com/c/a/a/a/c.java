// A small stand-in for the ShowcaseView library's ViewTarget (obfuscated name com.c.a.a.a.c),
// written from this app's calls (KeyboardFragment's tutorial).
package com.c.a.a.a;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * A view of the activity, found by id, for the showcase to highlight.
 */
public class c {

    private final View view;

    public c(int viewId, Activity activity) {
        view = activity.findViewById(viewId);
    }

    /**
     * The view's bounds in window coordinates, or null when the view is missing or not laid out.
     */
    public Rect getBounds() {
        if (view == null || view.getWidth() == 0)
            return null;
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(),
                location[1] + view.getHeight());
    }
}
