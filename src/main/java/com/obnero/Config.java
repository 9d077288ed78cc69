/*
 * Constants shared across the app: the preference file and key names, the channel number, server
 * endpoint URLs built by appending a path to HOST, the display names of game and app categories,
 * and two groups of integer codes for tab and channel types. Several URLs end in an open query
 * parameter such as "type=", "soft_type=", "id=", "gid=" or "kw=", so callers must append the
 * value before sending the request. Every value is a compile-time constant, since the URLs are
 * concatenations of constant strings.
 */
package com.obnero;

/**
 * 全局配置
 * 
 */
public class Config {

	/**
	 * 通用url参数
	 */
	public static final String URL = "item-url";

	/**
	 * SharedPreferences
	 */
	public static final String FILE_NAME = "settingConfig";
	// 储存应用信息  存储的是哪些应用已经安装了  用json格式串 <packagename,uniqueid> 应用启动的时候更新
	public static final String APPINFO = "appinfomation";
	/**
	 * Key string in the same preference set as FILE_NAME and APPINFO; the stored value is the gift
	 * coin count that the trailing comment describes.
	 */
	public static final String giftBeanNumXml = "NumStore1Xml";  //礼包的礼币数

	/**
	 * 渠道号
	 */
	public static final String CHANNEL_NUMBER = "10000";

	/**
	 * 手机服务器服务地址
	 */
	public static final String HOST = "http://c.market.example";

	/**
	 * 接口名称
	 */
	//APP详情url
	public static final String APP_DETAILS_URL = HOST + "/";
	//APP详情图片url
	public static final String APP_DETAILS_IMAGE_URL = HOST
			+ "/index.php?act=pic";
	//app详情评论请求url
	public static final String APP_DETAILS_COMMENT_URL = HOST
			+ "/index.php?act=comment";
	//app 软件应用的相关信息
	public static final String APP_SOFTUPDATE_URL = HOST
			+ "/index.php?act=vcode";
	//app 更新
	public static final String APP_UPDATE_URL = HOST + "/index.php?act=update";
	// 首页列表
	public static final String HOME_LIST_URL = HOST + "/?act=adtop";
	// 首页专题
	public static final String HOME_SPECIAL_URL = HOST + "/index.php?act=spec";
	// 周下载排行
	public static final String HOME_WEEK_URL = HOST + "/index.php?act=rank";
	/**
	 * Standalone-game list; GAME_SORT_LISTDATA_URL below calls the same action with an open type=
	 * parameter to list a single category.
	 */
	public static final String GAME_CHANNEL_URL = HOST + "/game.php?act=list";
	/**
	 * Online-game list, served by netgame.php rather than game.php, in the same way as
	 * CLASSIFY_NETGAME_URL.
	 */
	public static final String NETGAME_CHANNEL_URL = HOST
			+ "/netgame.php?act=list";
	// 游戏分类
	public static final String CLASSIFY_STANDALONE_URL = HOST
			+ "/game.php?act=cate";
	// 网游分类
	public static final String CLASSIFY_NETGAME_URL = HOST
			+ "/netgame.php?act=cate";
	//应用
	public static final String SOFT_CHANNEL_URL = HOST + "/soft.php?act=list";
	/**
	 * App category list; the apps of one category come from SOFT_SORT_LISTDATA_URL with the
	 * category value appended after type=.
	 */
	public static final String SOFT_SORT_URL = HOST + "/soft.php?act=cate";
	// 应用需求
	public static final String softNeedUrl = HOST + "/soft.php?act=need";
	// 搜索地址
	public static final String SEARCH_URL = HOST
			+ "/index.php?act=search&kw=";

	// 排行
	public static final String RANKING_URL = HOST + "/index.php?act=ranklist";
	/**
	 * Day ranking: the rank action with type=1, whereas HOME_WEEK_URL calls the same action with
	 * no type parameter.
	 */
	public static final String RANKING_DAY_URL = HOST
			+ "/index.php?act=rank&type=1";
	/**
	 * Month ranking: the same rank action with type=2.
	 */
	public static final String RANKING_MONTH_URL = HOST
			+ "/index.php?act=rank&type=2";

	// 相册频道
	public static final String ABLUM_CHANNEL_URL = HOST
			+ "/index.php?act=tags&type=";
	// 开服广告
	public static final String newServiceADUrl = HOST
			+ "/netgame.php?act=timetable_ad";
	/**
	 * Ends with an open soft_type= parameter, so the caller appends the software type of the item
	 * before requesting recommendations.
	 */
	public static final String DETAIL_RECOMMEND_URL = HOST
			+ "/index.php?act=recommend&soft_type=";
	// 礼包列表
	public static final String giftViewDataUrl = HOST + "/netgame.php?act=activity_list";
	// 意见反馈
	public static final String COMMENT_SUGGESTION_URL = HOST
			+ "/index.php?act=bug&";
	// 提交评论
	public static final String COMMENT_APP_URL = HOST
			+ "/index.php?act=savecomment";
	/**
	 * Uses the same comment action as APP_DETAILS_COMMENT_URL but ends with id=, so the caller
	 * appends the item id.
	 */
	public static final String commentUpload = HOST
			+ "/index.php?act=comment&id=";

