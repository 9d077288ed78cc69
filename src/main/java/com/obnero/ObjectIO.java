package com.obnero;

import android.os.Environment;
import android.util.Log;

import com.obnero.bean.AppContainer;
import com.obnero.bean.ApplicationInfo;
import com.obnero.bean.GiftBeans;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;

public class ObjectIO {
    private static final String TAG = "ObjectIO";

	private String address = Environment.getExternalStorageDirectory() + "/.MGP/.";
	{ new java.io.File(Environment.getExternalStorageDirectory(), ".MGP").mkdirs(); }
	
	public void writeObject(GiftBeans info, String uni) {
		try {
			String strAddress = address + "object" + uni + ".cache";
			FileOutputStream outStream = new FileOutputStream(strAddress);
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(
					outStream);
			objectOutputStream.writeObject(info);
			objectOutputStream.close();
		} catch (FileNotFoundException e) {
			Log.e(TAG, "writeObject()-异常：" + e.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public GiftBeans readObject(String unique) {
		String strAddress = address + "object" + unique + ".cache";
		GiftBeans info = null;
		try {
			FileInputStream freader = new FileInputStream(strAddress);
			ObjectInputStream objectInputStream = new ObjectInputStream(freader);
			info = (GiftBeans) objectInputStream.readObject();
			freader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return info;
	}

	public AppContainer readAppContainerObject(String unique) {
		String strAddress = address + "AppContainer" + unique + ".cache";
		AppContainer info = null;
		try {
			FileInputStream freader = new FileInputStream(strAddress);
			ObjectInputStream objectInputStream = new ObjectInputStream(freader);
			info = (AppContainer) objectInputStream.readObject();
			freader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return info;
	}
	public void writeAppContainerObject(com.obnero.bean.AppContainer info, String uni) {
		try {
			String strAddress = address + "AppContainer" + uni + ".cache";
			FileOutputStream outStream = new FileOutputStream(strAddress);
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(
					outStream);
			objectOutputStream.writeObject(info);
			objectOutputStream.close();
			Log.e(TAG, "writeAppInforObject()--strAddress:"+strAddress);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "writeAppInforObject()--异常：" + e.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	
	public void writeAppInforObject(ApplicationInfo info, String uni) {
		try {
			String strAddress = address + "AppInfor" + uni + ".cache";
			FileOutputStream outStream = new FileOutputStream(strAddress);
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(
					outStream);
			objectOutputStream.writeObject(info);
			objectOutputStream.close();
			Log.i(TAG, "writeAppInforObject()--strAddress:"+strAddress);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "writeAppInforObject()--异常：" + e.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void writeMapAppinfoObject(
			Map<String, List<ApplicationInfo>> appMap, String uni) {
		try {
			String strAddress = address + "AppInfor" + uni + ".cache";
			FileOutputStream outStream = new FileOutputStream(strAddress);
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(
					outStream);
			objectOutputStream.writeObject(appMap);
			objectOutputStream.close();
			Log.i(TAG, "writeAppInforObject()--strAddress:"+strAddress);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "writeAppInforObject()--异常：" + e.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public Map<String, List<ApplicationInfo>> readMapAppinfoObject(String unique) {
		String strAddress = address + "AppInfor" + unique + ".cache";
		Map<String, List<ApplicationInfo>> info = null;
		try {
			Log.i(TAG, "address:" + strAddress);
			FileInputStream freader = new FileInputStream(strAddress);
			ObjectInputStream objectInputStream = new ObjectInputStream(freader);
			info = (Map<String, List<ApplicationInfo>>) objectInputStream
					.readObject();
			freader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return info;
	}

	public ApplicationInfo readAppInforObject(String unique) {
		String strAddress = address + "AppInfor" + unique + ".cache";
		ApplicationInfo info = null;
		try {
			Log.i(TAG, "address:" + strAddress);
			FileInputStream freader = new FileInputStream(strAddress);
			ObjectInputStream objectInputStream = new ObjectInputStream(freader);
			info = (ApplicationInfo) objectInputStream.readObject();
			freader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return info;
	}
	/**
	 * 礼包列表
	 * @param appMap
	 * @param uni
	 */
	public void writeListGiftBeans(List<GiftBeans> appMap, String uni) {
		try {
			String strAddress = address + "ListGiftBeans" + uni + ".cache";
			FileOutputStream outStream = new FileOutputStream(strAddress);
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(
					outStream);
			objectOutputStream.writeObject(appMap);
			objectOutputStream.close();
			Log.i(TAG, "writeAppInforObject()--strAddress:"+strAddress);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "writeAppInforObject()--异常：" + e.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public List<GiftBeans> readListGiftBeans(String unique) {
		String strAddress = address + "ListGiftBeans" + unique + ".cache";
		List<GiftBeans> info = null;
		try {
			Log.i(TAG, "address:" + strAddress);
			FileInputStream freader = new FileInputStream(strAddress);
			ObjectInputStream objectInputStream = new ObjectInputStream(freader);
			info = (List<GiftBeans>) objectInputStream.readObject();
			freader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return info;
	}
	
}
