/*
 * Shows short toasts and switches a loading area to an empty or error message. The toast helpers
 * accept either text or a string resource id. The loading helpers work on the pb_loading and
 * tv_loading views of the given Activity.
 */
package com.obnero.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obnero.R;

public class MessageUtils {

    public static void showSystemBusy(Context ctx, Throwable e) {
        // Shows the network-error string; the throwable itself is not shown to the user.
        showMessage(ctx, ctx.getString(R.string.net_error));
    }

    public static void showMessage(Context ctx, String message) {
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context ctx, int resId) {
        showMessage(ctx, ctx.getString(resId));
    }

    /**
     * 隐藏滚动条显示没数据
     */
    public static void showLoadEmptyData(Context ctx) {
        // ctx must be an Activity whose layout holds pb_loading and tv_loading; otherwise the cast
        // or the view calls throw.
        Activity a = (Activity) ctx;
        ProgressBar pb = (ProgressBar) a.findViewById(R.id.pb_loading);
        TextView tv = (TextView) a.findViewById(R.id.tv_loading);
        pb.setVisibility(View.GONE);
        tv.setText(R.string.no_data);
    }

    /**
     * 隐藏滚动条显示加载错误
     */
    public static void showLoadError(Context ctx) {
        // Has the same preconditions as showLoadEmptyData; only the text shown differs.
        Activity a = (Activity) ctx;
        ProgressBar pb = (ProgressBar) a.findViewById(R.id.pb_loading);
        TextView tv = (TextView) a.findViewById(R.id.tv_loading);
        pb.setVisibility(View.GONE);
        tv.setText(R.string.net_error);
    }
}
