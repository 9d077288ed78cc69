/*
 * Shows one app's details and runs its download button. onCreate builds the views, starts the base
 * load and fills the screen from a copy cached under the icon URL; onPostExecute then replaces
 * that with the loaded result and caches it. The field state holds the download state:
 * refreshBtnState draws the bars for a state, and doWithDonloadBtn performs the action for a state
 * and moves state on. Progress arrives from the "com.android.myborder" broadcast or from
 * refresh(); both post a Message to handler whose what carries a state. Four tab buttons switch
 * four content layouts by their tag index.
 */
package com.obnero.ui.appDetailsUI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnero.InterfaceFactory;
import com.obnero.MarketApplication;
import com.obnero.R;
import com.obnero.bean.ApplicationInfo;
import com.obnero.common.MessageDialog;
import com.obnero.common.WebImageView;
import com.obnero.download.DBDownloadDao;
import com.obnero.download.DownloadConstant.DownloadStatus;
import com.obnero.download.DownloadBean;
import com.obnero.download.DownloadService;
import com.obnero.ui.TabPageBaseActivity;
import com.obnero.util.AppPackageUtils;
import com.obnero.util.ImageAsyncLoader;
import com.obnero.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The refresh-list registration and the broadcast receiver are both made in onCreate and both
 * removed in onDestroy.
 */
