/*
 * Carries one app's listing data as a serializable bean: plain fields with getters and setters, no
 * checks and no derived values, so each setter stores exactly what it is given. The paged adapter
 * reads the id, name, size text, rating, category id, language and icon URL to draw a row, and an
 * entry with a special id serves as a page header. The view and drawable fields are transient, so
 * a deserialized copy has them null. The nested Key class names string keys for locally stored
 * data.
 */
package com.obnero.bean;

import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.obnero.util.AppPackageUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApplicationInfo implements Serializable {


	private static final long serialVersionUID = 1L;
	private String dappDetailsUrl;
	private String appDescribe;
	private String appId;
	private String appName;
	private String appDownloadUrl;
	private String iconDownloadUrl;
	private String appProviderId;
	private String appProviderName;
	/**
	 * Defaults to "1" in a new instance, while the other scalar fields start at null, zero or
	 * false until they are set.
	 */
	private String appType = "1";// 0:java游戏;1:应用;2:nativie游戏;3:H5游戏;4:hybrid游戏
	private String clientProductLine;// 0:android手机;1:wap手机;2:C网手机;3:android平板
	/**
	 * Nothing here composes this id; setUniqueId stores any string, and UNIQUE_ID_SPERATOR below
	 * is the separator the comment names, so appId "12" with product line "0" would read "12*-*0".
	 */
	private String uniqueId;// 软件专用 (appId+'*-*'+clientProductLine)
	private long downloadCount;// 下载次数
	/**
	 * The adapter passes this unchanged to a RatingBar; nothing here clamps it to 0 to 5.
	 */
	private float starRating;// 星星数：0~5
	private String currency;// 货币单位
	/**
	 * The byte count is kept apart from appFileSizeStr; the adapter shows only the string.
	 */
	private long appFileSize;// 软件大小:字节数
	private int versionCode;
	private String versionName;
	private String appPackageName;
	
	private int appIcon;//资源图标
	private int fee;// 软件计费方式:0免费，1计时计费，2计次计费，3包月计费，4包周计费，5包日计费
	/**
	 * Holds a TextView, so an instance that keeps a view reference also keeps that view's Context;
	 * transient, so it is left out when the instance is serialized.
	 */
	private transient TextView btnText;// 收费方式：“免费”、“收费”

	private String categoryId;
	private String summary;
	private String categoryName;
	private String updatedTime;// 发布时间
	private String appFileSizeStr;
	private int state;
	private int downPosition;
	private AppPackageUtils.Operation operationAbled;
	
	private String appAttention;// 注意事项
	private String appLanguage;// 游戏语言
	/**
	 * Transient like btnText: a deserialized copy returns null from getBitmapDrawable until it is
	 * set again.
	 */
	private transient BitmapDrawable bitmapDrawable;
	private String filePath;// 游戏本地安装路径，是否安装，都有路径

	private String typeName;

	/** 是否等待下载 */
	public boolean isPendingDownload;

	/**
	 * 本地数据
	 * 
	 */
	public static class Key {
		/**
		 * These constants are string keys for one app's local record; the class holds no data
		 * itself.
		 */
		public final static String APP_ENTERED = "entered";// 是否已录入库，"0"未录入库，"1"录入库
		public final static String APP_PATH = "path";// 游戏本地安装路径，是否安装，都有路径
		public final static String APP_ID = "id";
		public final static String APP_NAME = "name";
		public final static String APP_TYPE = "type";
		/** 0:未知1:动作2:赛车3:格斗4:射击5:体育6:竞速7:SLG战略游戏8：角色扮演9：休闲10：益智11：网游 */
		public final static String APP_CID = "cid";
		public final static String APP_LOGO = "logo";
		public final static String APP_PACKAGE = "package";

		/** down:已下载apk文件的完整路径(含文件名) language:游戏语言 */
		public final static String APP_DOWN = "down";
		/** size:安装包尺寸(MB) */
		public final static String APP_SIZE = "size";
		public final static String APP_VNAME = "vname";
		public final static String APP_VCODE = "vcode";
		public final static String APP_LEVEL = "level";
		public final static String APP_SOFT_TYPE = "soft_type";
	}

	/**
	 * Returns the constant declared just below; as a compile-time constant it is set before any
	 * call, so the order of declaration does not matter.
	 */
	public static String getUniqueIdSperator() {
		return UNIQUE_ID_SPERATOR;
	}

	public static final String UNIQUE_ID_SPERATOR = "*-*";
	
	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}


	/**
	 * The adapter compares this with its header marker, so an entry whose id equals that marker is
	 * drawn as a page header.
	 */
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppDescribe() {
		return appDescribe;
	}

	public void setAppDescribe(String appDescribe) {
		this.appDescribe = appDescribe;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getClientProductLine() {
		return clientProductLine;
	}

	public void setClientProductLine(String clientProductLine) {
		this.clientProductLine = clientProductLine;
	}

	public String getAppDownloadUrl() {
		return appDownloadUrl;
	}

	public void setAppDownloadUrl(String appDownloadUrl) {
		this.appDownloadUrl = appDownloadUrl;
	}

	public String getAppProviderId() {
		return appProviderId;
	}

	public void setAppProviderId(String appProviderId) {
		this.appProviderId = appProviderId;
	}

	public String getAppProviderName() {
		return appProviderName;
	}

	public void setAppProviderName(String appProviderName) {
		this.appProviderName = appProviderName;
	}

	/**
	 * The adapter uses this both as the image view's tag and as the URL to load, and it matches
	 * the two when the load completes.
	 */
	public String getIconDownloadUrl() {
		return iconDownloadUrl;
	}

	public void setIconDownloadUrl(String iconDownloadUrl) {
		this.iconDownloadUrl = iconDownloadUrl;
	}

	public int getFee() {
		return fee;
	}

	public void setFee(int fee) {
		this.fee = fee;
	}

	public float getStarRating() {
		return starRating;
	}

	public void setStarRating(float starRating) {
		this.starRating = starRating;
	}

	public long getDownloadCount() {
		return downloadCount;
	}

	public void setDownloadCount(long downloadCount) {
		this.downloadCount = downloadCount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public long getAppFileSize() {
		return appFileSize;
	}

	public void setAppFileSize(long appFileSize) {
		this.appFileSize = appFileSize;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getAppPackageName() {
		return appPackageName;
	}

	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}

	/**
	 * The adapter shows this id, not categoryName, as the first part of the info line, and uses a
	 * placeholder when it is null.
	 */
	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getUpdatedTime() {
		return updatedTime;
	}

	public void setUpdatedTime(String updatedTime) {
		this.updatedTime = updatedTime;
	}

	/**
	 * Read by the adapter for the info line: an all-digit value is taken as bytes and converted,
	 * and "0" or null shows as blank.
	 */
	public String getAppFileSizeStr() {
		return appFileSizeStr;
	}

	public void setAppFileSizeStr(String appFileSizeStr) {
		this.appFileSizeStr = appFileSizeStr;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}


	public int getDownPosition() {
		return downPosition;
	}

	public void setDownPosition(int downPosition) {
		this.downPosition = downPosition;
	}

	public AppPackageUtils.Operation getOperationAbled() {
		return operationAbled;
	}

	public void setOperationAbled(AppPackageUtils.Operation operationAbled) {
		this.operationAbled = operationAbled;
	}

	public BitmapDrawable getBitmapDrawable() {
		return bitmapDrawable;
	}

	public void setBitmapDrawable(BitmapDrawable bitmapDrawable) {
		this.bitmapDrawable = bitmapDrawable;
	}

	public TextView getBtnText() {
		return btnText;
	}

	public void setBtnText(TextView btnText) {
		this.btnText = btnText;
	}

	public boolean isPendingDownload() {
		return isPendingDownload;
	}

	public void setPendingDownload(boolean isPendingDownload) {
		this.isPendingDownload = isPendingDownload;
	}

	public int getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(int appIcon) {
		this.appIcon = appIcon;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getAppAttention() {
		return appAttention;
	}

	public void setAppAttention(String appAttention) {
		this.appAttention = appAttention;
	}

	/**
	 * When this is null, the adapter puts two spaces in the info line instead.
	 */
	public String getAppLanguage() {
		return appLanguage;
	}

	public void setAppLanguage(String appLanguage) {
		this.appLanguage = appLanguage;
	}

	public String getDappDetailsUrl() {
		return dappDetailsUrl;
	}

	public void setDappDetailsUrl(String dappDetailsUrl) {
		this.dappDetailsUrl = dappDetailsUrl;
	}

	/**
	 * Starts as an empty list, so the getter returns non-null until a setter passes null; setters
	 * keep the caller's list itself, so later changes to it show here.
	 */
	private List<String> permissionList = new ArrayList<String>();

	public List<String> getPermissionList() {
		return permissionList;
	}

	public void setPermissionList(List<String> permissionList) {
		this.permissionList = permissionList;
	}

	private List<String> truncationImage = new ArrayList<String>();// 截图地址
	
	public List<String> getTruncationImage() {
		return truncationImage;
	}

	public void setTruncationImage(List<String> truncationImage) {
		this.truncationImage = truncationImage;
	}

	private List<String> from = new ArrayList<String>();
	
	public List<String> getFrom() {
		return from;
	}

	public void setFrom(List<String> from) {
		this.from = from;
	}

	/**
	 * Follows the same empty-start rule as the other lists; its entries are DataPacket beans.
	 */
	private List<DataPacket> dataPacketList = new ArrayList<DataPacket>();

	public List<DataPacket> getDataPacketList() {
		return dataPacketList;
	}

	public void setDataPacketList(List<DataPacket> dataPacketList) {
		this.dataPacketList = dataPacketList;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

}
