/*
 * Chooses one language part of a category name stored as two parts separated by "|".
 */
package com.obnero.util;

import android.content.Context;

import java.util.Locale;

public class CategoryUtils {
	public static String getLocalCategoryName(Context ctx, String categoryNames) {
		String[] splitStrs = categoryNames.split("\\|");
		if (splitStrs.length > 1) {
			Locale locale = ctx.getResources().getConfiguration().locale;
			// For "A|B", the China and Taiwan locales get "A" and every other locale gets "B"; a
			// name without "|" is returned unchanged.
			if (Locale.CHINA.equals(locale) || Locale.TAIWAN.equals(locale)) {
				categoryNames = splitStrs[0];
			} else {
				categoryNames = splitStrs[1];
			}
		}
		
		return categoryNames;
	}
}
