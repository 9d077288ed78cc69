/*
 * Binds a list of ApplicationInfo to list_data_item rows showing name, size, rating, an
 * alternating background, an icon and an operation button. The button's label and icon come from
 * the app's download record in MarketApplication's download map, keyed by unique id. When there is
 * no record, they come from the installed-app map, keyed by package name. Each bind writes the
 * chosen AppPackageUtils.Operation back onto the ApplicationInfo. The click listener reads that
 * operation from the button's tag, calls add, pause or resume on IDownloadFacade or installs the
 * file, then moves the button to its next state. The ApplicationInfo objects are the entries of
 * appList, so the file path and operation set here live on the shared list items.
 */
package com.obnero.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnero.MarketApplication;
import com.obnero.R;
import com.obnero.bean.ApplicationInfo;
import com.obnero.download.DownloadBean;
import com.obnero.download.DownloadConstant.DownloadStatus;
import com.obnero.download.IDownloadFacade;
import com.obnero.util.AppPackageUtils;
import com.obnero.util.Constants;
import com.obnero.util.ImageAsyncLoader;

import java.util.List;

/**
 * 应用列表adapter
 * 
 *
 */
public class MyListAdapter extends BaseAdapter {

	private static final String TAG = "MyListAdapter";
	/**
	 * Backing list that getCount and getItem index directly; getView also mutates its entries'
	 * file path and operation.
	 */
	private List<ApplicationInfo> appList;
	/**
	 * inflater, downloadFacade, imageAsyncLoader and app are set by the constructor; the buttons
	 * act through the download facade passed in.
	 */
	protected LayoutInflater inflater;
	private IDownloadFacade downloadFacade;
	protected ImageAsyncLoader imageAsyncLoader;
	/**
	 * Used for resources, for ImageAsyncLoader and for installing packages on click.
	 */
	private Context context;
	protected MarketApplication app;
	
	public MyListAdapter(Context context, List<ApplicationInfo> appList, IDownloadFacade downloadFacade){
		this.context = context;
		this.appList = appList;
		this.inflater = LayoutInflater.from(context);
		this.downloadFacade = downloadFacade;
		this.imageAsyncLoader = new ImageAsyncLoader();
		this.app = MarketApplication.getInstance();
	}

    @Override
    public int getCount() {
        return appList.size();
    }

    @Override
    public Object getItem(int position) {
        return appList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Views are looked up only when a row is first inflated; recycled rows reuse the Holder
        // stored in the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.list_data_item, null);
            holder.layoutHeader = (RelativeLayout) convertView.findViewById(R.id.layoutHeader);
            holder.layoutItem = (RelativeLayout) convertView.findViewById(R.id.layoutItem);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvSize = (TextView) convertView.findViewById(R.id.tvSize);
            holder.rbRating = (RatingBar) convertView.findViewById(R.id.rbRating);
            convertView.setTag(holder);
        }else{
        	holder = (Holder) convertView.getTag();
        }
		
