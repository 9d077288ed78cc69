/*
 * Converts JSON text from the app-store server into the app's bean types. It produces gift,
 * category and ranking items, ApplicationInfo records, comments with nested replies, search
 * keywords and paged AppContainer results. Each parser takes a raw response string, checks it with
 * isNotEmpty or a null or length test, and builds objects with org.json. On failure it prints or
 * logs the error and returns an empty collection, null or a partly filled result, depending on the
 * method. The private helpers toAppObject, toCommentObject and jsonArray each map one JSON object
 * to one bean, so several parsers fill records the same way. Many ApplicationInfo results get a
 * unique id that joins package name and version code with "*-*".
 */
package com.obnero.parseUtil;

import android.util.Log;

import com.obnero.bean.AppContainer;
import com.obnero.bean.ApplicationInfo;
import com.obnero.bean.CRDataItems;
import com.obnero.bean.Comment;
import com.obnero.bean.DataPacket;
import com.obnero.bean.GiftBeans;
import com.obnero.bean.SearchKw;
import com.obnero.util.AppPackageUtils;
import com.obnero.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and no field other than the tag constant is kept, so calls share no state
 * and can be made in any order.
 */
public class JsonUtil {
	private static final String TAG = "JsonUtil";
	//礼包
	public static List<GiftBeans> parseGiftView(String result){
		// The response must be a top-level JSON array. A null result yields an empty list. A parse
		// failure keeps the items added before the bad element. A missing or null key leaves that
		// bean field unset.
		List<GiftBeans> mList = new ArrayList<GiftBeans>();
		try {
			if(result!=null){
				JSONArray jsonArray = new JSONArray(result);
				for(int i = 0; i<jsonArray.length();i++){
					GiftBeans item = new GiftBeans();
					JSONObject giftJson = jsonArray.getJSONObject(i);
					if(!giftJson.isNull("name")){
						item.setName(giftJson.getString("name"));
					}
					if(!giftJson.isNull("gamename")){
						item.setGamename(giftJson.getString("gamename"));
					}
					if(!giftJson.isNull("pic")){
						item.setPicUrl(giftJson.getString("pic"));
					}
					if(!giftJson.isNull("path")){
						item.setPathUrl(giftJson.getString("path"));
					}
					if(!giftJson.isNull("intro")){
						item.setIntro(giftJson.getString("intro"));
					}
					mList.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mList;
	}
	/**
	 * Describe: 处理分类Json
	 * @param result
	 * @return
	 * @throws JSONException 
	 */
	public static List<CRDataItems> parseArrayResult(String result) throws JSONException{
		// The list stays null for null or empty input, so callers get null rather than an empty
		// list. A JSON failure returns the items parsed so far.
		List<CRDataItems> container = null;
		if(isNotEmpty(result)){
			try {
				container = new ArrayList<CRDataItems>();
				JSONObject jsonObject = new JSONObject(result);
				// The object is read as a map keyed "1", "2", … up to its key count; for example,
				// three keys means reading "1", "2" and "3". If a key in that range is absent,
				// getJSONObject throws and the remaining entries are dropped.
				for(int i =0;i<jsonObject.length();i++){
					CRDataItems item = new CRDataItems();
					JSONObject itemJson = jsonObject.getJSONObject(i+1+"");
					if(!itemJson.isNull("ico")){
						item.setIconUrl(itemJson.getString("ico"));
					}
					if(!itemJson.isNull("cate_name")){
						item.setName(itemJson.getString("cate_name"));
					}
					if(!itemJson.isNull("count")){
						item.setCount(itemJson.getString("count"));
					}
					if(!itemJson.isNull("url")){
						item.setItemListUrl(itemJson.getString("url"));
					}
					container.add(item);}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return container;
	}
	
	/**
	 * Describe:处理排行二维数组
	 * @param result
	 * @return
	 * @throws JSONException 
	 */
	public static List<List<CRDataItems>> parseRankingArray(String result) throws JSONException{
		// A null result throws NullPointerException at the length test, and an empty one gives an
		// empty outer list. There is no catch here, so a missing "game" or "soft" key raises
		// JSONException to the caller. Otherwise index 0 holds the game list and index 1 the soft
		// list.
		List<List<CRDataItems>> container = new ArrayList<List<CRDataItems>>();
		if(result.length()>0){
			JSONObject jsonObject = new JSONObject(result);
			JSONArray gameArray = jsonObject.getJSONArray("game");
			JSONArray softArray = jsonObject.getJSONArray("soft");
			if(gameArray!=null){
				List<CRDataItems> gameList = jsonArray(gameArray);
				container.add(gameList);
			}
			if(softArray!=null){
				List<CRDataItems> softList = jsonArray(softArray);
				container.add(softList);
			}
		}
		return container;
	}
	private static List<CRDataItems> jsonArray(JSONArray array ){
		// Each element needs ico, url and cate_name, while count is optional. The try sits inside
		// the loop, so a bad element is skipped alone and the rest are still added.
		List<CRDataItems> list = new ArrayList<CRDataItems>();
		for(int i =0; i<array.length();i++){
			try {
				JSONObject object = array.getJSONObject(i);
				CRDataItems item = new CRDataItems();
				item.setIconUrl(object.getString("ico"));
				item.setItemListUrl(object.getString("url"));
				item.setName(object.getString("cate_name"));
				if(!object.isNull("count")){
					item.setCount(object.getString("count"));
				}
				list.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	/**
	 * Describe:处理优雅首页Json
	 * @param result
	 * @return
	 */
	public static Map<String, List<ApplicationInfo>> parseHomeData(String result){
		// Logs only the length, using 0 for a null result, so the body itself never reaches the
		// log.
		Log.d("JsonUtil", "parseHomeData()~~~result.length"+(result == null ? 0 : result.length()));
		// A null or blank result returns this empty map; only a JSON failure returns null.
		Map<String,List<ApplicationInfo>>   map = new HashMap<String,List<ApplicationInfo>>();
		if(isNotEmpty(result)){
			map = new HashMap<String,List<ApplicationInfo>>();
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Both arrays are required. If either key is absent, getJSONArray throws and the
				// catch below turns the whole result into null.
				JSONArray top = jsonObject.getJSONArray("top");
				JSONArray buttom = jsonObject.getJSONArray("bottom");
				if(top!=null){
					List<ApplicationInfo> topArrayList = new ArrayList<ApplicationInfo>();
						for (int i = 0; i < top.length(); i++) {
							ApplicationInfo applicationInfo = new ApplicationInfo();
							JSONObject jObject = top.getJSONObject(i);
							// url, pic and name are required for every top item. One item missing
							// any of them discards the whole map, not just that item.
							applicationInfo.setDappDetailsUrl(jObject.getString("url"));
							applicationInfo.setIconDownloadUrl(jObject.getString("pic"));
							applicationInfo.setAppName(jObject.getString("name"));
							if(!jObject.isNull("intro")){
								applicationInfo.setAppType(jObject.getString("intro"));
							}
							topArrayList.add(applicationInfo);
						}
						map.put("top", topArrayList);
				}
				if(buttom!=null){
					List<ApplicationInfo> buttomArrayList = new ArrayList<ApplicationInfo>();
					for (int i = 0; i < buttom.length(); i++) {
						ApplicationInfo applicationInfo = new ApplicationInfo();
						JSONObject jObject = buttom.getJSONObject(i);
						applicationInfo.setDappDetailsUrl(jObject.getString("url"));
						applicationInfo.setIconDownloadUrl(jObject.getString("pic"));
						applicationInfo.setAppName(jObject.getString("name"));
						if(!jObject.isNull("intro")){
							applicationInfo.setAppType(jObject.getString("intro"));
						}
						if (!jObject.isNull("level")) {
							// level arrives as text and is parsed into a float star rating, e.g.
							// "4.5" gives 4.5f.
							applicationInfo.setStarRating(Float.valueOf(jObject
									.getString("level")));
						}
						if (!jObject.isNull("package")) {
							String packageName = jObject.getString("package");
							applicationInfo.setAppPackageName(packageName);
						}
						// isNotEmpty returns true for a usable string, so this takes vcode only
						// when it is present and non-empty; otherwise the version code defaults to
						// 1.
						if (!jObject.isNull("vcode")&&isNotEmpty(jObject.getString("vcode"))) {
							applicationInfo.setVersionCode(Integer.valueOf(jObject.getString("vcode")));
						}else{
							applicationInfo.setVersionCode(1);
						}
						if(!jObject.isNull("down")){
							applicationInfo.setAppDownloadUrl(jObject.getString("down"));
						}
						// Built from the package and version code taken above, so an item without
						// either key keeps its place in the list.
						String uniqueId = applicationInfo.getAppPackageName()+"*-*"+applicationInfo.getVersionCode();
						applicationInfo.setUniqueId(uniqueId);
						// Only bottom items are marked for download; top items keep whatever
						// default ApplicationInfo has.
						applicationInfo.setOperationAbled(AppPackageUtils.Operation.DOWNLOAD);
						buttomArrayList.add(applicationInfo);
					}
					map.put("bottom", buttomArrayList);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				map = null;
			}
		}
		return map;
	}
	/**
	 * Describe: 处理返回值
	 * @param result
	 * @return
	 */
	public static String parseSuggestionResult(String result){
		// Returns "" both for empty input and when the status key is missing or the text is not a
		// JSON object, so callers cannot tell these cases apart.
		String status = "";
		if(isNotEmpty(result)){
			try {
				status = new JSONObject(result).getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return status;
	}
	/**
	 * Describe: 处理返回值（版本号）
	 * @param result
	 * @return
	 */
	public static String getVcodeResult(String result){
		// Same pattern as parseSuggestionResult, reading the vcode key as a string; "" means empty
		// input or a parse failure.
		String vcode = "";
		if(isNotEmpty(result)){
			try {
				vcode = new JSONObject(result).getString("vcode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return vcode;
	}
	/**
	 * Describe: 处理返回值（更新日志）
	 * @param result
	 * @return
	 */
	public static String getContentResult(String result){
		// Reads the content key; any failure leaves "".
		String content = "";
		if(isNotEmpty(result)){
			try {
				content = new JSONObject(result).getString("content");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return content;
	}
	/**
	 * Describe: 处理返回值（vname）
	 * @param result
	 * @return
	 */
	public static String getVnameResult(String result){
		// Reads the vname key; any failure leaves "".
		String content = "";
		if(isNotEmpty(result)){
			try {
				content = new JSONObject(result).getString("vname");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return content;
	}
	/**
	 * Describe： 处理应用分类首页数据
	 * @param result
	 * @return
	 */
	public static List<ApplicationInfo> parseCateDataList(String result){
		// Null for empty input. After a JSON failure, the items parsed before the bad one are
		// returned. Each item needs down, logo, name, entered, vcode, vname, package and
		// soft_type, and a missing one stops parsing at that item.
		List<ApplicationInfo> appList = null;
		if(isNotEmpty(result)){
			try {
				appList = new ArrayList<ApplicationInfo>();
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("game_list");
				for(int i =0;i<jsonArray.length();i++){
					ApplicationInfo applicationInfo = new ApplicationInfo();
					JSONObject tempJson = jsonArray.getJSONObject(i);
					applicationInfo.setAppDownloadUrl(tempJson.getString("down"));
					applicationInfo.setIconDownloadUrl(tempJson.getString("logo"));
					applicationInfo.setAppName(tempJson.getString("name"));
					applicationInfo.setUpdatedTime(tempJson.getString("entered"));
					String vCode = tempJson.getString("vcode");
					// An empty vcode gives version code 0 here, whereas parseHomeData falls back
					// to 1.
					if(vCode!=null&& !"".equals(vCode)){
						applicationInfo.setVersionCode(Integer.parseInt(tempJson.getString("vcode")));
					}else{
						applicationInfo.setVersionCode(0);
					}
					applicationInfo.setVersionName(tempJson.getString("vname"));
					if(!tempJson.isNull("size")){
						int fileSize = tempJson.getInt("size");
						applicationInfo.setAppFileSize(fileSize);
						// The raw size is kept as an int, and a display string is built by
						// StringUtils.ChnageB2KBAndM.
						applicationInfo.setAppFileSizeStr(StringUtils.ChnageB2KBAndM(fileSize));
					}
					if(!tempJson.isNull("level")){
						// getInt truncates a fractional level before widening to float, so 4.5
						// becomes 4.0.
						float level = tempJson.getInt("level");
						applicationInfo.setStarRating(level);
					}
					applicationInfo.setAppPackageName(tempJson.getString("package"));
					applicationInfo.setCategoryId(tempJson.getString("soft_type"));
					// A path that already holds the site address is used as is. A relative path
					// gets the site address and a slash prepended.
					if (!tempJson.isNull("path")) {
						if(tempJson.getString("path").contains("http://c.appstore.example")){
							applicationInfo.setDappDetailsUrl(tempJson
									.getString("path"));
							}else {
								applicationInfo.setDappDetailsUrl("http://c.appstore.example/"
										+ tempJson.getString("path"));
							}
					}
                    // Joins package and version code, e.g. "com.a.b*-*0" when vcode was empty.
                    applicationInfo.setUniqueId(applicationInfo.getAppPackageName()+"*-*"+applicationInfo.getVersionCode());
					appList.add(applicationInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return appList;
		
	}
	/**
	 * Describe:处理搜索关键字
	 * @param result
	 * @return
	 */
	public static List<SearchKw> parseSearchKwData(String result){
		// Null for empty input, and reset to null on any exception, so callers never receive a
		// partial keyword list. Each element needs both name and url.
		List<SearchKw> searchKwList = null;
		if(isNotEmpty(result)){
			searchKwList = new ArrayList<SearchKw>();
			try {
				JSONArray jsonArray = new JSONArray(result);
				for(int i=0;i<jsonArray.length();i++){
					SearchKw searchKw = new SearchKw();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					searchKw.setKeyName(jsonObject.getString("name"));
					searchKw.setUrl(jsonObject.getString("url"));
					searchKwList.add(searchKw);
				}
			} catch (Exception e){
				searchKwList = null;
				e.printStackTrace();
			}
		}
		return searchKwList;
		
	}
	/**
	 * Describe：处理搜索数据
	 * @param result
	 * @return
	 */
	public static AppContainer parseSearchData(String result){
		// The container is created before parsing. A JSON error therefore returns an empty or
		// partly filled container rather than null; only empty input gives null.
		AppContainer appContainer = null;
		if(isNotEmpty(result)){
			try {
				appContainer = new AppContainer();
				JSONObject jsonObject = new JSONObject(result);
				JSONArray clientArray = jsonObject.getJSONArray("client");
				JSONObject pageInfoJObject = jsonObject.getJSONObject("info");
				if(pageInfoJObject.getString("total") !="0"){
					// totalPage is taken from info.page as a string; totalItem is not set by this
					// parser.
					appContainer.totalPage=pageInfoJObject.getString("page");
				if(clientArray!=null&&clientArray.length()>0){
					for(int i=0;i<clientArray.length();i++){
						JSONObject appJson = clientArray.getJSONObject(i);
						// toAppObject returns null when an item fails to parse, and such items are
						// skipped while the rest are still added.
						ApplicationInfo app = toAppObject(appJson);
						if(app!=null)
							appContainer.appLists.add(app);
					}
				}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return appContainer;
	}
	
	/**
	 * Describe：标签排行
	 * @param result
	 * @return
	 */
	public static List<CRDataItems> parseTagRankingData(String result){
		// A null result throws NullPointerException at the length call, and an empty string gives
		// an empty list. A JSON error keeps the items added before it.
		List<CRDataItems> container = new ArrayList<CRDataItems>();
		int length = result.length();
		try{
			if(length>0){
				JSONObject jsonObject = new JSONObject(result);
				JSONArray clientArray = jsonObject.getJSONArray("client");
				if(clientArray!=null&&clientArray.length()>0)
				{
					for(int i=0;i<clientArray.length();i++){
						JSONObject tagJson = clientArray.getJSONObject(i);
						CRDataItems item = new CRDataItems();
						if(!tagJson.isNull("ico")){
							item.setIconUrl(tagJson.getString("ico"));
						}
						if(!tagJson.isNull("keyword")){
							// The keyword value becomes the item name, and intro is kept
							// separately.
							item.setName(tagJson.getString("keyword"));
						}
						if(!tagJson.isNull("intro")){
							item.setIntro(tagJson.getString("intro"));
						}
						if(!tagJson.isNull("url")){
							item.setItemListUrl(tagJson.getString("url"));
						}
						container.add(item);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return container;
	}
	
	/**
	 * Describe："更新软件管理"解析json数据
	 */
	public static List<Map<String,String>> parseUpdateData(String result) throws JSONException{
		// Null for empty input. JSONException is not caught, so malformed text or a missing key
		// ends the whole parse at the caller.
		List<Map<String,String>> list=null;
			if(isNotEmpty(result)){
		        list=new ArrayList<Map<String,String>>();
		        JSONArray jsonArray=new JSONArray(result);
		        for(int i=0;i<jsonArray.length();i++){
		        	Map<String,String> map=new HashMap<String,String>();
		        	JSONObject jsonObject=jsonArray.getJSONObject(i);
		        	String packageName=jsonObject.getString("packageName");
		        	// A JSON null comes back from getString as the text "null", so it is rejected
		        	// along with "". Any rejected field skips the whole entry via continue, so a
		        	// map is added only when all five values are present.
		        	if(packageName!=null&&!"".equals(packageName)&&!"null".equals(packageName)){
			    	    map.put("packageName", jsonObject.getString("packageName"));
			        }else{
			        	continue ;
			        }
		        	String versionCode=jsonObject.getString("versionCode");
		        	if(versionCode!=null&&!"".equals(versionCode)&&!"null".equals(versionCode)){
			    	     map.put("versionCode", jsonObject.getString("versionCode"));
			        }else{
			        	continue ;
			        }
		        	String url=jsonObject.getString("url");
		        	if(url!=null&&!"".equals(url)&&!"null".equals(url)){
			    	     map.put("url", url);
			        }else{
			        	continue ;
			        }
		        	String size=jsonObject.getString("size");
		        	if(size!=null&&!"".equals(size)&&!"null".equals(size)){
			    	     map.put("size", size);
			        }else{
			        	continue ;
			        }
		        	String vname=jsonObject.getString("vname");
		        	if(vname!=null&&!"".equals(vname)&&!"null".equals(vname)){
			    	     map.put("vname", vname);
			        }else{
			        	continue ;
			        }
		      	    // Reaching this point means packageName, versionCode, url, size and vname were
		      	    // all usable. A half-filled map is never added.
		      	    list.add(map);
		        }
			}
		return list;
	}
	/**
	 * Describe:处理评论
	 * @param result
	 * @return
	 */
	public static List<Comment> parseAppDetailsComment(String result){
		// Logs the full response at error level before parsing.
		Log.e("JsonUtil", "parseAppDetailsComment()~~~~"+result);
		// Null for empty input and on any exception, including a missing replyarr key. Callers get
		// either a complete list or null.
		List<Comment>  list = null;
		if(isNotEmpty(result)){
			list = new ArrayList<Comment>();
			try {
				JSONArray jsonArray = new JSONArray(result);
				for(int i=0;i<jsonArray.length();i++){
					
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Comment comment = toCommentObject(jsonObject);
					// Every top-level comment must carry a replyarr array, even an empty one.
					// Replies are appended to the comment's restore list in array order, and only
					// one level of nesting is read.
					JSONArray tmpJsonArray = jsonObject.getJSONArray("replyarr");
					if(tmpJsonArray!=null&&tmpJsonArray.length()>0){
						for(int j=0;j<tmpJsonArray.length();j++){
							JSONObject tmpObject = tmpJsonArray.getJSONObject(j);
							
								Comment tmpComment = toCommentObject(tmpObject);
								comment.getRestoreList().add(tmpComment);
						}
					}
					list.add(comment);
				}
			}catch (Exception e)
			{
				list = null;
				e.printStackTrace();
			}
		}
		return list;
	}
	/**
	 * Describe：处理评论(发出)回复
	 * @param result
	 * @return
	 */
	public static boolean parseComment(String result){
		// True only when the trimmed status equals a fixed success text. Empty input, a missing
		// key or invalid JSON all give false.
		boolean flag = false;
		if(isNotEmpty(result)){
			try {
				if("评论成功".equals((new JSONObject(result).getString("status").trim()))){
					flag = true;
				}
			} catch (Exception e)
			{
				flag = false;
				e.printStackTrace();
			}
		}
		return flag;
	}
	/**
	 * Describe:处理应用推荐
	 * @param result
	 * @return
	 */
	public static List<ApplicationInfo> parseDetailRecommendData(String result){
		// Null for empty input. After an exception, the items added before it are returned. intro
		// is stored as the app description, and url, pic, name and intro are all required.
		List<ApplicationInfo> applicationInfos=null;
		if(isNotEmpty(result)){
			applicationInfos = new ArrayList<ApplicationInfo>();
			try {
				JSONArray jSONArray = new JSONArray(result);
				for (int i = 0; i < jSONArray.length(); i++) {
					ApplicationInfo applicationInfo = new ApplicationInfo();
					JSONObject jsonObject = jSONArray.getJSONObject(i);
					applicationInfo.setDappDetailsUrl(jsonObject.getString("url"));
					applicationInfo.setIconDownloadUrl(jsonObject.getString("pic"));
					applicationInfo.setAppName(jsonObject.getString("name"));
					applicationInfo.setAppDescribe(jsonObject.getString("intro"));
					applicationInfos.add(applicationInfo);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return applicationInfos;
	}
	private static Comment toCommentObject(JSONObject jsonObject) throws JSONException{
		// Every key is optional and a missing key leaves its field unset, so a JSONException is
		// unlikely from these guarded reads. The yidd value is stored as the derivation.
		Comment comment = new Comment();
		if(!jsonObject.isNull("id")){
			comment.setCommentId(jsonObject.getString("id"));
		}
		if(!jsonObject.isNull("gid")){
			comment.setGid(jsonObject.getString("gid"));
		}
		if(!jsonObject.isNull("entered")){
			comment.setCommentDate(jsonObject.getString("entered"));
		}
		if(!jsonObject.isNull("comment")){
			comment.setCommentString(jsonObject.getString("comment"));
		}
		if(!jsonObject.isNull("yidd")){
			comment.setDerivation(jsonObject.getString("yidd"));
		}
		if(!jsonObject.isNull("user")){
			comment.setUserName(jsonObject.getString("user"));
		}
		return comment;
	}
	/**
	 * Describe：处理应用详情图片
	 * @param result
	 * @return
	 */
	public static List<String> parseAppDetailsImage(String result){
		// Never returns null: empty input gives an empty list, and an error keeps the URLs read so
		// far. Each element must be an object with an img key.
		List<String> list = new ArrayList<String>();
		if(isNotEmpty(result)){
			list = new ArrayList<String>();
			try {
				JSONArray jsonArray = new JSONArray(result);
				for(int i=0;i<jsonArray.length();i++){
					String imgUrl = jsonArray.getJSONObject(i).getString("img");
					list.add(imgUrl);
				}
			} catch (JSONException e) {
				Log.e("JsonUtil", "parseAppDetailsImage()~~~e.toString"+e.toString());
			}
		}
		return list;
	}
	/**
	 * Describe: 解析应用详情数据
	 * @param result
	 * @return
	 */
	public static ApplicationInfo parseApplicationInfoData(String result){
		// Any exception, including a missing required key, a bad number or a bad DataPacket entry,
		// makes the result null instead of partial. soft_type is stored as both category id and
		// app type.
		ApplicationInfo applicationInfo = null;
		if(isNotEmpty(result)){
			try {
				JSONObject jsonObject = new JSONObject(result);
				applicationInfo = new ApplicationInfo();
				applicationInfo.setAppId(jsonObject.getString("id"));
				applicationInfo.setAppName(jsonObject.getString("name"));
				applicationInfo.setUpdatedTime(jsonObject.getString("entered"));
				applicationInfo.setIconDownloadUrl(jsonObject.getString("logo"));
				applicationInfo.setAppAttention(jsonObject.getString("androidhit"));
				applicationInfo.setAppDescribe(jsonObject.getString("intro"));
				if(!jsonObject.isNull("level")){
					applicationInfo.setStarRating(jsonObject.getInt("level"));
				}
				applicationInfo.setCategoryName(jsonObject.getString("type"));
				applicationInfo.setCategoryId(jsonObject.getString("soft_type"));
				applicationInfo.setAppType(jsonObject.getString("soft_type"));
				// The client array is fetched before the data packets, so a response without
				// client fails before any packet is read.
				JSONArray jsonClientArray = jsonObject.getJSONArray("client");
				JSONArray dataPacketJsonArray;
				if(!jsonObject.isNull("DataPacket")){
					 dataPacketJsonArray = jsonObject.getJSONArray("DataPacket");
					for(int i=0;i<dataPacketJsonArray.length();i++){
						
						JSONObject dataPacketJObject = dataPacketJsonArray.getJSONObject(i);
						DataPacket dataPacket = new DataPacket();
						dataPacket.setDataPacketName(dataPacketJObject.getString("name"));
						// Packet size is stored both as the raw number in text form and as the
						// formatted display string.
						if(!dataPacketJObject.isNull("size")){
							int fileSize = dataPacketJObject.getInt("size");
							dataPacket.setDataPacketSize(String.valueOf(fileSize));
							dataPacket.setDataPacketSizeStr(StringUtils.ChnageB2KBAndM(fileSize));
						}
						dataPacket.setDataPacketUrl(dataPacketJObject.getString("down")); 
						applicationInfo.getDataPacketList().add(dataPacket);
					}
				}
				// Each client element overwrites download URL, package, version and size, so the
				// last element wins. Permissions instead accumulate across all elements.
				for(int j=0;j<jsonClientArray.length();j++){
					JSONObject tepJsonObject = jsonClientArray.getJSONObject(j);
					applicationInfo.setAppDownloadUrl(tepJsonObject.getString("down"));
					applicationInfo.setAppPackageName(tepJsonObject.getString("package"));
					// An empty vcode falls back to 1, and an empty vname to a fixed placeholder
					// text.
					if(tepJsonObject.getString("vcode")!=null&&!"".equals(tepJsonObject.getString("vcode"))){
					applicationInfo.setVersionCode(Integer.parseInt(tepJsonObject.getString("vcode")));
					}else{
						applicationInfo.setVersionCode(1);
					}
					if(tepJsonObject.getString("vname")!=null&&!"".equals(tepJsonObject.getString("vname"))){
						applicationInfo.setVersionName(tepJsonObject.getString("vname"));
					}else{
						applicationInfo.setVersionName("未知");
					}
					if(!tepJsonObject.isNull("size")){
						int fileSize = tepJsonObject.getInt("size");	
						applicationInfo.setAppFileSize(fileSize);
						applicationInfo.setAppFileSizeStr(StringUtils.ChnageB2KBAndM(fileSize));			
					}
					if(!tepJsonObject.isNull("permission")){
						String permission = tepJsonObject.getString("permission");
						// Splits on commas without trimming: "a, b" yields "a" and " b", and
						// permissions from two clients "a,b" and "c" give [a, b, c].
						String[] tmpPermission = permission.split(",");
						for(int i=0;i<tmpPermission.length;i++){
							applicationInfo.getPermissionList().add(tmpPermission[i]);
						}
					}
				}
				// Uses the package and version from the last client element read.
				applicationInfo.setUniqueId(applicationInfo.getAppPackageName()+"*-*"+applicationInfo.getVersionCode());
			} catch (Exception e) {
				applicationInfo = null;
				e.printStackTrace();
			}
		}
		return applicationInfo;
	}
	
	/**
	 * Describe: 将单个应用Json转为ApplicationInfo
	 * @param appJson
	 * @return
	 */
	private static  ApplicationInfo  toAppObject(JSONObject appJson){
		// Returns null for a null object or a JSONException, so callers can skip failed items.
		// Every key is optional, with vname defaulting to "1.0.1" and vcode to 0.
		ApplicationInfo app=null;
		if(appJson!=null){
			try {
				app=new ApplicationInfo();
				if(!appJson.isNull("id")){
					app.setAppId(appJson.getString("id"));
				}
				if(!appJson.isNull("name")){
					app.setAppName(appJson.getString("name"));
				}
				if(!appJson.isNull("soft_type")) {
					app.setAppType(appJson.getString("soft_type"));
				}
				if(!appJson.isNull("entered")){
					app.setUpdatedTime(appJson.getString("entered"));
				}
				if(!appJson.isNull("logo")){
					app.setIconDownloadUrl(appJson.getString("logo"));
				}
				if(!appJson.isNull("level")){
					app.setStarRating(appJson.getInt("level"));
				}
				if(!appJson.isNull("size")){
					// size is stored unchanged as the display string; no byte formatting is
					// applied here, unlike the other parsers.
					String fileSize=(String)appJson.get("size");
					app.setAppFileSizeStr(fileSize);
				}
				if(!appJson.isNull("vname")){
					String versionName=appJson.getString("vname");
					if(versionName!=null&&!"".equals(versionName)&&!"null".equals(versionName)){
						app.setVersionName(appJson.getString("vname"));
					}else{
						app.setVersionName("1.0.1");
					}
				}else{
					app.setVersionName("1.0.1");
				}
				if(!appJson.isNull("vcode")){
						String vCode=appJson.getString("vcode");
						// Logs every version code read, at info level under its own tag.
						Log.i("devlog", "vCode===>"+vCode);
						if(vCode!=null&&!"".equals(vCode)&&!"null".equals(vCode)){
							// A vcode that is not an integer, e.g. "1.2", is logged and replaced
							// by 0 instead of failing the whole item.
							try {
								app.setVersionCode(Integer.parseInt(vCode));
							} catch (Exception e) {					
								Log.e("JsonUtil", e.getMessage(), e);
								app.setVersionCode(0);
							}
						}else{
							app.setVersionCode(0);
						}
				}else{
					app.setVersionCode(0);
				}
				if(!appJson.isNull("package")){
	                app.setAppPackageName(appJson.getString("package"));
				}
				if(!appJson.isNull("down")){
					app.setAppDownloadUrl(appJson.getString("down"));
				}
				if(!appJson.isNull("type")){
				    // The type value is trimmed before being stored as category id, so " 5 "
				    // becomes "5".
				    app.setCategoryId(appJson.getString("type").trim());
				}
				if(!appJson.isNull("path")){
					if(appJson.getString("path").contains("http://c.appstore.example")){
					app.setDappDetailsUrl(appJson.getString("path"));
					}else {
						app.setDappDetailsUrl("http://c.appstore.example/"+appJson.getString("path"));
					}
				}
				if(!appJson.isNull("type_name")){
					app.setTypeName(appJson.getString("type_name"));
				}
				if(!appJson.isNull("language")){
					String language =appJson.getString("language");
					app.setAppLanguage(language);
				}
				if(!appJson.isNull("game_time")){
					String gameTime =appJson.getString("game_time");
					// The game_time value is stored through setCurrency.
					app.setCurrency(gameTime);
				}
				// With no package key this becomes "null*-*" plus the version code, e.g.
				// "null*-*0".
				app.setUniqueId(app.getAppPackageName()+"*-*"+app.getVersionCode());
				app.setOperationAbled(AppPackageUtils.Operation.DOWNLOAD);
			} catch (JSONException e) {
				e.printStackTrace();
				app=null;
			}
		}
		return app;
	}
	
	/**
	 * Returns true when src is non-null and non-empty, i.e. when there is something to parse.
	 */
	public static boolean isNotEmpty(String src){
		// Only null and "" give false. A blank string such as " " gives true and is passed on to
		// the JSON parser.
		if(src!=null&&!"".equals(src)&&src.length()>0){
			return true;
		}else {
			return false;
		}
	}
	/***
	 * 排行榜||应用分类
	 * 
	 * @param result
	 * @return
	 * @throws JSONException
	 */
	public static AppContainer parseArrayResult2(String result)
			throws JSONException {
		// A null result throws NullPointerException at the length test, and an empty one returns
		// null. A JSON error after this point returns the container with whatever was added.
		AppContainer appContainer = null;
		if (result.length() > 0) {
			boolean isTop = false;
			// This is a plain substring test over the raw text, so the literal appearing anywhere,
			// even inside a field value, enables reading the top array.
			if (result.contains("10000"))
				isTop = true;
			try {
				appContainer = new AppContainer();
				JSONObject jsonObject = new JSONObject(result);
				// Top items are added first, then client or list items, all into the same
				// appLists, so order is top before the rest.
				if (isTop && !jsonObject.isNull("top")) {
					JSONArray top = jsonObject.getJSONArray("top");
					if (top != null && top.length() > 0) {
						for (int i = 0; i < top.length(); i++) {
							JSONObject appJson = top.getJSONObject(i);							
							ApplicationInfo app = toAppObject(appJson);
							if(app!=null)
								appContainer.appLists.add(app);
						}
					}
				}
				if (!jsonObject.isNull("info")) {//游戏首页
					// info must hold both page and total; a missing one throws and skips the
					// client and list arrays.
					JSONObject pageInfoJObject = jsonObject.getJSONObject("info");
					appContainer.totalPage = pageInfoJObject.getString("page");
					appContainer.totalItem = pageInfoJObject.getString("total");
				}
				// client takes precedence: list is read only when client is absent or null.
				if(!jsonObject.isNull("client")){
				JSONArray clientArray = jsonObject.getJSONArray("client");
				if (clientArray != null && clientArray.length() > 0) {
					for (int i = 0; i < clientArray.length(); i++) {
						JSONObject appJson = clientArray.getJSONObject(i);
						ApplicationInfo app = toAppObject(appJson);
						if(app!=null)
							appContainer.appLists.add(app);
					}
				}}
				else if(!jsonObject.isNull("list")){//分类数据
					JSONArray listArray = jsonObject.getJSONArray("list");
					if (listArray != null && listArray.length() > 0) {
						for (int j = 0; j < listArray.length(); j++) {
							JSONObject appJson = listArray.getJSONObject(j);
							ApplicationInfo app = toAppObject(appJson);
							if(app!=null)
								appContainer.appLists.add(app);													
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return appContainer;
	}
	public static List<String> getObjectStringResult(String result,String key){
		// The caller chooses which field to pull from each element of the search array. Null input
		// throws NullPointerException and an empty string returns null.
		List<String> list = null;
		if(result.length()>0){
			list = new ArrayList<String>();
			try {
				JSONObject obj = new JSONObject(result);
				JSONArray arrays = obj.getJSONArray("search");
				if(arrays!=null&&arrays.length()>0){
					for(int i=0;i<arrays.length();i++){
						// Each element must be an object holding the requested key. A missing key
						// triggers the catch and discards the whole list.
						JSONObject object = (JSONObject) arrays.get(i);
						String value = object.getString(key);
						list.add(value);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				list = null;
			}
		}
		return list;
	}
	/**
	 * 处理专辑列表
	 * @param resultStr
	 * @return
	 */
	public static List<CRDataItems> jsonAlbumArray( String resultStr ){
		// Null input, empty input and JSON errors all return null. Otherwise the list is returned,
		// empty when the list array has no entries.
		if(resultStr!=null&&resultStr.length()>0){
			List<CRDataItems> list = new ArrayList<CRDataItems>();
			try {
				JSONObject obj = new JSONObject(resultStr);
				JSONArray array = obj.getJSONArray("list");
				if(array!=null&&array.length()>0){
					for(int i = 0;i<array.length();i++){
						JSONObject object = array.getJSONObject(i);
							CRDataItems item = new CRDataItems();
							if(!object.isNull("name")){
								item.setName(object.getString("name"));
							}
							if(!object.isNull("pic")){
								item.setIconUrl(object.getString("pic"));
							}
							if(!object.isNull("url")){
								item.setItemListUrl(object.getString("url"));
							}
							if(!object.isNull("total")){
								item.setCount(object.getString("total"));
							}
                            // date is optional like the other fields. An absent one leaves the
                            // item's date unset without affecting the rest.
                            if(!object.isNull("date")){
							    item.setDate(object.getString("date"));
								}
							list.add(item);
					}
					return list;
				}else{
					return list;
				}
			} catch (JSONException e) {
				Log.e("JsonUtil", "异常"+e);
			}		
		}
		return null;
	}
}
