package com.nortario.apps.mm;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

import math.base.Logger;

/**
 * Replaces one of Typeface's static default fonts through reflection. Only views that read the
 * field afterwards pick up the new font.
 */
public final class FontOverrider {

	/**
	 * Set the default font to a new font
	 * @param defaultFontNameToOverride
	 * 		- the default font you want to override
	 * 		e.g. "MONOSPACE", "SANS_SERIF"
	 * @param customFontFileNameInAssets
	 * 		- asset path of your new ttf file
	 */
	public static void setFontFromAsset(final Context context, final String defaultFontNameToOverride, final String customFontFileNameInAssets) {

		final Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);
		setTypefaceField(defaultFontNameToOverride, customFontTypeface);
	}

	protected static void setTypefaceField(final String familyField, final Typeface typeface) {

		try {
			// The name must match a declared field of Typeface exactly. Otherwise the error is
			// logged and the font stays unchanged.
			final Field field = Typeface.class.getDeclaredField(familyField);
			// Allows writing the field despite its access modifiers.
			field.setAccessible(true);

			// The receiver is null because the field is static.
			field.set(null, typeface);
		} catch (NoSuchFieldException e) {
			Logger.logErrorWithThrowable(FontOverrider.class.getSimpleName(),
					e);
		} catch (IllegalAccessException e) {
			Logger.logErrorWithThrowable(FontOverrider.class.getSimpleName(),
					e);
		}
	}
}
