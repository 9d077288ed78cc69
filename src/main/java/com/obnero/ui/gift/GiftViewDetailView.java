/*
 * Shows the details of one gift package and lets the user claim it. onCreate fetches the detail
 * JSON on a pooled thread, parses it into datas and posts message 17, so the handler fills the
 * views on the main thread. Tapping the claim button starts a thread that requests the claim URL
 * with a device id and posts message 18 with the parsed answer; network errors post 19. A claimed
 * code is saved in SharedPreferences under the gift's path, and the bean is written through
 * ObjectIO. Later taps find the saved code and show it instead of claiming again.
 */
package com.obnero.ui.gift;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obnero.NetConnectFactory;
import com.obnero.ObjectIO;
import com.obnero.R;
import com.obnero.bean.GiftBeans;
import com.obnero.common.WebImageView;
import com.obnero.util.LogUtil;
import com.obnero.util.PhoneAPKDataUtils;
import com.obnero.util.ThreadPoolFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼包详细信息
 */
public class GiftViewDetailView extends Activity implements View.OnClickListener{

	private static final String tag = "stone-GiftViewDetailView";
	private TextView tvTitle;		//标题
	private WebImageView ivIcon;	//图标
	private TextView setTime;		//设置时间
	private TextView cp;			//运营商
	private TextView deadLine;		//有效期
	private TextView remind;		//提醒 剩余量
	private TextView context;	    //内容
	private ImageButton win;      //领取
	private ImageButton method;   //玩法
	private ImageButton detail;   //详情
	/**
	 * Stays null until the detail fetch finishes. It is written on the worker thread and read on
	 * the main thread, so onClick ignores taps other than the title until it is set.
	 */
	private Map<String,String> datas = null;   //服务器礼包详情地址数据
	/**
	 * "path" is both the claim URL and the preferences key for the saved code; "also" is the
	 * remaining count shown to the user.
	 */
	private String[] detailKeys={"name","gamename","datelimit","datetime",
			             "cpname","intro","draw","pic","path","downpath","also"};
	/**
	 * "result" picks the handler branch; "type" "1" means a single activity code, any other value
	 * means a user/password pair.
	 */
	private String[] winKeys={"code_user","code_pw","code_activity","type","result"};
	
