/*
 * Hosts other activities inside this one and turns each into a plain View, so a screen can place
 * them in its own layout, for example as pager pages. onCreate gets the LocalActivityManager that
 * activityToView later uses to start each embedded activity under its id.
 */
package com.obnero.ui.appDetailsUI;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.obnero.MarketApplication;
import com.obnero.bean.ApplicationInfo;

/**
 * <p>
 * Title:应用详情基页
 * </p>
 */
public class AppDetailsBaseActivity extends ActivityGroup
{
    private final String TAG = "AppDetailsBaseActivity";
    private LocalActivityManager mLocalActivityManager = null;
    protected MarketApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        onResume();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLocalActivityManager = this.getLocalActivityManager();
        app = MarketApplication.getInstance();
    }

    /**
     * activity转换为View
     * 
     * @param id
     *            id
     * @param cls
     *            点击的Activity布局
     * @param requstInfo
     *            请求参数
     * @param info
     *            应用信息
     * @return 页面视图
     */
    protected View activityToView(String id, Class<?> cls, int[] requstInfo, ApplicationInfo info)
    {
        // requstInfo must hold at least two values: index 0 becomes the channel type extra and
        // index 1 the tab type extra. The app info sits in a bundle under "myBundle", not at the
        // top level of the extras.
        Intent intent = new Intent(this, cls);
        intent.putExtra("KEY_CHANNEL_TYPE", requstInfo[0]);
        intent.putExtra("key_tab_type", requstInfo[1]);

        Bundle mybundle = new Bundle();
        mybundle.putSerializable("appinfomation", info);

        intent.putExtra("myBundle", mybundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Puts the manager in the resumed state, so the child started next is brought up to that
        // state too.
        mLocalActivityManager.dispatchResume();
        Window window = mLocalActivityManager.startActivity(id, intent);
        Log.d(TAG, "activityToView()" + window);
        if (window != null)
        {
            View view = window.getDecorView();
            if (view != null)
            {
                view.setVisibility(View.VISIBLE);
            }
            return view;
        }
        else
        {
            return null;
        }
    }
}
