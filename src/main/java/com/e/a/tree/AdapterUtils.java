/*
 * Lets the tree rows convert dp sizes by forwarding to MainActivity.dpToPx with the arguments
 * swapped.
 */
package com.e.a.tree;

import android.content.Context;

import com.nortario.apps.mm.MainActivity;

/**
 * Size helpers for the tree rows.
 */
public class AdapterUtils {

	/**
	 * Converts density pixels to actual pixels, as MainActivity.dpToPx does.
	 */
	public static int dpToPx(Context context, int dp) {
		return MainActivity.dpToPx(dp, context);
	}
}