	/**
	 * One preferences file holds three things: the claim counter under numStr, each claimed code
	 * keyed by its gift path, and a fallback "imsi" id.
	 */
	private SharedPreferences sh;   //key-value
    private Editor editor;          //修改key-value
    /**
     * Key of the running count of claimed gifts; keepDatas uses the new count as the bean's
     * ObjectIO key.
     */
    private final static String numStr = "num";
    private GiftBeans bean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gift_detail);
		findViewAndSetListener();
		
		//保存获取的礼包信息
		sh = this.getSharedPreferences("NumStore1Xml", Context.MODE_PRIVATE);
		editor = sh.edit();
		
		Bundle mBundle = getIntent().getExtras();
		// The launching intent must carry both "bean" and "giftDetailViewUrl".
		bean = (GiftBeans)mBundle.getSerializable("bean");
		String strUrl = mBundle.getString("giftDetailViewUrl");
		
	    //获取网络数据
		if(!strUrl.contains("http://gift.example")){
			strUrl = "http://gift.example/"+strUrl;
		}
		
	    final String url = strUrl;
		Runnable mRunnable = new Runnable(){
			@Override
			public void run() {
				try {
					String result = NetConnectFactory.createConnect(GiftViewDetailView.this, url);
					// getDatas catches JSON errors itself and returns a possibly empty map, so
					// message 17 is still sent for a malformed reply.
					datas = getDatas(result, detailKeys) ;
					mHandler.sendEmptyMessage(17);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(19);
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(19);
				}
			}
		};
		ThreadPoolFactory.getInstance().execute(mRunnable);
	}
	
	/**
	 * Created on the main thread by the field initializer, so handleMessage runs there. Codes: 17
	 * means details are ready, 18 means a claim result map is in obj, 19 means a network failure.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 17){
				setViewDatas();
			}else if(msg.what==18){
				final Map<String,String> winResult = (Map<String, String>) msg.obj;
				// A missing "result" is treated as 2 (failure). Values outside 0–3 match no case,
				// and a non-numeric value makes Integer.valueOf throw.
				switch(Integer.valueOf(winResult.containsKey("result")?winResult.get("result"):"2")){
				case 0:
					toastShow("抱歉,活动结束.");
					break;
				case 1:
					toastShow("成功领取礼包.");
					//让剩余量减一
					int also = Integer.valueOf(datas.get("also"))-1;
					remind.setText("剩余量:"+also);
					if(winResult.get("type").equals("1")){
						String code = winResult.get("code_activity");
						// The code is saved before the dialog opens, so the next claim tap takes
						// the "already claimed" path.
						keepDatas(code,datas.get("path"));
						showAlertDialog("礼包",code,"");
					}else{
						String code_user = winResult.get("code_user");
						String code_pw = winResult.get("code_pw");
						keepDatas(code_user+"\n"+code_pw,datas.get("path"));
						showAlertDialog("内测帐号与密码",code_user,code_pw);
					}
					break;
				case 2:
					toastShow("抱歉,领取失败,请重试.");
					break;
				case 3:
					toastShow("您已经领取.");
					showResult();
					break;
				}
			}else if(msg.what==19){
				toastShow(getString(R.string.net_exception));
			}
		}

	};
	
	/**
	 * The "none" default means nothing was saved for this path, and then no dialog opens. The copy
	 * button puts the single saved string on the clipboard.
	 */
	private void showResult() {
		//获取存在本地的礼包
		final String code = sh.getString(datas.get("path"), "none");
		if(!code.equals("none")){   
			final ClipboardManager cmb = (ClipboardManager)
				getSystemService(Context.CLIPBOARD_SERVICE); 
			new AlertDialog.Builder(this)    
			.setTitle("礼包")  
			.setItems(new String[]{code}, null)
			.setNegativeButton("点击复制", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cmb.setText(code);
				}
			})
			.show();
    	}
	}

	private void toastShow(CharSequence text){
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * item2 is empty for an activity code, so copying gives only item1; a user/password pair is
	 * copied as "user\npassword".
	 */
	private void showAlertDialog(String title,final String item1, final String item2){
		final ClipboardManager cmb = (ClipboardManager)
			getSystemService(Context.CLIPBOARD_SERVICE); 
		new AlertDialog.Builder(this)    
		.setTitle(title)  
		.setItems(new String[]{item1,item2}, null)
		.setNegativeButton("点击复制", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String text = item1;
				if(item2.length()>0){
					text += "\n"+item2;
				}
				cmb.setText(text);
			}
		})
		.show();
	}
	
	private void findViewAndSetListener(){
		tvTitle = (TextView) findViewById(R.id.tvName);
		tvTitle.setOnClickListener(this);
		ivIcon = (WebImageView) findViewById(R.id.ivIcon);
		setTime = (TextView) findViewById(R.id.tvSetTime);
		cp = (TextView) findViewById(R.id.cp);
		deadLine = (TextView) findViewById(R.id.deadLine);
		remind = (TextView) findViewById(R.id.remind);
		context = (TextView) findViewById(R.id.context);	
		win = (ImageButton) findViewById(R.id.win);
		win.setOnClickListener(this);
		method = (ImageButton) findViewById(R.id.method);
		method.setOnClickListener(this);
		detail = (ImageButton) findViewById(R.id.detail);
		detail.setOnClickListener(this);
	}
	/**
	 * Increments and commits the counter before saving the code, and the new count becomes the
	 * bean's key, so the first claim is stored under "1". The bean is written with its win code,
	 * isShow "yes" and that key.
	 */
	private void keepDatas(String winCode,String url){
		Log.e(tag, "sh:"+sh);
		int num = sh.getInt(numStr, 0);
		Log.e(tag, "2num:"+num);
		editor.putInt(numStr,++num);
		editor.commit();
		editor.putString(url, winCode);
		editor.commit();
		bean.setWinCode(winCode);
		bean.setIsShow("yes");
		bean.setKey(num+"");
		ObjectIO objectIO= new ObjectIO(); 
		objectIO.writeObject(bean,bean.getKey());
		Log.e(tag,"bean:"+bean.getPicUrl());
	}
	//设置显示的内容
	protected void setViewDatas(){
		tvTitle.setText(datas.get("name"));
		ivIcon.setImageUrl(datas.get("pic"),this);
		setTime.setText("发放时间："+datas.get("datetime"));
		deadLine.setText("有限期:"+datas.get("datelimit").substring(0, 10));
		remind.setText("剩余量:"+datas.get("also"));
		cp.setText("运营商:"+datas.get("cpname"));
		context.setText(datas.get("intro"));
	}
	//获取服务器礼包详细页面的数据
	protected Map<String, String> getDatas(String result, String[] keys) {
		Map<String,String> map = new HashMap<String,String>();
		JSONObject object;
		try {
			object = new JSONObject(result);
			for(int i=0;i<keys.length;i++){
				if(!object.isNull(keys[i])){
					map.put(keys[i], object.getString(keys[i]));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 只打印键名，避免把帐号和密码写进日志
		Log.d(tag,"打印结果map:"+map.keySet());
		return map;
	}

	@Override
	public void onClick(View view) {
		// Before the details arrive, only a tap on the title (close) is handled.
		if(datas==null && view!=tvTitle) return;
		if(view == win){
			Log.i(tag,"去领取");
			// A claim request goes out only when nothing is saved under this gift's path;
			// otherwise the saved code is shown.
			if(sh.getString(datas.get("path"), "none").equals("none")){
				new Thread(new Runnable(){
					@Override
					public void run() {
						// Without an IMSI, the id saved in preferences is used. If none is saved,
						// the current time in milliseconds is stored, so later claims reuse the
						// same id.
						String imsi = PhoneAPKDataUtils.getImsi(GiftViewDetailView.this);
						if(imsi==null||imsi.length()==0){
							imsi = sh.getString("imsi", "none");
							if(imsi.equals("none")){
								imsi = System.currentTimeMillis()+"";
								editor.putString("imsi",imsi);
								editor.commit();
							}
						}
						// The imsi parameter is appended first; the host prefix is added
						// afterwards only when it is missing.
						String url = datas.get("path")+"&imsi="+imsi;
						
						LogUtil.d(tag,"去激活码的地址url:"+url);
						if(!url.contains("http://gift.example")){
							url = "http://gift.example/"+url;
						}
						try {
							String result = NetConnectFactory.createConnect(GiftViewDetailView.this, url);
							Map<String,String> winMap = getDatas(result, winKeys) ;
							Message message = new Message();
							message.what = 18;
							message.obj = winMap;
							mHandler.sendMessage(message);
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(19);
						} catch (IOException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(19);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}else{
				Toast.makeText(this, "您已经领取.", Toast.LENGTH_LONG).show();
				showResult();
			}
		}else if(view == method){
			// The method and detail buttons switch their pressed backgrounds and swap the text
			// between "draw" and "intro".
			method.setBackgroundResource(R.drawable.gift_gotway_down);
			detail.setBackgroundResource(R.drawable.gift_detail);
			context.setText(datas.get("draw"));
		}else if(view == detail){
			method.setBackgroundResource(R.drawable.gift_gotway);
			detail.setBackgroundResource(R.drawable.gift_detail_donw);
			context.setText(datas.get("intro"));
		}else if(view == tvTitle){
			this.finish();
		}
	}
}
