/*
 * Static dialog entry points; both method bodies are empty, so calling them displays nothing.
 */
package com.obnero.util;

import android.content.Context;
import android.view.View;

public class DialogUtils {

    public static void showTipDialog(Context ctx, String title, String message, View.OnClickListener okListener, View.OnClickListener cancelListener) {
    }

    public static void showProgressBarDialog() {
    }

}
