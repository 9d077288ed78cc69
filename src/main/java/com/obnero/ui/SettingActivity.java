/*
 * Settings screen with six on/off switches stored as ints in the private "settingConfig"
 * preferences, plus rows for back and exit. keys, defValues, ids and imageViews are parallel
 * arrays sharing one index, in the order push, save, mode, delete, install, sounds. initData
 * paints each switch from its stored value. A click on a switch flips the stored value and its
 * picture together.
 */
package com.obnero.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obnero.R;

public class SettingActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "SettingActivity";
	private LinearLayout back;
	private LinearLayout test;
	private LinearLayout collect;
	private LinearLayout help;
	private LinearLayout exit;
	private ImageView push;
	private ImageView save;
	private ImageView mode;
	private ImageView delete;
	private ImageView install;
	private ImageView sounds;
	
	/**
	 * Stored values: 0 for off, 1 for on.
	 */
	private final int CLOSE=0;
	private final int OPEN=1;
	
	private ImageView[] imageViews=null;
	
	private String[] keys={"push","save","mode","delete","install","sounds"};
	/**
	 * Values used until a key has been written: push and install start on, the rest off.
	 */
	private int[] defValues={1,0,0,0,1,0};
	private int[] ids={
			R.id.pushClose,
			R.id.saveClose,
			R.id.modeClose,
			R.id.deleteClose,
			R.id.installClose,
			R.id.soundsClose};
	private SharedPreferences.Editor editor;
	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		findView();
		setOnClick();
		// Built after findView, in the same order as keys, because initData and buttonClick index
		// it with the key's index.
		imageViews = new ImageView[]{push,save,mode,delete,install,sounds};
		Log.e(TAG, "onCreate()");
		initData();
	}

	private void initData() {
		sharedPreferences=getSharedPreferences("settingConfig", Context.MODE_PRIVATE);
		editor=sharedPreferences.edit();
		int state=1;
		for(int i=0;i<keys.length;i++){
			// The key as tag is only read by the click logging.
			imageViews[i].setTag(keys[i]);
		  // A stored value other than 0 or 1 leaves the picture unchanged.
		  state=sharedPreferences.getInt(keys[i],defValues[i]);
			if(state==OPEN){
				imageViews[i].setBackgroundResource(R.drawable.person_setting_open);
			}else if(state==CLOSE){
				imageViews[i].setBackgroundResource(R.drawable.close);
			}
		}
	}



	private void setOnClick() {
		back.setOnClickListener(this);
		test.setOnClickListener(this);
		collect.setOnClickListener(this);
		help.setOnClickListener(this);
		exit.setOnClickListener(this);
		push.setOnClickListener(this);
		save.setOnClickListener(this);
		mode.setOnClickListener(this);
		delete.setOnClickListener(this);
		sounds.setOnClickListener(this);
		install.setOnClickListener(this);
	}

	private void findView() {
		back = (LinearLayout) findViewById(R.id.backLayout);
		test = (LinearLayout) findViewById(R.id.testLayout);
		collect = (LinearLayout) findViewById(R.id.softLayout);
		help = (LinearLayout) findViewById(R.id.helpLayout);
		exit = (LinearLayout) findViewById(R.id.exitLayout);
		
		push = (ImageView) findViewById(R.id.pushClose);
		save = (ImageView) findViewById(R.id.saveClose);
		mode= (ImageView) findViewById(R.id.modeClose);
		delete = (ImageView) findViewById(R.id.deleteClose);
		install = (ImageView) findViewById(R.id.installClose);
		sounds = (ImageView) findViewById(R.id.soundsClose);
	}

	@Override
	public void onClick(View v) {
		Log.e(TAG, "onClick()--v.getTag()"+v.getTag());
		switch (v.getId()) {
		case R.id.backLayout:
			finish();
			break;
		case R.id.testLayout:
			break;
		case R.id.softLayout:
			break;
		case R.id.helpLayout:
			break;
		case R.id.exitLayout:
			// Ends the whole process at once rather than just this screen.
			System.exit(0);
			break;
		default:
			// Every other view with a listener is one of the six switches.
			buttonClick(v);
			break;
		}
	}

	/**
	 * Toggles the switch that was clicked and stores its new state.
	 * 
	 * @param v the clicked switch
	 */
	private void buttonClick(View v) {
		Log.e(TAG, "buttonClick()--"+v.getTag());
		int state;
		// Finds the switch's index by matching the clicked view's id against ids.
		for(int i=0;i<ids.length;i++){
			if(v.getId()==ids[i]){
				// Toggles from the stored value, not from the picture. On a first click on push
				// the default 1 applies, so it shows the off picture and stores 0.
				state=sharedPreferences.getInt(keys[i], defValues[i]);
				Log.e(TAG,"buttonClick()--"+keys[i]);
				if(state==OPEN){
					imageViews[i].setBackgroundResource(R.drawable.close);
					editor.putInt(keys[i],CLOSE);
				}else if(state==CLOSE){
					imageViews[i].setBackgroundResource(R.drawable.person_setting_open);
					editor.putInt(keys[i],OPEN);
				}
				// commit writes synchronously, so the next click reads the new value back.
				editor.commit();
			}
		}
	}
}