		final ApplicationInfo appInfo = appList.get(position);
        // Alternates between LIST_ITEM_COLORS[0] and [1], e.g. row 4 uses index 0 and row 5 uses
        // index 1, so the array needs at least two entries.
        int color_num = position % 2;
        holder.layoutItem.setBackgroundResource(Constants.LIST_ITEM_COLORS[color_num]);
        holder.tvName.setText(appInfo.getAppName());
        holder.tvSize.setText(appInfo.getAppFileSizeStr());
        holder.rbRating.setRating(appInfo.getStarRating());
		final ImageView ivIcon = holder.ivIcon;
		final String iconUrl = appInfo.getIconDownloadUrl();
		// The URL tag is set before the load starts, so the delayed callback compares against this
		// bind's URL and skips a row since reused for another app.
		ivIcon.setTag(iconUrl);
		final Drawable cacheImage = imageAsyncLoader.loadDrawable(context,
				iconUrl,
				new ImageAsyncLoader.ImageLoadCallback() {
					@Override
					public void imageLoaded(final Drawable imageDrawable) {
						// Posts to a Handler so the icon is set on the Looper thread the callback
						// ran on; a null drawable keeps the default icon, and a row bound to
						// another app since then keeps that app's icon.
						if (ivIcon != null && imageDrawable != null) {		
							Handler handler = new Handler();   
							handler.post(new Runnable()  
							{  
							public void run(){  
								if (iconUrl.equals(ivIcon.getTag()))
									ivIcon.setImageDrawable(imageDrawable);
								}  
							}); 
						}
					}
				});
		// With no immediate drawable the default icon is shown, replacing whatever a recycled row
		// showed; the callback may replace it later.
		if(cacheImage == null){
			holder.ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.market_appdefalut));
		}else
			holder.ivIcon.setImageDrawable(cacheImage);

		// Unlike the other holder views, the operation view is looked up again on every bind.
		holder.operation = (TextView)convertView.findViewById(R.id.operation);
		// The tag is the same ApplicationInfo held in appList, so operation changes made on click
		// persist on the list entry.
		holder.operation.setTag(appInfo);
		// A download record keyed by unique id takes precedence over the installed-app map checked
		// in the else branch.
		DownloadBean db = app.getDownLoadAppMap().get(appInfo.getUniqueId());
		holder.tvName.setTag(appInfo);
		if(db != null){
			switch (db.getStatus()) {
			// The local path is copied onto the app so that an INSTALL click has a file to
			// install.
			case DownloadStatus.DOWNLOADED:
				holder.operation.setCompoundDrawablesWithIntrinsicBounds(null,context.getResources().getDrawable(R.drawable.action_bar_install),null,null);
				holder.operation.setText(R.string.download_install);
				appInfo.setFilePath(db.getLocalPath());
				appInfo.setOperationAbled(AppPackageUtils.Operation.INSTALL);
				break;
			// A failed download offers a fresh download, which goes through add again on click.
			case DownloadStatus.ERROR:
				holder.operation.setCompoundDrawablesWithIntrinsicBounds(null,context.getResources().getDrawable(R.drawable.action_bar_download),null,null);
				holder.operation.setText(R.string.download);
				appInfo.setOperationAbled(AppPackageUtils.Operation.DOWNLOAD);
				break;
			case DownloadStatus.PAUSED:
				holder.operation.setCompoundDrawablesWithIntrinsicBounds(null,context.getResources().getDrawable(R.drawable.action_bar_start),null,null);
				holder.operation.setText(R.string.download_resume);
				appInfo.setOperationAbled(AppPackageUtils.Operation.RESUME_DOWNLOAD);
				
				break;

			case DownloadStatus.DOWNLOADING:
				holder.operation.setCompoundDrawablesWithIntrinsicBounds(null,context.getResources().getDrawable(R.drawable.action_bar_pause),null,null);
				holder.operation.setText(R.string.download_pause);
				appInfo.setOperationAbled(AppPackageUtils.Operation.DOWNLOAD_PAUSE);
				break;
			case DownloadStatus.INSTALLED:
				// INSTALLED offers an update only when the listed version is newer than the
				// recorded one; an equal or older version shows as installed.
				if (appInfo.getVersionCode() > db.getAppVersionCode()) {
					holder.operation.setCompoundDrawablesWithIntrinsicBounds(null,context.getResources().getDrawable(R.drawable.upgrade),null,null);
					holder.operation.setText(R.string.soft_tab_update);
					appInfo.setOperationAbled(AppPackageUtils.Operation.UPDATE);
				}else{
					holder.operation.setCompoundDrawablesWithIntrinsicBounds(null,context.getResources().getDrawable(R.drawable.installed),null,null);
					holder.operation.setText(R.string.download_installed);
					appInfo.setOperationAbled(AppPackageUtils.Operation.INSTALLED);
				}
				break;
			// Same operation and copied path as DOWNLOADED; only the drawable differs.
			case DownloadStatus.UNINSTALLED:
				holder.operation.setCompoundDrawablesWithIntrinsicBounds(null,context.getResources().getDrawable(R.drawable.install),null,null);
				holder.operation.setText(R.string.download_install);
				appInfo.setFilePath(db.getLocalPath());
				appInfo.setOperationAbled(AppPackageUtils.Operation.INSTALL);
				break;
			// Any other status is offered as a new download.
			default:
				holder.operation.setCompoundDrawablesWithIntrinsicBounds(null,context.getResources().getDrawable(R.drawable.download),null,null);
				holder.operation.setText(R.string.download);
				appInfo.setOperationAbled(AppPackageUtils.Operation.DOWNLOAD);
				break;
			}
		}else{
			// Offers an update only when the installed version code is strictly lower. For
			// example, installed 3 and listed 5 shows update, while installed 5 and listed 5 falls
			// to the download label.
			DownloadBean installDB = app.getInstalledAppMap().get(appInfo.getAppPackageName());
			if(installDB != null && installDB.getAppVersionCode() < appInfo.getVersionCode()){
				holder.operation.setCompoundDrawablesWithIntrinsicBounds(null,context.getResources().getDrawable(R.drawable.upgrade),null,null);
				holder.operation.setText(R.string.soft_tab_update);
				appInfo.setOperationAbled(AppPackageUtils.Operation.UPDATE);
			}else{
				holder.operation.setCompoundDrawablesWithIntrinsicBounds(null,context.getResources().getDrawable(R.drawable.action_bar_downloading),null,null);
				holder.operation.setText(R.string.download);
				appInfo.setOperationAbled(AppPackageUtils.Operation.DOWNLOAD);
			}
		}
		
		// Reads the operation from the view tag at click time, so it follows the state set during
		// the latest bind or click of this row.
		holder.operation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is attached only to the operation TextView, so v is that view and
				// its tag is the ApplicationInfo set at bind time.
				TextView btn = (TextView)v;
				try {
					ApplicationInfo info = (ApplicationInfo) v.getTag();
					// After a start, update or resume the button shows pause and the row's
					// operation becomes pause; after a pause it becomes resume.
					switch (info.getOperationAbled()) {
					// The button switches to pause right after add returns, without waiting for
					// any download progress.
					case DOWNLOAD:
						downloadFacade.add(info.getUniqueId(), info.getAppDownloadUrl(), info.getAppName(),
								info.getAppPackageName(), info.getVersionCode(),
								info.getAppFileSize(), null, info.getIconDownloadUrl());
						btn.setCompoundDrawablesWithIntrinsicBounds(null,context.getResources().getDrawable(R.drawable.action_bar_pause),null,null);
						btn.setText(R.string.download_pause);
						info.setOperationAbled(AppPackageUtils.Operation.DOWNLOAD_PAUSE);
						Log.d(TAG,"点击下载-->显示暂停下载" + info.getAppPackageName());
						break;
					// An update makes the same add call as a first download, with the listed
					// version code.
					case UPDATE:
						downloadFacade.add(info.getUniqueId(), info.getAppDownloadUrl(), info.getAppName(),
								info.getAppPackageName(), info.getVersionCode(),
								info.getAppFileSize(), null, info.getIconDownloadUrl());
						btn.setCompoundDrawablesWithIntrinsicBounds(null,context.getResources().getDrawable(R.drawable.action_bar_pause),null,null);
						btn.setText(R.string.download_pause);
						info.setOperationAbled(AppPackageUtils.Operation.DOWNLOAD_PAUSE);
						break;
					// Pause and resume identify the download by URL and package name rather than
					// by unique id.
					case DOWNLOAD_PAUSE:
						downloadFacade.pause(info.getAppDownloadUrl(), info.getAppPackageName());
						btn.setCompoundDrawablesWithIntrinsicBounds(null,context.getResources().getDrawable(R.drawable.action_bar_start),null,null);
						btn.setText(R.string.download_resume);
						info.setOperationAbled(AppPackageUtils.Operation.RESUME_DOWNLOAD);
						break;
					case RESUME_DOWNLOAD:
						downloadFacade.resume(info.getAppDownloadUrl(), info.getAppPackageName());
						btn.setCompoundDrawablesWithIntrinsicBounds(null,context.getResources().getDrawable(R.drawable.action_bar_pause),null,null);
						btn.setText(R.string.download_pause);
						info.setOperationAbled(AppPackageUtils.Operation.DOWNLOAD_PAUSE);
						break;
					// Installs from the path copied from the download record for DOWNLOADED and UNINSTALLED.
					case INSTALL:
						AppPackageUtils.installApp(context, info.getFilePath());
						break;
					// INSTALLED and any other operation do nothing, and the button stays as it is.
					default:
						break;
					}
				}catch (Exception e) {
					Log.e(TAG, e.getMessage(),e);
				}
			}
		});
        return convertView;
    }
    
    /**
     * This member class shadows the package-level Holder, so getView uses this one with its extra
     * fields.
     */
    class Holder{
    	RelativeLayout layoutHeader;
    	RelativeLayout layoutItem;
    	ImageView ivIcon;
    	TextView tvName;
    	TextView tvSize;
    	RatingBar rbRating;
    	TextView operation;
    }
}
