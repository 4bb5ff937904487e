/*
 * Picks a readable black or white text colour for a background colour.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {

	/**
	 * Returns Color.BLACK for a light colour and Color.WHITE for a dark one, by the colour's
	 * perceived brightness (ITU-R BT.601 weights).
	 */
	public static int getContrastColor(int color) {
		// Example: pure red gives 255*299/1000 = 76, which is below 128, so white. Mid grey 128
		// gives exactly 128, so black.
		int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
		return brightness >= 128 ? Color.BLACK : Color.WHITE;
	}
}
