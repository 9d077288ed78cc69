/*
 * Base ActivityGroup for tabbed screens. It embeds child activities as views through the
 * LocalActivityManager and binds DownloadService to obtain a shared IDownloadFacade. It also
 * records screen scale factors that generatorCountIcon uses to draw a red number badge on an icon.
 * Icons load through ImageAsyncLoader with a default picture shown first. Pressing back opens an
 * exit dialog; confirming it broadcasts an exit action and pauses current downloads through the
 * facade. The click, item-click and preference listeners are empty here, leaving subclasses to
 * override them.
 */
package com.obnero.common;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.obnero.MarketApplication;
import com.obnero.ObjectIO;
import com.obnero.R;
import com.obnero.bean.ApplicationInfo;
import com.obnero.download.DBDownloadDao;
import com.obnero.download.DownloadBean;
import com.obnero.download.DownloadService;
import com.obnero.download.IDownloadFacade;
import com.obnero.ui.IntentInfo;
import com.obnero.util.ImageAsyncLoader;

import java.util.List;

/**
 * 普通Activity 扩展
 * 
 */
public class TabBaseActivity extends ActivityGroup implements View.OnClickListener,
	AdapterView.OnItemClickListener,SharedPreferences.OnSharedPreferenceChangeListener{
	/**
	 * TAG
	 */
	private static final String TAG = "TabBaseActivity";

	private LocalActivityManager mLocalActivityManager;
	protected ObjectIO io = new ObjectIO();
	/**是在生成计数图标时的放大系数*/
	public static double scaleX;
	public static double scaleY;
	protected static UpdateBoxAndDownloadDatas mUpdateNums;
	/**
	 * The screen is divided by this 768 by 1184 baseline. For example, a 1080 by 1920 screen gives
	 * scaleX 1.40625 and scaleY about 1.62. The results are static, so the most recently created
	 * activity sets them for every instance.
	 */
	private static final double baseX = 768.0;
	private static final double baseY = 1184.0;
	protected static int screenW;
	protected static int screenH;
	/**MarketApplication */
	public MarketApplication app;
	protected ImageAsyncLoader imageAsyncLoader = new ImageAsyncLoader();
	/**
	 * Static so every subclass shares one remote handle. It stays null until onServiceConnected
	 * runs, and pauseAll checks for that before each call.
	 */
	protected static IDownloadFacade downloadFacade;
    
	private ServiceConnection serviceConn;
	
	protected SharedPreferences sh;
	public void onClick(View v) {
	}
	
	/*
	 * Activity被创建调用的方法
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before any content view is set, so this call comes
		// straight after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/**
		 * 通过LocalActivityManager管理内嵌Activity
		 */
	
		mLocalActivityManager = getLocalActivityManager();
		app = MarketApplication.getInstance();
		 // Changes to this preferences file arrive at onSharedPreferenceChanged, which subclasses
		 // can override. onDestroy undoes the registration.
		 sh = getSharedPreferences("NumStore1Xml",Context.MODE_PRIVATE);
		 sh.registerOnSharedPreferenceChangeListener(this);
		
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		TabBaseActivity.screenW = wm.getDefaultDisplay().getWidth();
		TabBaseActivity.screenH = wm.getDefaultDisplay().getHeight();
		TabBaseActivity.scaleX = screenW / baseX ;
		TabBaseActivity.scaleY = screenH / baseY ;
		serviceConn = new MarketServiceConnection();
		final Intent mIntent = new Intent(this,DownloadService.class);
	    // Bound on the application context and unbound in onDestroy; downloadFacade stays null
	    // until onServiceConnected runs.
	    getApplicationContext().bindService(mIntent, serviceConn, Context.BIND_AUTO_CREATE);
	    
	}

	/**
	 * Sets the default icon first, then shows the drawable the loader returns from its cache if
	 * there is one. Otherwise the default stays until the callback posts the loaded drawable
	 * through a Handler made on the callback's thread. setIconBg does the same for the view
	 * background.
	 */
	public void setIcon(final ImageView iv, String url,
			Context con) {
		Log.v(TAG, "url:" + url);
		if (url != null && iv != null) {
			iv.setImageResource(R.drawable.market_appdefalut);// 当没有取得图片时会显示此默认图标
			Drawable cacheDrawable = imageAsyncLoader.loadDrawable(con,url,
					new ImageAsyncLoader.ImageLoadCallback() {
						@Override
						public void imageLoaded(final Drawable drawable) {
							if (iv != null && drawable != null) {
								new Handler().post(new Runnable() {
									public void run() {
										iv.setImageDrawable(drawable);
									}
								});
							}
						}
					});
			
			 if(cacheDrawable == null){
				 iv.setImageResource(R.drawable.market_appdefalut);
			 }else{
				 iv.setImageDrawable(cacheDrawable);
			 }
		}
	}

	public void setIconBg(final ImageView iv, String url,
			Context con) {
		Log.v(TAG, "url:" + url);
		if (url != null && iv != null) {
			iv.setBackgroundResource(R.drawable.market_appdefalut);// 当没有取得图片时会显示此默认图标
			Drawable cacheDrawable = imageAsyncLoader.loadDrawable(con,url,
					new ImageAsyncLoader.ImageLoadCallback() {
						@Override
						public void imageLoaded(final Drawable drawable) {
							if (iv != null && drawable != null) {
								new Handler().post(new Runnable() {
									public void run() {
										iv.setBackgroundDrawable(drawable);
									}
								});
							}
						}
					});

			 if(cacheDrawable == null){
				 iv.setBackgroundResource(R.drawable.market_appdefalut);
			 }else{
				 iv.setBackgroundDrawable(cacheDrawable);
			 }
		}
	}

	
	
	/**
	 * 回调绑定服务
	 *
	 */
	private class MarketServiceConnection implements ServiceConnection {
        /**
         * Replaces the shared static downloadFacade with a proxy for the newly bound service, so
         * every instance uses the latest connection.
         */
        public void onServiceConnected(ComponentName name, IBinder service) {
			//初始化远程服务引用句柄
        	downloadFacade = IDownloadFacade.Stub.asInterface(service);
    		Log.e(TAG, "downloadFacade:"+downloadFacade);
        }
        public void onServiceDisconnected(ComponentName name) {
        }
	}

	
	protected void onDestroy() {
		super.onDestroy();
		sh.unregisterOnSharedPreferenceChangeListener(this);
		getApplicationContext().unbindService(serviceConn);
	}

	/**
	 * Starts or reuses the embedded activity registered under id with FLAG_ACTIVITY_CLEAR_TOP. It
	 * returns that activity's decor view made visible, or null when no window or decor view comes
	 * back. The overloads below follow the same steps and differ in the extras they add.
	 */
	protected View activityToView(String id, Class<?> targetActivity) {
		Intent intent = new Intent(this, targetActivity);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mLocalActivityManager.dispatchResume();
		Window window = mLocalActivityManager.startActivity(id, intent);
		if (window != null) {
			View view = window.getDecorView();
			if (view != null) {
				view.setVisibility(View.VISIBLE);
				return view;
			} else {
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * intInfo needs at least two entries. Index 0 is sent as KEY_CHANNEL_TYPE and index 1 as
	 * key_tab_type; a shorter array throws ArrayIndexOutOfBoundsException.
	 */
	protected View activityToView(String id, Class<?> targetActivity,
			int[] intInfo) {
		Log.i(TAG, "activityToView()~~开始0:" + intInfo[0]);
		Intent intent = new Intent(this, targetActivity);
		intent.putExtra("KEY_CHANNEL_TYPE", intInfo[0]);
		intent.putExtra("key_tab_type", intInfo[1]);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mLocalActivityManager.dispatchResume();
		Window window = mLocalActivityManager.startActivity(id, intent);
		if (window != null) {
			View view = window.getDecorView();
			if (view != null) {
				view.setVisibility(View.VISIBLE);
				return view;
			} else {
				return null;
			}
		} else {
			return null;
		}

	}

	protected View activityToView(String id, Class<?> targetActivity,
			int[] intInfo, String url) {
		Intent intent = new Intent(this, targetActivity);
		intent.putExtra("KEY_CHANNEL_TYPE", intInfo[0]);
		intent.putExtra("key_tab_type", intInfo[1]);
		intent.putExtra("item-url", url);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mLocalActivityManager.dispatchResume();
		Window window = mLocalActivityManager.startActivity(id, intent);
		Log.d(TAG, "activityToView()" + window);
		if (window != null) {
			View view = window.getDecorView();
			if (view != null) {
				view.setVisibility(View.VISIBLE);
				return view;
			} else {
				return null;
			}
		} else {
			return null;
		}

	}

	protected View activityToView(String id, Class<?> targetActivity,
			int[] intInfo, ApplicationInfo info) {
		Log.d(TAG, "activityToView()~~~2 info:" + info);
		Intent intent = new Intent(this, targetActivity);
		intent.putExtra("KEY_CHANNEL_TYPE", intInfo[0]);
		intent.putExtra("key_tab_type", intInfo[1]);
		Bundle mBundle = new Bundle();
		// The ApplicationInfo travels inside a nested Bundle stored under myBundle. The started
		// activity must read that bundle before looking up appinfomation.
		mBundle.putSerializable("appinfomation", info);
		intent.putExtra("myBundle", mBundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mLocalActivityManager.dispatchResume();
		Window window = mLocalActivityManager.startActivity(id, intent);
		Log.d(TAG, "activityToView()~~~" + window);
		if (window != null) {
			View view = window.getDecorView();
			if (view != null) {
				view.setVisibility(View.VISIBLE);
				return view;
			} else {
				return null;
			}
		} else {
			return null;
		}

	}

	protected View activityToView(String id, Class<?> targetActivity,
			IntentInfo intentInfo) {
		Intent intent = new Intent(this, targetActivity);
		intent.putExtra("access", intentInfo);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window window = mLocalActivityManager.startActivity(id, intent);
		if (window != null) {
			View view = window.getDecorView();
			if (view != null) {
				view.setVisibility(View.VISIBLE);
				return view;
			} else {
				return null;
			}
		} else {
			return null;
		}

	}

	protected void addViewToGroup(ViewGroup viewGroup, String id,
			Class<?> activity) {
		// Clearing first leaves the embedded activity's view as the group's only child.
		viewGroup.removeAllViews();
		View view = activityToView(id, activity);
		viewGroup.requestChildFocus(view, view);
		viewGroup.addView(view);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Pauses each bean that has both a URL and a resource id through the remote facade. A bean is
	 * skipped while the service is unbound. A RemoteException for one bean is printed and the loop
	 * moves on to the next.
	 */
	public void pauseAll(List<DownloadBean> downloadingBeans) {
		if (downloadingBeans != null) {
			for (DownloadBean db : downloadingBeans) {
				try {
					String url = db.getUrl();
					String ResourceId = db.getResourceId();
					if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(ResourceId)) {
						if (downloadFacade != null) {
							downloadFacade.pause(db.getUrl(),db.getResourceId());
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "onKeyDown()～～～event：" + event.getRepeatCount());
		// Only the first back event of a press opens the exit dialog and is consumed. Repeat
		// events from a held key, and every other key, go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitAppliction();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void exitAppliction() {
		DBDownloadDao dao = new DBDownloadDao(this);
		// The downloading list is read when back is pressed, so confirming later pauses exactly
		// these beans.
		final List<DownloadBean> downloadingBeans = dao.getDownloadingBeans();
		Activity act = null;
		// The dialog is built on the activity up to two levels above this one (grandparent, else
		// parent, else this), so nested tab activities show it on the outermost host.
		if (getParent() != null) {
			if (getParent().getParent() != null) {
				act = getParent().getParent();
			} else {
				act = getParent();
			}
		}
		if (act == null) {
			act = this;
		}
		final MessageDialog dialog = new MessageDialog(act);
		dialog.setTitle(R.string.exit_confirm);
		View view = getLayoutInflater().inflate(R.layout.dialog_msg, null);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		dialog.setBtn1BackgroundResource(R.drawable.btn_blue_bg);
		dialog.setBtn2BackgroundResource(R.drawable.btn_blue_bg);
		dialog.setBtn1ClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Confirming sends the exit broadcast and then pauses the captured downloads. This
				// button does not dismiss the dialog itself.
				Intent intent = new Intent("action_exit_application");
				sendBroadcast(intent);
				pauseAll(downloadingBeans);

			}
		});
		dialog.setBtn2ClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();

	}

	// 生成带计数数字的图标
	protected static Bitmap generatorCountIcon(final Bitmap icon,final String numStr) {

		// Badge geometry is sized by the static scale factors. At scale 1 it gives a 15 px top
		// offset, a 10 px right offset and 25 px text.
		final int mDown = (int)(15D * TabBaseActivity.scaleX);
		final int mLeft = (int)(10D * TabBaseActivity.scaleY);
		final int textSize = (int)(25D* TabBaseActivity.scaleY);
		Paint numPaint = new Paint();
		numPaint.setColor(Color.WHITE);
		numPaint.setTextSize(textSize);
		numPaint.setAntiAlias(true);
		Rect numRect = new Rect();
		final String demo = "12";
		// Bounds come from the sample text "12" rather than numStr, so the badge has the same size
		// whatever number is drawn.
		numPaint.getTextBounds(demo, 0, demo.length(), numRect);

		final int numW = numRect.width();
		final int numH = numRect.height();
		final int xxyy = numW * numW + numH * numH;

		// The red circle's radius is half the diagonal of the text bounds plus 2, and the white
		// ring adds 3 more. For bounds of 24 by 18, the diagonal is 30, so redRadius is 17 and
		// writeRadius is 20.
		final double redRadius = Math.sqrt(xxyy) / 2D + 2D;
		Log.i(TAG, "redRadius:" + redRadius);
		final double writeRadius = redRadius + 3D;
		// 取得icon的宽和高
		final int iconW = icon.getWidth();
		final int iconH = icon.getHeight();

		Bitmap resutlIcon = Bitmap.createBitmap(iconW, iconH,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resutlIcon);
		Paint iconPaint = new Paint();
		iconPaint.setAntiAlias(true);

		// 绘制圖標
		canvas.drawBitmap(icon, 0, 0, iconPaint);

		Paint circlePaint = new Paint();
		circlePaint.setAntiAlias(true);

		// 设置白色背景
		circlePaint.setColor(Color.WHITE);
		circlePaint.setTextSize(textSize);

		// 画白色圆
		canvas.drawCircle((float) (iconW - writeRadius) - mLeft, (float) writeRadius + mDown,
				(float) writeRadius, circlePaint);
		// 画红色圆
		circlePaint.setColor(Color.RED);
		canvas.drawCircle((float) (iconW - writeRadius) - mLeft, (float) writeRadius + mDown,
				(float) redRadius, circlePaint);
		// Text x and baseline y use integer halves of the bounds. With 24 by 18 the text starts at
		// 100 - 12 - 20 - 10 = 58, and the baseline sits at 9 + 17 + 15 = 41.
		canvas.drawText(numStr, (float) (iconW - numRect.width() / 2 - writeRadius) - mLeft,
				(float) (numRect.height() / 2 + redRadius) + mDown, numPaint);
		return resutlIcon;
	}

	/**
	 * Receives changes to the NumStore1Xml preferences registered in onCreate. It does nothing
	 * here, so subclasses override it to react.
	 */
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		
	}

}
