/*
 * Shows an app's description and permission list, then a two-per-row list of apps from the same
 * category. After the layout is bound, loadData in the base activity fetches the app and reports
 * back through onPostExecute(state, result). On success the fields are filled, and
 * LoadRecommendTask fetches recommendations by the app's category id off the UI thread. It hands
 * them to DataAdapter, which fills the ListLinearlayout. Tapping a recommended app opens
 * AppDetailsTab for it, and the two more buttons switch their text blocks between three and five
 * minimum lines.
 */
package com.obnero.ui.appDetailsUI;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnero.InterfaceFactory;
import com.obnero.MarketApplication;
import com.obnero.R;
import com.obnero.bean.ApplicationInfo;
import com.obnero.common.ListLinearlayout;
import com.obnero.netInterface.NetAppDetailsInterface;
import com.obnero.ui.TabPageBaseActivity;
import com.obnero.util.ImageAsyncLoader;

import java.util.List;

/**
 * <p>
 * Title:应用简介页
 * </p>
 */
public class AppAboutActivity extends TabPageBaseActivity implements MarketApplication.RefreshListInterface
{
    private static final String TAG = "AppAboutActivity";
    /**
     * Whether the description block is expanded; it starts false, so the first tap on its button
     * grows the block to five lines.
     */
    private boolean isOpen = false;
    /**
     * Whether the permission block is collapsed, the opposite sense to isOpen; it starts true, so
     * the first tap on its button expands the block.
     */
    private boolean isClose = true;
    private ImageButton moreContentBtn;
    private ImageButton morePermissionBtn;
    private TextView showContent;
    private TextView showPermission;
    private ApplicationInfo info;
    private ListLinearlayout listLinearlayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_detail);
        // Views must be bound before loadData, because its result callback writes into
        // showContent, showPermission and listLinearlayout.
        findView();
        loadData();
        Log.e(TAG, "onCreate()");
    }

    /**
     * 控件初始化
     */
    private void findView()
    {
        moreContentBtn = (ImageButton) this.findViewById(R.id.btnMore1);
        moreContentBtn.setOnClickListener(this);
        morePermissionBtn = (ImageButton) this.findViewById(R.id.btnMore);
        morePermissionBtn.setOnClickListener(this);
        showContent = (TextView) findViewById(R.id.tvUpdateContent);
        showPermission = (TextView) findViewById(R.id.tvPerssion);
        listLinearlayout = (ListLinearlayout) findViewById(R.id.listLinearlayout);
    }

    @Override
    public void onPostExecute(int state, Object result)
    {
        super.onPostExecute(state, result);
        Log.e(TAG, "onPostExecute()~~~" + result);
        // A null result comes with 102: super has closed the loading dialog and shown the error,
        // and the page is neither filled nor closed.
        info = (ApplicationInfo) result;
        if (info != null)
        {
            if (dialogLoading != null && dialogLoading.isShowing())
            {
                dialogLoading.dismiss();
            }

            // Success fills the page and starts the recommendation fetch, which needs the category
            // id from this result; any other state with a non-null result closes the page.
            if (state == LOADDATA_SUCCESS)
            {
                if (info != null)
                {
                    setWidghtValue(info);
                    LoadRecommendTask loadRecommendTask = new LoadRecommendTask();
                    // The task runs in the background and fills listLinearlayout later, so the
                    // list can appear after this toast.
                    loadRecommendTask.execute(new String[] { info.getCategoryId() });
                    Toast.makeText(this, "加载成功!", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(this, "数据加载失败!", Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "loading data is null");
                    finish();
                }
            }
            else
            {
                finish();
                Toast.makeText(this, "数据加载失败!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 将接收到的数据设置到控件中
     * 
     * @param appInfo
     *            控件所需要的值
     */
    private void setWidghtValue(ApplicationInfo appInfo)
    {
        showContent.setText(appInfo.getAppDescribe());
        // Each permission name is looked up in Permission's map and written one per line; names
        // with no entry are dropped, so two permissions of which only one is known give one line.
        // When the list is null, the permission text is left as the layout set it.
        if (appInfo.getPermissionList() != null)
        {
            List<String> permission = appInfo.getPermissionList();
            StringBuffer permissionText = new StringBuffer();
            for (int i = 0; i < permission.size(); i++)
            {
                String cnPer = Permission.getInstane().permissionHashMap.get(permission.get(i));
                if (cnPer != null)
                {
                    permissionText.append(cnPer + "\n");
                }
            }
            showPermission.setText(permissionText);
        }
    }

    /**
     * 点击事件监听
     * 
     * @param v
     */
    @Override
    public void onClick(View v)
    {
        // Base click handling runs first; the switch then handles only the two expand buttons, and
        // any other id passes through unchanged.
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.btnMore1:
                // Expanded means five minimum lines and the close icon; collapsed means three
                // lines and the open icon.
                if (isOpen == true)
                {
                    showContent.setMinLines(3);
                    moreContentBtn.setBackgroundResource(R.drawable.about_open);
                    isOpen = false;
                }
                else
                {
                    showContent.setMinLines(5);
                    moreContentBtn.setBackgroundResource(R.drawable.about_close);
                    isOpen = true;
                }
                break;
            case R.id.btnMore:
                if (isClose == true)
                {
                    showPermission.setMinLines(5);
                    morePermissionBtn.setBackgroundResource(R.drawable.about_close);
                    isClose = false;
                }
                else
                {
                    showPermission.setMinLines(3);
                    morePermissionBtn.setBackgroundResource(R.drawable.about_open);
                    isClose = true;
                }
                break;
        }
    }

    /**
     * 获取推荐数据任务
     */
    class LoadRecommendTask extends AsyncTask<String, Void, List<ApplicationInfo>>
    {
        @Override
        protected List<ApplicationInfo> doInBackground(String... params)
        {
            // Any failure while fetching is logged and yields null, which onPostExecute treats as
            // nothing to show.
            List<ApplicationInfo> detailRecommendData = null;
            try
            {
                NetAppDetailsInterface appDetailsInterface = InterfaceFactory.getInstannce()
                        .getNetAppDetailsInterface();
                // params[0] is the category id passed in from the outer onPostExecute.
                detailRecommendData = appDetailsInterface.getDetailRecommendData(AppAboutActivity.this, params[0]);
            }
            catch (Exception e)
            {
                Log.e(TAG, e.getMessage(), e);
            }
            return detailRecommendData;
        }

        @Override
        protected void onPostExecute(List<ApplicationInfo> result)
        {
            super.onPostExecute(result);
            Log.e(TAG, "onPostExecute()~~result:" + result);
            // This runs on the UI thread, so the adapter can be set here; a null result leaves the
            // list as it was.
            if (result != null)
            {
                listLinearlayout.setLayoutAdapter(new DataAdapter(result, inflater));
            }
        }
    }

    /**
     * Required by RefreshListInterface; this page does nothing on refresh.
     */
    @Override
    public void refresh()
    {
    }

    /**
     * 推荐列表适配器
     */
    class DataAdapter extends BaseAdapter
    {
        private List<ApplicationInfo> mList;
        private int column = 2; // 每行2个推荐项
        private LayoutInflater inflater;

        public DataAdapter(List<ApplicationInfo> list, LayoutInflater inflater)
        {
            this.mList = list;
            this.inflater = inflater;
        }

        @Override
        public int getCount()
        {
            // Integer division drops a trailing odd item: five apps give two rows, and the fifth
            // is never shown; fewer than two apps give no rows.
            return mList.size() / column;
        }

        @Override
        public Object getItem(int position)
        {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder = null;
            // Row p shows items 2p and 2p+1, so row 1 shows items 2 and 3; getCount ensures both
            // exist.
            final ApplicationInfo applicationInfo01 = mList.get((position) * column);
            final ApplicationInfo applicationInfo02 = mList.get((position) * column + 1);

            // A recycled row carries its ViewHolder as its tag, so findViewById runs only when a
            // new row is inflated.
            if (convertView == null)
            {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.recommend_item, null);

                viewHolder.ivItem1 = (ImageView) convertView.findViewById(R.id.ivItem1);
                viewHolder.tvName1 = (TextView) convertView.findViewById(R.id.tvName1);
                viewHolder.tvType1 = (TextView) convertView.findViewById(R.id.tvType1);

                viewHolder.ivItem2 = (ImageView) convertView.findViewById(R.id.ivItem2);
                viewHolder.tvName2 = (TextView) convertView.findViewById(R.id.tvName2);
                viewHolder.tvType2 = (TextView) convertView.findViewById(R.id.tvType2);

                viewHolder.layout1 = (LinearLayout) convertView.findViewById(R.id.layout1);
                viewHolder.layout2 = (LinearLayout) convertView.findViewById(R.id.layout2);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Log.i("recommend", "applicationInfo01.getIconDownloadUrl()===>" + applicationInfo01.getIconDownloadUrl());

            viewHolder.tvName1.setText(applicationInfo01.getAppName());
            viewHolder.tvType1.setText(applicationInfo01.getAppDescribe());
            // The app is stored on its half-row layout, so onLayoutClick can read it back without
            // knowing the row position.
            viewHolder.layout1.setTag(applicationInfo01);

            // 加载图片
            setIcon(viewHolder.ivItem1, applicationInfo01);
            viewHolder.layout1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onLayoutClick(v);
                }
            });

            viewHolder.tvName2.setText(applicationInfo02.getAppName());
            viewHolder.tvType2.setText(applicationInfo02.getAppDescribe());
            viewHolder.layout2.setTag(applicationInfo02);

            // 加载图片
            setIcon(viewHolder.ivItem2, applicationInfo02);
            viewHolder.layout2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onLayoutClick(v);
                }
            });
            return convertView;
        }

        class ViewHolder
        {
            LinearLayout layout1;
            ImageView ivItem1;
            TextView tvName1;
            TextView tvType1;

            LinearLayout layout2;
            ImageView ivItem2;
            TextView tvName2;
            TextView tvType2;
        }

        /**
         * 点击布局
         * 
         * @param v
         */
        private void onLayoutClick(View v)
        {
            // The tapped app travels under the "appinfomation" key, the same key
            // AppDetailsPageBaseActivity reads from its extras into info.
            ApplicationInfo applicationInfo = (ApplicationInfo) v.getTag();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("appinfomation", applicationInfo);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(AppAboutActivity.this, AppDetailsTab.class);
            AppAboutActivity.this.startActivity(intent);
        }

        /**
         * 设置图片
         */
        private void setIcon(final ImageView ivIcon, ApplicationInfo appInfo)
        {
            // A non-null return is shown at once. On null, the default icon shows until the
            // callback posts the loaded drawable to the ImageView through a Handler.
            Drawable cacheDrawable = imageAsyncLoader.loadDrawable(AppAboutActivity.this,
                    appInfo.getIconDownloadUrl(), new ImageAsyncLoader.ImageLoadCallback()
                    {
                        @Override
                        public void imageLoaded(final Drawable drawable)
                        {
                            if (ivIcon != null && drawable != null)
                            {
                                Handler handler = new Handler();
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        ivIcon.setImageDrawable(drawable);
                                    }
                                });
                            }
                        }
                    });
            if (cacheDrawable == null)
            {
                ivIcon.setImageDrawable(getResources().getDrawable(R.drawable.market_appdefalut));
            }
            else
            {
                ivIcon.setImageDrawable(cacheDrawable);
            }
        }
    }
}