	/**
	 * Differs from SEARCH_KW_URL only by the underscore in the action name (search_index against
	 * searchindex), so the two constants must not be swapped.
	 */
	public static final String CHANAGE_KEY_URL =HOST
			+ "/index.php?act=search_index";//热搜词获取地址
	public static final String SEARCH_KW_URL =HOST
			+ "/index.php?act=searchindex";

	// 游戏举报
	public static final String gameInformUrl = "http://android.market.example/soft.php?act=report&gid=";
	// 应用举报
	public static final String softInformUrl = "http://android.market.example/soft.php?act=report&gid=";

	/** 软件内容的分类型的接口地址 */
	// 软件分类
	public static final String SOFT_SORT_LISTDATA_URL = HOST
			+ "/soft.php?act=list&type=";
	// 游戏分类列表
	public static final String GAME_SORT_LISTDATA_URL = HOST
			+ "/game.php?act=list&type=";
	// 游戏分类
	public static final String GAME_SORT_URL = HOST + "/game.php?act=cate";

	/**
	 * Ten game type labels, indexed from 0 in the order shown; a lookup by position must stay
	 * within 0 to 9.
	 */
	public static final String[] gameType = { "角色类", "动作类", "体育类", "射击类",
			"策略类", "休闲类", "益智类", "棋牌类", "冒险类", "其他类" }; // 游戏类型
	/**
	 * Eleven software type labels, indexed from 0 in the order shown; a lookup by position must
	 * stay within 0 to 10.
	 */
	public static final String[] softType = { "安全杀毒", "聊天工具", "网络通信",
			"系统管理", "生活娱乐", "阅读教育", "金融理财", "媒体播放", "办公学习", "主题美化", "拍照摄影" }; // 软件类型

	/**
	 * 标题栏设置
	 */
	public static final class TAB_TYPE {
		/**
		 * Every code in this class is distinct, so any of them can serve as a switch label. The
		 * home tab and the top-level tabs sit at 0 or below, and the content tabs are positive,
		 * from 1 to 26.
		 */
		public static final int TAB_HOME = 0;
		public static final int TAB_HOME_NEW_SERVICE = -10;
		public static final int TAB_ITEM = -1;
		public static final int TAB_REC = -2;
		public static final int TAB_TAG = -3;
		public static final int TAB_BRANKING = -4;
		public static final int TAB_MY_ZONE = -5;

		public static final int BOX = -7; // 盒子
		public static final int ACCOUNTS = -8; // 账号
		public static final int GIFT = -9; // 礼包

		public static final int TAB_BNEW = 1;
		public static final int TAB_BCHINESE = 2;
		public static final int TAB_BCLASSIFY = 3;
		public static final int TAB_BHOT = 4; // 热门

		// 游戏分类
		public static final int TAB_CS = 5; // 单机
		public static final int TAB_CSA = 6;
		public static final int TAB_CNG = 10; // 网游

		// 游戏清单
		public static final int TAB_DOWNLOWD = 8; // 下载
		public static final int TAB_UNINSTALL = 9; // 未安装
		public static final int TAB_STANDALONE = 13; // 单机
		public static final int TAB_NETGAME = 14; // 网游
		public static final int TAB_SOFT = 15; // 应用

		public static final int TAB_DA = 25; // 相册
		public static final int TAB_DD = 23; // 相册详情
		public static final int TAB_DE = 24; // 标签详情

		public static final int TAB_CHOICE = 16; // 精心挑选
		public static final int TAB_DEVEL = 17; // 开发者

		public static final int TAB_DI = 26; // app详情

		public static final int TAB_RS = 21; // 单机的排行
		public static final int TAB_RSA = 20;
		public static final int TAB_RNG = 22; // 网游的排行
		/**
		 * The name differs by one letter from TAB_DOWNLOWD, which holds 8; the two are separate
		 * codes.
		 */
		public static final int TAB_DOWNLOAD = 18;// 下载
		public static final int TAB_INSTANED = 19; // 已安装
	}

	/**
	 * 渠道类型
	 */
	public static final String KEY_TAB_TYPE = "key_tab_type";
	/**
	 * The two key names differ in case and wording, so the exact string has to match wherever a
	 * value is stored and read back.
	 */
	public static final String KEY_CHANNEL_TYPE = "KEY_CHANNEL_TYPE";
	/**
	 * Channel codes range from -1 (ALBUM) to 9 (DETAILS).
	 */
	public static final class CHANNEL_TYPE {
		public static final int HOME = 0; // 首页
		public static final int CLASSIFY = 1;
		public static final int RANKING = 2; // 排行榜
		public static final int MY_ZONE = 2;
		public static final int GIFT = 3;
		public static final int MANAGE = 4;
		public static final int STANDALONE = 5;
		public static final int NETGAME = 6;
		public static final int SOFT = 7;
		public static final int ITEM = 8;
		public static final int DETAILS = 9;
		public static final int ALBUM = -1;
	}
}
