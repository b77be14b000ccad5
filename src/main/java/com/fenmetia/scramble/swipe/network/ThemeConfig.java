/*
 * Chooses a dialog theme once, at class load: the Material light alert style on Lollipop (API 21)
 * and later, and 0 on older versions.
 */
package com.fenmetia.scramble.swipe.network;

import android.annotation.SuppressLint;
import android.os.Build;

public class ThemeConfig {

	@SuppressLint("InlinedApi")
	public static final int dialogTheme;

	static {
		dialogTheme = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? android.R.style.Theme_Material_Light_Dialog_Alert : 0;
	}

}
