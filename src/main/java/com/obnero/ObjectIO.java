/*
 * Caches beans on external storage with Java serialization, one file per kind and key. Each write
 * method builds a path from the address prefix, a kind word and the caller's key, and overwrites
 * that file. Each read method opens the same path through CacheInputStream, which accepts only
 * listed classes. A read returns null when the file is missing or unreadable, or when it holds a
 * rejected class. Errors are only logged, so a failed write shows the caller nothing and a failed
 * read shows it null.
 */
package com.obnero;

import android.os.Environment;
import android.util.Log;

import com.obnero.bean.AppContainer;
import com.obnero.bean.ApplicationInfo;
import com.obnero.bean.DataPacket;
import com.obnero.bean.GiftBeans;
import com.obnero.util.AppPackageUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObjectIO {
    private static final String TAG = "ObjectIO";

	/**
	 * The prefix ends in "/.", so file names start with a dot: key "7" for the object kind becomes
	 * <external storage>/.MGP/.object7.cache.
	 */
	private String address = Environment.getExternalStorageDirectory() + "/.MGP/.";
	{ new java.io.File(Environment.getExternalStorageDirectory(), ".MGP").mkdirs(); }

	/**
	 * Reads only the classes these cache files hold: the beans written here, their lists and maps,
	 * and the types of their fields; any other class fails the read like a broken file.
	 */
	private static class CacheInputStream extends ObjectInputStream {
		/**
		 * Names are compared exactly, so new subclasses or field types of these beans must be
		 * added here or their files stop loading. Enum is listed because a serialized enum also
		 * describes java.lang.Enum as its superclass.
		 */
		private static final List<String> CLASSES = Arrays.asList(ApplicationInfo.class.getName(),
				AppContainer.class.getName(), GiftBeans.class.getName(), DataPacket.class.getName(),
				AppPackageUtils.Operation.class.getName(), Enum.class.getName(),
				ArrayList.class.getName(), HashMap.class.getName());

		CacheInputStream(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			// InvalidClassException is an IOException, so each read method catches it and returns
			// null.
			if (!CLASSES.contains(desc.getName())) {
				throw new InvalidClassException(desc.getName(), "not a cache class");
			}
			return super.resolveClass(desc);
		}
	}
	
	/**
	 * Writes the "object" kind that readObject reads; an existing file with the same key is
	 * replaced.
	 */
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
			ObjectInputStream objectInputStream = new CacheInputStream(freader);
			// A file holding another listed type passes the class check but fails this cast with
			// ClassCastException, which none of the catch blocks handle.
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
		// Uses the "AppContainer" kind, matching writeAppContainerObject.
		String strAddress = address + "AppContainer" + unique + ".cache";
		AppContainer info = null;
		try {
			FileInputStream freader = new FileInputStream(strAddress);
			ObjectInputStream objectInputStream = new CacheInputStream(freader);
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
	
	
	
	/**
	 * Shares the "AppInfor" kind with writeMapAppinfoObject. The same key therefore names one file
	 * holding either a single ApplicationInfo or a map, and it must be read back with the matching
	 * reader.
	 */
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
			// HashMap and ArrayList are the only map and list classes the reader accepts, so a map
			// or list of another class written here will not load again.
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
			ObjectInputStream objectInputStream = new CacheInputStream(freader);
			// Unchecked cast: at runtime only the outer type is checked, not the key or list
			// element types.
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
			ObjectInputStream objectInputStream = new CacheInputStream(freader);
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
	 * @param giftBeansList
	 * @param uni
	 */
	public void writeListGiftBeans(List<GiftBeans> giftBeansList, String uni) {
		try {
			// Uses the "ListGiftBeans" kind that readListGiftBeans reads back.
			String strAddress = address + "ListGiftBeans" + uni + ".cache";
			FileOutputStream outStream = new FileOutputStream(strAddress);
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(
					outStream);
			objectOutputStream.writeObject(giftBeansList);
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
			ObjectInputStream objectInputStream = new CacheInputStream(freader);
			// When no cache exists for the key, the result is null, not an empty list.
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