public class AppDetailActivity extends TabPageBaseActivity implements
		MarketApplication.RefreshListInterface {
	/** Log Tag */
	private static final String TAG = "Stone-AppDetailActivity";

	/**
	 * Means no download is known. It is the start value of state: doWithDonloadBtn starts a
	 * download on it, and refreshBtnState shows the action bar for it.
	 */
	private static final int DEFALUT_STATE = -1;

	protected static final int MSG_WHAT = 137;

	/**
	 * This screen's own app, from the cache or the loaded result (null until one of them is in);
	 * the handler, refresh, the click paths and the comments page read it.
	 */
	public ApplicationInfo applicationInfo;
	/**
	 * Drawn in reverse: it is always set to 100 minus the percent done, so 30% done sets 70, and
	 * initViewsByTheme's 100 means nothing is done yet.
	 */
	private MyProgressBar mDownloadProgress;
	private TextView mDownloadRemainSize;
	/**
	 * Right area of the status bar. A click pauses the download and asks whether to cancel it.
	 */
	private LinearLayout rightImageView;
	/**
	 * Left area of the status bar. A click toggles between pause and resume, going by state.
	 */
	private LinearLayout leftImageView;
	private ImageView left_but;
	private ImageView right_but;
	private TextView left_word;
	/**
	 * Shown when no download is running. refreshBtnState and the status paths swap it with
	 * mDownloadStatusBar.
	 */
	private LinearLayout mActionBar;
	/**
	 * The downLoadButton layout. Its click runs doWithDonloadBtn(state), so what it does depends
	 * on the current state.
	 */
	private LinearLayout downloadBar;
	private ImageView imgDownload;
	private TextView txtDownload;
	private RelativeLayout mDownloadStatusBar;
	private TextView mMoreButton;
	private TextView mShortDescription;

	private MyBorderReceiver receiver;
	private TextView version;
	private TextView appSizeText;
	private TextView appLanguage;
	private RatingBar appRatingBar;
	private TextView appchargeText;
	private TextView typeTextView;
	private TextView downloadCountText;
	private TextView timeText;
	private TextView appInform;
	private TextView introduceTitleText;
	private TextView truncationImageTitle;
	private LinearLayout imageGrouplayout;
	private WebImageView webImageView;
	/**
	 * The download record last found by refresh() for this app's unique id.
	 */
	private DownloadBean downaBean;
	private LinearLayout fourBtnsLayout;

	private View.OnClickListener mScreenShotClickListener = new ScreenShotClickListener();
	/**
	 * Current download state. It is set from the app info, from refresh() and from each step of
	 * doWithDonloadBtn, and MyBorderReceiver copies it into its messages.
	 */
	private int state = DEFALUT_STATE;

	boolean mBound = false;
	private boolean flag = true;

	/**
	 * Built together with the activity, so messages from the receiver and from refresh() are
	 * handled on the thread that created the activity, where views may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages from refresh() carry no data, so progress reads 0 and appId reads null.
			int progress = msg.getData().getInt("progress");
			String appId = msg.getData().getString("appId");
			// A message without an appId (from refresh()) or with this app's id changes the
			// buttons; another app's progress leaves them as they are.
			if (appId == null || applicationInfo != null
					&& appId.equals(applicationInfo.getUniqueId())) {
				refreshBtnState(msg.what);
			}
			// The messages from refresh() stop here: they change only the buttons, never the
			// progress text.
			if (appId == null) {
				return;
			}
			if (applicationInfo != null
					&& appId.equals(applicationInfo.getUniqueId())) {
				// Leaves indeterminate mode so that the numeric progress is drawn. For example,
				// 40% sets the bar to 60 and the text to "40%".
				mDownloadProgress.setIndeterminate(false);
				mDownloadProgress.setProgress(100 - progress);// 进度条进度与实际进度相反
				mDownloadRemainSize.setText(String.valueOf(progress) + "%");
				return;
			}
		}
	};
	/**
	 * Filled in initView in tab order; each button's tag is its index in this list.
	 */
	private Vector<ImageButton> fourBtns = new Vector<ImageButton>();
	/**
	 * Tab order is intro, permission, review, about. Index i pairs with the same index in every
	 * icon array and in fourViewsID.
	 */
	private int[] fourID = { R.id.intro, R.id.premission, R.id.pingce,
			R.id.about };
	private int[] fourDownPics = { R.drawable.intro_down,
			R.drawable.premission_down, R.drawable.pingce_down,
			R.drawable.about_down };
	private int[] fourPics = { R.drawable.intro, R.drawable.promission,
			R.drawable.pingce, R.drawable.about };
	/**
	 * Icons used in place of the two arrays above when isNetGame is set; the gift and how-to-play
	 * tabs replace permission and review.
	 */
	private int[] fourNetGameDown = { R.drawable.intro_down,
			R.drawable.detail_gift_down,R.drawable.detail_how_down,
			R.drawable.detail_about_down };
	private int[] fourNetGame = { R.drawable.intro, R.drawable.detail_gift,R.drawable.detail_how,
			R.drawable.detail_about };
	private List<LinearLayout> fourViewsLayout = new ArrayList<LinearLayout>();
	private int[] fourViewsID = { R.id.introLayout, R.id.premissonLayout,
			R.id.pcLayout, R.id.aboutLayout };
	/**
	 * Must be set before initView, because initView chooses the tab icons and labels from it.
	 */
	private boolean isNetGame=false;// 是否是网络游戏
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.appdetails_info_layout);

		app.registerRefreshListInterface(this);
		receiver = new MyBorderReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.android.myborder");
		// Paired with unregisterReceiver in onDestroy; without that, the receiver stays registered
		// after the screen is gone.
		registerReceiver(receiver, filter);
		String mUrl=mApplicationInfo.getAppDownloadUrl();
		// Any download URL that contains "net" marks the app as a net game.
		if(mUrl!=null&&mUrl.contains("net")){
			isNetGame=true;
		}
		Log.e(TAG,"onCreate()"+isNetGame+"m:"+mApplicationInfo.getAppDownloadUrl());
		// The views must exist before loadData and the cache read below, since both can end in
		// setWidghtValue.
		initView();
		loadData();
		// Cached details are read under the icon URL as key, the same key onPostExecute writes
		// with. A cache hit fills the screen and this screen's info before the network result
		// arrives.
		applicationInfo = io
				.readAppInforObject(mApplicationInfo.getIconDownloadUrl());
		if (applicationInfo != null) {
			Log.e(TAG, "onCreate()" + applicationInfo);
			setWidghtValue(applicationInfo);
			// 关闭对话框
			dialogLoading.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause, so the screenshots drawn so far are released and their views left
		// empty.
		recycleImage();
		Log.i(TAG, "onPause()~~回收图片");
	}

	/*
	 * 回收图片
	 */
	private void recycleImage() {
		// The children are the gallery_item1 image views added by setWidghtValue; the cast below
		// expects each one's drawable to be a BitmapDrawable.
		LinearLayout ll_layout = (LinearLayout) this
				.findViewById(R.id.galley_layout);
		int count = ll_layout.getChildCount();
		for (int i = 0; i < count; i++) {
			ImageView imageView = (ImageView) ll_layout.getChildAt(i);
			BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
			// Detaches the drawable before its bitmap is recycled, so the view never draws a
			// recycled bitmap.
			imageView.setImageDrawable(null);
			if (bd != null) {
				Bitmap b = bd.getBitmap();
				if (b != null)
					b.recycle();
				// Clears the callback so the drawable no longer holds on to the view.
				bd.setCallback(null);
			}
		}

	}

	/*
	 * 
	 * 初始化控件
	 */
	private void initView() {

		webImageView = (WebImageView) findViewById(R.id.app_logo);
		appRatingBar = (RatingBar) findViewById(R.id.rbRating);
		version = (TextView) findViewById(R.id.app_v);
		appSizeText = (TextView) findViewById(R.id.app_size);
		appLanguage = (TextView) findViewById(R.id.app_language);
		appchargeText = (TextView) findViewById(R.id.app_cost);
		typeTextView = (TextView) findViewById(R.id.app_type);
		downloadCountText = (TextView) findViewById(R.id.app_num);
		timeText = (TextView) findViewById(R.id.app_date);
		appInform = (TextView) findViewById(R.id.inform);
		// A click reports the app (see onClick); it is ignored until the details are in.
		appInform.setOnClickListener(this);

		mShortDescription = (TextView) findViewById(R.id.detail_soft_referral);
		mMoreButton = (TextView) findViewById(R.id.detail_soft_referral_connect);
		// Makes links in the description text clickable.
		mShortDescription.setMovementMethod(LinkMovementMethod.getInstance());
		mShortDescription.setDrawingCacheEnabled(true);
		mShortDescription.setHorizontalScrollBarEnabled(true);
		introduceTitleText = (TextView) findViewById(R.id.app_sorft_introduce_title);
		truncationImageTitle = (TextView) findViewById(R.id.app_truncation_image_title);

		imageGrouplayout = (LinearLayout) findViewById(R.id.iamge_group_layout);

		fourBtnsLayout = (LinearLayout) findViewById(R.id.fourBtnsLayout);
		fourBtnsLayout.setOnClickListener(this);
		for (int i = 0; i < fourID.length; i++) {
			ImageButton temp = (ImageButton) findViewById(fourID[i]);
			temp.setOnClickListener(this);
			// The tag is the tab index. btnClickHandler reads it, and the onClick guard lets
			// tagged views through even without details.
			temp.setTag(i);
			fourBtns.add(temp);
			if(isNetGame){
				temp.setImageResource(fourNetGame[i]);
			}else{
				temp.setImageResource(fourPics[i]);
			}
			
			// The first tab starts pressed. intro_down is also the first net game pressed icon, so
			// both sets agree.
			if (i == 0) {
				temp.setImageResource(R.drawable.intro_down);
			}
			// Each layout is kept at the same index as its button, so btnClickHandler can show one
			// layout and hide the other three.
			LinearLayout tmepLayout = (LinearLayout) findViewById(fourViewsID[i]);
			fourViewsLayout.add(tmepLayout);
		}
		// A net game's second and third tabs are its gifts and how to play, as their icons say.
		if(isNetGame){
			((TextView) findViewById(R.id.premission_word)).setText("礼包");
			((TextView) findViewById(R.id.pingce_word)).setText("玩法");
		}

		// Looks up the download bar views that setWidghtValue and refreshBtnState use, so it has
		// to run before either of them.
		initViewsByTheme();
	}

	private void setWidghtValue(ApplicationInfo applicationInfo) {

		// State is taken from the app info, then the buttons are drawn for it.
		state = applicationInfo.getState();
		refreshBtnState(state);
		DBDownloadDao dao = new DBDownloadDao(getApplicationContext());
		// Percent done as saved for this download URL. A value outside 0..100 skips the status bar
		// setup below.
		int progress = dao.getDownloadingProgressByUrl(applicationInfo
				.getAppDownloadUrl());
		if (progress >= 0 && progress <= 100) {
			// Paused: the status bar is shown with the resume icon and the yellow bar.
			if (state == DownloadStatus.PAUSED) {
				mActionBar.setVisibility(View.INVISIBLE);
				mDownloadStatusBar.setVisibility(View.VISIBLE);
				left_but.setImageResource(R.drawable.sw_start_n);
				left_word.setText(R.string.download_resume);
				right_but.setImageResource(R.drawable.sw_cancel_n);
				mDownloadProgress
						.setBackgroundResource(R.drawable.progress_yellow);
				mDownloadProgress.setProgress(100 - progress);// 进度条进度与实际进度相反
				mDownloadRemainSize.setText(String.valueOf(progress) + "%");
				leftImageView.setOnClickListener(this);
				rightImageView.setOnClickListener(this);
			} else if (state == DownloadStatus.DOWNLOADING) {
				mActionBar.setVisibility(View.INVISIBLE);
				mDownloadStatusBar.setVisibility(View.VISIBLE);
				left_but.setImageResource(R.drawable.sw_pause_n);
				left_word.setText(R.string.download_pause);
				right_but.setImageResource(R.drawable.sw_cancel_n);
				mDownloadProgress
						.setBackgroundResource(R.drawable.progress_green);
				mDownloadProgress.setProgress(100 - progress);// 进度条进度与实际进度相反
				mDownloadRemainSize.setText(String.valueOf(progress) + "%");
				leftImageView.setOnClickListener(this);
				rightImageView.setOnClickListener(this);
			}
		}

		// App type "1", "2" and "3" pick the game, software and net game titles; any other type
		// keeps the layout's titles.
		if ("1".equals(applicationInfo.getAppType())) {
			introduceTitleText.setText("游戏介绍:");
			truncationImageTitle.setText("游戏截图:");
		} else if ("2".equals(applicationInfo.getAppType())) {
			introduceTitleText.setText("软件介绍:");
			truncationImageTitle.setText("软件截图:");
		} else if ("3".equals(applicationInfo.getAppType())) {
			introduceTitleText.setText("网游介绍:");
			truncationImageTitle.setText("网游截图:");
		}

		String date = applicationInfo.getUpdatedTime();
		// Keeps only the text before the first space, such as a date without its time. Empty text
		// and text without a space are left as they are.
		if (!TextUtils.isEmpty(date) && date.contains(" ")) {
			date = date.substring(0, date.indexOf(" "));
		}

		// 设置星级,简介，logo
		appRatingBar.setRating(applicationInfo.getStarRating());
		mShortDescription.setText(applicationInfo.getAppDescribe());
		mMoreButton.setText(R.string.text_down_action);
		setIcon(webImageView, applicationInfo.getIconDownloadUrl());
		version.setText(applicationInfo.getVersionName());// 版本号
		appSizeText.setText(applicationInfo.getAppFileSizeStr());
		// 语言
		if (applicationInfo.getAppLanguage() != null) {
			appLanguage.setText(applicationInfo.getAppLanguage());
		} else {
			appLanguage.setText("中文");
		}
		// 付费模式
		if (applicationInfo.getFee() == 0) {
			appchargeText.setText("完全免费");
		} else {
			appchargeText.setText(applicationInfo.getFee() + "");
		}

		typeTextView.setText(applicationInfo.getCategoryName());
		downloadCountText.setText(applicationInfo.getAppAttention() + "");
		// Shows the update date cut above; a time without a space, or none, shows as it is.
		timeText.setText(date);

		// getTruncationImage() must not return null. An empty list hides the screenshot group.
		if (applicationInfo.getTruncationImage().size() > 0) {

			List<String> truncationImages = applicationInfo.getTruncationImage();
			LayoutInflater inflater = getLayoutInflater();
			LinearLayout galleryLayout = (LinearLayout) findViewById(R.id.galley_layout);
			ImageUtils imageUtils = new ImageUtils(getApplicationContext());
			int imageCount = truncationImages.size();
			// Clears earlier screenshots, because this method can run twice (once from the cache,
			// once from the load) and would otherwise add the images again.
			galleryLayout.removeAllViews();
			for (int i = 0; i < imageCount; i++) {
				String imageUrl = truncationImages.get(i);
				ImageView imageView = (ImageView) inflater.inflate(
						R.layout.gallery_item1, galleryLayout, false);
				// The tag is the screenshot's index, which ScreenShotClickListener passes on to
				// ImageActivity.
				imageView.setTag(i);
				imageView.setOnClickListener(mScreenShotClickListener);
				/* 使用ImageUtils工具来获取截图 */
				imageUtils.downloadDeatilScreenshot(getApplicationContext(),
						imageUrl, imageView);
				galleryLayout.addView(imageView);
			}
			imageGrouplayout.setVisibility(View.VISIBLE);
		} else {
			imageGrouplayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes both registrations made in onCreate.
		app.unRegisterRefreshListInterface(this);
		unregisterReceiver(receiver);
	}

	private void setIcon(ImageView iv, String url) {
		// Shows the default icon first; it stays unless a drawable is returned now or delivered
		// later.
		iv.setImageDrawable(getResources().getDrawable(
				R.drawable.market_appdefalut));
		final ImageView ivIcon = iv;
		// Returns a drawable at once when it is already held, otherwise null; later loads arrive
		// in the callback, which sets the icon by posting to a Handler.
		Drawable cacheDrawable = imageAsyncLoader.loadDrawable(this, url,
				new ImageAsyncLoader.ImageLoadCallback() {
					public void imageLoaded(final Drawable drawable) {
						if (ivIcon != null && drawable != null) {
							new Handler().post(new Runnable() {
								public void run() {
									ivIcon.setImageDrawable(drawable);
								}
							});
						}
					}
				});
		if (cacheDrawable == null) {
			iv.setImageDrawable(getResources().getDrawable(
					R.drawable.market_appdefalut));
		} else {
			iv.setImageDrawable(cacheDrawable);
		}
	}

	@Override
	public void onPostExecute(int state, Object result) {
		// Runs even for results that do not fill the screen.
		super.onPostExecute(state, result);
		Log.i(TAG, "onPostExecute()获得--回调结果" + result + ",state:" + state);
		ApplicationInfo applicationInfo = (ApplicationInfo) result;
		if (applicationInfo != null) {
			// Only a result replaces the screen's info, so a failed load keeps what the cache gave.
			this.applicationInfo = applicationInfo;
			// The loading dialog is closed only when it is still showing, since a cache hit in
			// onCreate may already have closed it.
			if (dialogLoading != null) {
				if (dialogLoading.isShowing()) {
					dialogLoading.dismiss();
				}
			}

			// Only the success state caches and fills the screen; any other state just keeps the
			// info for the click paths.
			if (state == LOADDATA_SUCCESS) {// 应用信息
				// 保存该条数据
				io.writeAppInforObject(applicationInfo,
						applicationInfo.getIconDownloadUrl());
				// 设置数据
				setWidghtValue(applicationInfo);
				Toast.makeText(this, "加载成功!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void openAndClose() {
	}

	public void onClick(View v) {
		// Without details (none cached, the load not in or failed) there is no app to report or
		// download; only the tab buttons, the views with a tag, still switch.
		if (applicationInfo == null && v.getTag() == null) {
			return;
		}
		switch (v.getId()) {

		case R.id.detail_soft_referral:
		case R.id.detail_soft_referral_connect: {
			openAndClose();
			break;
		}

		case R.id.inform:
			// The report call runs on a separate thread, off the UI thread, with this screen's app
			// type and id.
			new Thread(new Runnable() {
				public void run() {
					InterfaceFactory.getInstannce().getNetAppDetailsInterface()
							.informBadApp(AppDetailActivity.this, applicationInfo.getAppType(), applicationInfo.getAppId());
				}
			}).start();
			break;

		case R.id.downLoadButton:
		case R.id.uninstallButton:
			// Acts on the current state: -1 starts a download, downloaded installs, installed
			// launches the app, paused resumes and downloading pauses.
			doWithDonloadBtn(state);
			break;

		case R.id.right_but:
		case R.id.rightImageView: {
			// Keeps the state from before the pause below, so the dialog's second button knows
			// whether to resume.
			final int nowState = state;
			// Pauses while the dialog is up; this also sets state to PAUSED, even when the
			// download was already paused.
			doWithDonloadBtn(DownloadStatus.DOWNLOADING);

			final MessageDialog confirmDialog = new MessageDialog(
					AppDetailActivity.this);
			confirmDialog.setTitle(R.string.download_task_cancel);
			confirmDialog.setMessage(getString(R.string.confirmCancel) + "\""
					+ applicationInfo.getAppName() + "\"");
			confirmDialog.setBtn1ClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					try {
						Log.e(TAG, "??????????");
						// Puts the action bar back, cancels the download and resets state to -1,
						// so the next download click starts over.
						refreshBtnState(DEFALUT_STATE);
						doWithDonloadBtn(DownloadStatus.CANCEL);
						state = DEFALUT_STATE;
					} catch (Exception e) {
						Log.e(TAG, e.getMessage(), e);
					}
					confirmDialog.dismiss();

				}
			});
			confirmDialog.setBtn2ClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Declining resumes only a download that was running before the dialog opened;
					// a paused one stays paused.
					if (nowState == DownloadStatus.DOWNLOADING) {
						doWithDonloadBtn(DownloadStatus.PAUSED);
					}
					confirmDialog.dismiss();
				}

			});
			confirmDialog.show();
			break;
		}
		case R.id.left_but:
		case R.id.leftImageView: {
			Log.e(TAG, "state~~" + state);
			// Downloading pauses and shows the resume look, paused resumes and shows the pause
			// look; any other state does nothing.
			if (state == DownloadStatus.DOWNLOADING) {
				doWithDonloadBtn(state);
				refreshBtnState(DownloadStatus.PAUSED);

				break;
			} else if (state == DownloadStatus.PAUSED) {
				doWithDonloadBtn(state);
				refreshBtnState(DownloadStatus.DOWNLOADING);

			}
			break;
		}
		default: {
			Log.e(TAG, "");
			// The tab buttons reach this branch; btnClickHandler ignores views without a tag.
			btnClickHandler(v);
			break;
		}
		}

	}

	private void btnClickHandler(View v) {
		if(v.getTag()==null){
			return;
		}
		// The tag is the tab index 0..3 set in initView.
		int iTag = (Integer) v.getTag();
		// The clicked tab gets its pressed icon and visible layout; each other tab gets its normal
		// icon and a hidden layout.
		for (int i = 0; i < 4; i++) {
			if (iTag != i) {
				if(isNetGame){
					fourBtns.get(i).setImageResource(fourNetGame[i]);
				}else{
					fourBtns.get(i).setImageResource(fourPics[i]);
				}
				
				fourViewsLayout.get(i).setVisibility(View.GONE);
			} else {
				if(isNetGame){
					fourBtns.get(i).setImageResource(fourNetGameDown[i]);
				}else{
					fourBtns.get(i).setImageResource(fourDownPics[i]);
				}
				
				fourViewsLayout.get(i).setVisibility(View.VISIBLE);
			}
		}
		// The tabs' texts come from the details, so without them the tabs stay empty.
		if (applicationInfo == null) {
			return;
		}
		// The intro tab sets the description again.
		if (iTag == 0) {
			mShortDescription.setText(applicationInfo.getAppDescribe());
			mMoreButton.setText(R.string.text_down_action);
			mShortDescription.findFocus();
			return;
		}
		if (iTag == 1) {
			TextView tv = (TextView) fourViewsLayout.get(1).findViewById(
					R.id.detail_soft_referral);
			tv.findFocus();
			// Each permission found in Permission's map adds its text and a line break;
			// permissions not in the map are skipped.
			List<String> premission = applicationInfo.getPermissionList();
			Permission mPermission = Permission.getInstane();
			String permissionText = "";
			for (int i = 0; i < premission.size(); i++) {
				if (mPermission.permissionHashMap
						.containsKey(premission.get(i))) {
					permissionText = permissionText
							+ mPermission.permissionHashMap.get(premission
									.get(i));
					permissionText = permissionText + "\n";
				}
			}
			tv.setText(permissionText);
			// A net game's second tab is its gift tab, so it shows no-data text in place of
			// permissions.
			if(isNetGame){
				tv.setText("暂无数据");
			}
			return;
		}
		// The third tab always shows no-data text; the fourth tab sets no text here.
		if (iTag == 2) {
			TextView pingceTextView = (TextView) fourViewsLayout.get(2)
					.findViewById(R.id.pcTextView);
			pingceTextView.setText("暂无数据");
		}
	}

	private void initDownloadStatusBar() {
		// Shows the status bar with the pause and cancel icons and the gray bar before any
		// progress comes in.
		mActionBar.setVisibility(View.INVISIBLE);
		leftImageView.setOnClickListener(this);
		rightImageView.setOnClickListener(this);
		right_but.setImageResource(R.drawable.sw_cancel_n);
		left_but.setImageResource(R.drawable.sw_pause_n);
		left_word.setText(R.string.download_pause);
		mDownloadStatusBar.setVisibility(View.VISIBLE);
		mDownloadProgress.setBackgroundResource(R.drawable.progress_gray);
	}

	/**
	 * 刷新数据
	 */
	public void refresh() {
		Log.e(TAG, "refresh()~~~state:" + state);
		if (applicationInfo != null) {
			// Looks up the download record by the app's unique id; an app that is not in the map
			// changes nothing.
			downaBean = app.getDownLoadAppMap().get(
					applicationInfo.getUniqueId());
			if (downaBean == null) {
				return;
			}
			// Stores the downloaded file's path, which the install step reads from the info.
			applicationInfo.setFilePath(downaBean.getLocalPath());
			state = downaBean.getStatus();
			Message msg = new Message();
			msg.what = state;
			// This message carries no data, so the handler only redraws the buttons for the new
			// state.
			handler.sendMessage(msg);
		}
	}

	/**
	 * 刷新显示按钮
	 * 
	 * @param state
	 */
	private void refreshBtnState(int state) {

		switch (state) {
		// No download: hides the status bar and shows the action bar with its click.
		case DEFALUT_STATE:
			/* 隐藏下载进度条,初始状态恢复 */
			mDownloadStatusBar.setVisibility(View.INVISIBLE);
			mActionBar.setVisibility(View.VISIBLE);
			downloadBar.setOnClickListener(this);
			break;
		// Downloaded: the action bar turns into an install button.
		case DownloadStatus.DOWNLOADED:
			/* 首先隐藏下载进度条 */
			mDownloadStatusBar.setVisibility(View.INVISIBLE);

			mActionBar.setVisibility(View.VISIBLE);
			imgDownload.setImageResource(R.drawable.icon_install);
			txtDownload.setText(R.string.pressInstall_text);
			downloadBar.setOnClickListener(this);

			break;
		// Error and update states leave the views unchanged.
		case DownloadStatus.ERROR:
		case DownloadStatus.UPDATEAPP:
			break;
		// Only the left button and the bar's colour change; visibility stays as it was.
		case DownloadStatus.PAUSED:
			left_but.setImageResource(R.drawable.sw_start_n);
			left_word.setText(R.string.download_resume);
			mDownloadProgress.setBackgroundResource(R.drawable.progress_yellow);
			break;
		case DownloadStatus.DOWNLOADING:
			DBDownloadDao dao = new DBDownloadDao(getApplicationContext());
			if (applicationInfo != null) {
				int progress = dao.getDownloadingProgressByUrl(applicationInfo
						.getAppDownloadUrl());
				// Only a saved progress of exactly 0 is drawn here, as a full reversed bar showing
				// "0%"; other values wait for the broadcast.
				if (progress == 0) {
					mDownloadProgress.setProgress(100 - progress);// 进度条进度与实际进度相反
					mDownloadRemainSize.setText(String.valueOf(progress) + "%");
				}
			}

			left_but.setImageResource(R.drawable.sw_pause_n);
			left_word.setText(R.string.download_pause);
			mDownloadProgress
					.setBackgroundResource(R.drawable.progress_green);
			break;
		// Installed: the download button is swapped for the uninstall button, whose click also
		// runs doWithDonloadBtn(state).
		case DownloadStatus.INSTALLED:
			mDownloadStatusBar.setVisibility(View.INVISIBLE);
			LinearLayout downLoadButton = (LinearLayout) findViewById(R.id.downLoadButton);
			downLoadButton.setVisibility(View.INVISIBLE);
			LinearLayout uninstallButton = (LinearLayout) findViewById(R.id.uninstallButton);
			uninstallButton.setVisibility(View.VISIBLE);
			uninstallButton.setBackgroundResource(R.drawable.button_bg_selector);
			uninstallButton.setOnClickListener(this);
			break;
		// Any state not listed, including the 0 sent for a finished download, hides the status bar
		// like the no-download case.
		default:
			/* 隐藏下载进度条,状态恢复 */
			mDownloadStatusBar.setVisibility(View.INVISIBLE);
			mActionBar.setVisibility(View.VISIBLE);
			downloadBar.setOnClickListener(this);
			break;
		}
	}

	/**
	 * 和"下载"按钮绑定事件处理根据应用状态进行不同的处理：
	 * 
	 * @param state
	 */
	private void doWithDonloadBtn(int state) {
		Log.e(TAG, "doWithDonloadBtn()~~");
		// Any exception from the steps below is logged and not thrown, and state keeps the value
		// it had before that step.
		try {
			switch (state) {

			case DEFALUT_STATE:
				/* 首先下载文件 */
				download();
				break;
			case DownloadStatus.DOWNLOADED:
				AppPackageUtils.installApp(AppDetailActivity.this,
						applicationInfo.getFilePath());
				// Once the install has started, the next click on the button launches the app.
				this.state = DownloadStatus.INSTALLED;
				break;
			case DownloadStatus.ERROR:
				Log.e(TAG, "doWithDonloadBtn()~~error`");
				break;
			case DownloadStatus.PAUSED:
				/* 恢复下载 */
				downloadFacade.resume(applicationInfo.getAppDownloadUrl(),
						applicationInfo.getAppPackageName());
				this.state = DownloadStatus.DOWNLOADING;
				break;
			case DownloadStatus.DOWNLOADING:
				/* 暂停下载 */
				downloadFacade.pause(applicationInfo.getAppDownloadUrl(),
						applicationInfo.getAppPackageName());
				this.state = DownloadStatus.PAUSED;

				break;
			case DownloadStatus.INSTALLED:

				PackageManager pm = getPackageManager();
				Intent lanchIntent = pm
						.getLaunchIntentForPackage(applicationInfo
								.getAppPackageName());
				startActivity(lanchIntent);

				break;
			// An update downloads again and marks the state as downloading.
			case DownloadStatus.UPDATEAPP:
				download();
				this.state = DownloadStatus.DOWNLOADING;
				break;
			// Cancel leaves state unchanged; the caller resets it to -1.
			case DownloadStatus.CANCEL:
				/* 取消下载 */
				downloadFacade.cancel(applicationInfo.getAppDownloadUrl(),
						applicationInfo.getAppPackageName());
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 下载
	 * 
	 * @throws Exception
	 */
	private void download() throws Exception {
		// Shows the status bar first, so the screen changes before any progress arrives.
		initDownloadStatusBar();
		// Saved under the unique id, as the list rows do, for the manager's 查看详情.
		io.writeAppInforObject(applicationInfo, applicationInfo.getUniqueId());
		// Queues the download by unique id with its URL, name, package, version code, size and
		// icon URL; the seventh argument is always null.
		downloadFacade.add(applicationInfo.getUniqueId(),
				applicationInfo.getAppDownloadUrl(),
				applicationInfo.getAppName(),
				applicationInfo.getAppPackageName(),
				applicationInfo.getVersionCode(),
				applicationInfo.getAppFileSize(), null,applicationInfo.getIconDownloadUrl());
		// A long toast names the app whose download has started.
		Toast.makeText(AppDetailActivity.this, applicationInfo.getAppName()+"开始APK下载!", Toast.LENGTH_LONG).show();

	}

	private void initViewsByTheme() {
		mActionBar = (LinearLayout) findViewById(R.id.action_bar);
		downloadBar = (LinearLayout) findViewById(R.id.downLoadButton);
		// Every click on the download button goes to onClick and then to doWithDonloadBtn(state).
		downloadBar.setOnClickListener(this);
		mDownloadProgress = (MyProgressBar) findViewById(R.id.ProgressBar);
		mDownloadStatusBar = (RelativeLayout) findViewById(R.id.download_status_bar);
		mDownloadRemainSize = (TextView) findViewById(R.id.ProgressTextView);

		mDownloadProgress.setProgress(100);// 进度条进度与实际进度相反
		// Reassigns the text view found inside the status bar, which is the one the handler
		// updates.
		mDownloadRemainSize = (TextView) mDownloadStatusBar
				.findViewById(R.id.ProgressTextView);
		rightImageView = (LinearLayout) findViewById(R.id.rightImageView);
		leftImageView = (LinearLayout) findViewById(R.id.leftImageView);
		left_but = (ImageView) findViewById(R.id.left_but);
		left_word = (TextView) findViewById(R.id.left_word);
		left_but.setOnClickListener(this);
		right_but = (ImageView) findViewById(R.id.right_but);
		right_but.setOnClickListener(this);
		imgDownload = (ImageView) findViewById(R.id.imgDownload);
		txtDownload = (TextView) findViewById(R.id.txtDownload);
	}

	/**
	 * Turns download broadcasts into handler messages. msg.what is the screen's state only for
	 * progress 0..99, so a late report does not undo a pause. Otherwise it stays 0, which
	 * refreshBtnState treats like the reset state, so 100% restores the action bar.
	 */
	public class MyBorderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "onReceive()~~");
			// A null intent sends nothing. A missing bundle still sends progress 0 and a null
			// appId, which only redraws the buttons.
			if (intent == null) {
				return;
			}
			Bundle bundle = intent.getExtras();
			Message msg = new Message();
			Intent i = new Intent(context, DownloadService.class);
			i.putExtras(intent);
			int progress = 0;
			String appId = null;
			if (bundle != null) {
				progress = bundle.getInt("progress");

				Log.d(TAG, "progress:" + progress);
				appId = bundle.getString("appId");
				if (progress < 100 && progress >= 0) {
					msg.what = state;
				}
			}

			Bundle datab = new Bundle();
			datab.putInt("progress", progress);// 传进度过去
			// The handler compares this id with the screen's own, so another app's broadcast does
			// not move this bar.
			datab.putString("appId", appId);// 传appId , 作校验
			msg.setData(datab);
			Log.v(TAG, "onReceive()~~" + msg.what);
			handler.sendMessage(msg);
		}
	}

	/**
	 * 应用截图点击事件
	 * 
	 */
	public class ScreenShotClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(getApplicationContext(),
					ImageActivity.class);
			// The tag is the screenshot's index. The whole URL list and that index go to
			// ImageActivity; the cast expects the list to be an ArrayList.
			Integer screenshotId = (Integer) view.getTag();
			intent.putStringArrayListExtra("imageUrl",
					(ArrayList<String>) applicationInfo.getTruncationImage());
			intent.putExtra("extra.screenshot.id", screenshotId);
			startActivity(intent);
		}
	};

}
