/*
 * A details screen for one app with two pages, a detail page and an estimate page, each an
 * embedded activity built through activityToView. onCreate runs the base init(), then turns the
 * title into a back button that shows the app name, and hides the unused title-bar buttons. The
 * screen reports the visible page to ViewCallBack on resume and on every page change. It registers
 * for the exit-application broadcast, and onDestroy undoes both.
 */
package com.obnero.ui.appDetailsUI;

import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.obnero.ExitApplicationReceiver;
import com.obnero.R;
import com.obnero.ViewCallBack;
import com.obnero.ui.TabPageBaseActivity;

/**
 * <p>
 * Title:应用详情标签页
 * </p>
 */
public class AppDetailsTab extends AppDetailsPageBaseActivity
{
    private static final String TAG = "AppDetailsTab";
    // 接收退出应用的广播
    private ExitApplicationReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // init() binds the title, tab bar and buttons, so it must run before they are styled
        // below.
        init();
        String name = info.getAppName();
        if (name != null)
            textView.setText(name);
        mTabView.setBackgroundColor(0xff333333);

        Drawable leftBackPic = getResources().getDrawable(R.drawable.back);
        textView.setCompoundDrawablesWithIntrinsicBounds(leftBackPic, null, null, null);
        textView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                AppDetailsTab.this.finish();
            }
        });
        textView.setCompoundDrawablePadding(10);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize((float) (25.0 * TabPageBaseActivity.scaleY));

        searchOrCollect.setVisibility(View.GONE);
        box.setVisibility(View.GONE);
        download.setVisibility(View.GONE);
        mTabView.setTextSize(20);
        // 注册接收广播
        receiver = new ExitApplicationReceiver(this);
        IntentFilter intentFilter = new IntentFilter("action_exit_application");
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void setTabView()
    {
        mTitles = getResources().getStringArray(R.array.details_tab_items);
    }

    @Override
    protected void setViewPager()
    {
        int[] appDetailInt = new int[] { 9, 23 };
        int[] appEstimateInt = new int[] { 9, 24 };
        // Each page id keeps its embedded activity distinct in the local activity manager; the int
        // pair becomes that page's channel type and tab type extras.
        mViews.add(activityToView("appdetail", AppDetailActivity.class, appDetailInt, info));
        mViews.add(activityToView("appestimate", AppEstimateActivity.class, appEstimateInt, info));
    }

    public void taskCallBack(int nextView, int tabtype)
    {
        // Only tab type 91 has an effect, switching the pager to the first page; other values are
        // ignored.
        if (91 == tabtype)
        {
            mViewPager.setCurrentItem(0);
        }
    }

    public void taskFinish(int tabtype)
    {

    }

    @Override
    public void onResume()
    {
        super.onResume();
        setCallBack();
    }

    @Override
    protected void setCallBack()
    {
        // Reports the page index plus ten, so page 0 sends 10 and page 1 sends 11.
        ViewCallBack.getInstance().homeCallBack(mPosition + 10);
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ViewCallBack.getInstance().removeHomeCallBack();
        unregisterReceiver(receiver);
    }
}
