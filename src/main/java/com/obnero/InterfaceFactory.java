/*
 * Lazily created single factory that hands out one network interface implementation per kind and
 * reuses it afterwards. getInstannce creates the factory on its first call. Each getter looks up
 * its key in a shared map, creates and stores the implementation on a miss, copies it into a typed
 * field and returns it, so repeated calls return the same object. Because the map holds values as
 * Object and each getter casts what it reads, every kind needs its own key.
 */
package com.obnero;

import com.obnero.netInterface.NetAlbumInterface;
import com.obnero.netInterface.NetAppDetailsInterface;
import com.obnero.netInterface.NetClassifyInterface;
import com.obnero.netInterface.NetGiftInterface;
import com.obnero.netInterface.NetHomeInterface;
import com.obnero.netInterface.NetRankingInterface;
import com.obnero.netInterface.NetSearchInterface;
import com.obnero.netInterface.NetUpdateInterface;
import com.obnero.netInterfaceImpl.NetAlbumInterfaceImpl;
import com.obnero.netInterfaceImpl.NetAppDetailsInterfaceImpl;
import com.obnero.netInterfaceImpl.NetClassfiyInterfaceImpl;
import com.obnero.netInterfaceImpl.NetGiftInterfaceImpl;
import com.obnero.netInterfaceImpl.NetHomeInterfaceImpl;
import com.obnero.netInterfaceImpl.NetRankingInterfaceImpl;
import com.obnero.netInterfaceImpl.NetSearchInterfaceImpl;
import com.obnero.netInterfaceImpl.NetUpdateInterfaceImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口实现类工厂，保持同一对象
 */
public class InterfaceFactory {
	public static final String GAME_INTERFACE_NAME = "gameInterface";
	public static final String SOFT_INTERFACE_NAME = "softInterface";
	public static final String RANKING_INTERFACE_NAME = "rankingInterface";
	public static final String HOME_INTERFACE_NAME = "homeInterface";
	public static final String ALBUM_INTERFACE_NAME = "netAlbuminterface";
	public static final String GIFT_INTERFACE_NAME = "giftInterfaceName";
	public static final String UPDATE_INTERFACE_NAME = "netUpdateInterface";
	public static final String APPDETAILS_INTERFACE_NAME = "netAppDetailsInterface";
	public static final String SEARCH_INTERFACE_NAME = "search_interface_name";
	
	/**
	 * Cache from key name to implementation. Entries are added on first request and never removed,
	 * so each implementation lives as long as the factory.
	 */
	private Map<String, Object> mMap = new HashMap<String, Object>();
	/**
	 * Typed copies of the last value each getter returned. Every call overwrites them from the
	 * map, so the map alone decides which object is reused.
	 */
	private NetClassifyInterface netGameInterface;
	private NetRankingInterface netRankingInterface;
	private NetHomeInterface netHomeInterface;
	private NetAlbumInterface netAlbumInterface;
	private NetGiftInterface netGiftInterface;
	private NetUpdateInterface netUpdateInterface;
	private NetAppDetailsInterface netAppDetailsInterface;
	private NetSearchInterface netSearchInterface;
	
	/**
	 * The single instance, set by getInstannce on its first call and then kept for the life of the
	 * class.
	 */
	private static InterfaceFactory interfaceFactory;
	
	/**
	 * Private so that getInstannce is the only way to obtain the factory.
	 */
	private InterfaceFactory() {

	}

	/**
	 * 获取实例
	 * 
	 * @return 实例
	 */
	public static InterfaceFactory getInstannce() {
		// A new factory is created only while the field is still null, so later calls return the
		// same object and the same cache.
		if (null == interfaceFactory)
			interfaceFactory = new InterfaceFactory();

		return interfaceFactory;
	}

	/**
	 * 获取分类相应的接口
	 * @return 相应接口
	 */
	public NetClassifyInterface getClassifyInterface() {
		// The classify implementation is stored under GAME_INTERFACE_NAME. Two getters sharing one
		// key would make the second cast fail with ClassCastException.
		netGameInterface = (NetClassifyInterface) mMap.get(InterfaceFactory.GAME_INTERFACE_NAME);
		if (null == netGameInterface) {
			netGameInterface = new NetClassfiyInterfaceImpl();
			mMap.put(InterfaceFactory.GAME_INTERFACE_NAME, netGameInterface);
		}
		return netGameInterface;
	}

	/**
	 * 获取排行接口
	 * @return 针对排行接口
	 */
	public NetRankingInterface getRankingInterface() {
		// Stored under SOFT_INTERFACE_NAME rather than RANKING_INTERFACE_NAME, so that key string
		// belongs to the ranking implementation in this map.
		netRankingInterface = (NetRankingInterface) mMap.get(InterfaceFactory.SOFT_INTERFACE_NAME);
		if (null == netRankingInterface) {
			netRankingInterface = new NetRankingInterfaceImpl();
			mMap.put(InterfaceFactory.SOFT_INTERFACE_NAME, netRankingInterface);
		}

		return netRankingInterface;
	}

	/**
	 * 获取相册接口
	 * @return 相册接口
	 */
	public NetAlbumInterface getAlubmInterface() {
		// On the first call, for example, the map has no entry, so a new NetAlbumInterfaceImpl is
		// stored and returned; from then on the same object comes back.
		netAlbumInterface = (NetAlbumInterface) mMap.get(InterfaceFactory.ALBUM_INTERFACE_NAME);
		if (null == netAlbumInterface) {
			netAlbumInterface = new NetAlbumInterfaceImpl();
			mMap.put(InterfaceFactory.ALBUM_INTERFACE_NAME, netAlbumInterface);
		}
		return netAlbumInterface;
	}

	/**
	 * 获取礼包接口
	 * @return 礼包接口
	 */
	public NetGiftInterface getGiftInterface() {
		// Same lookup-or-create step as the other getters, keyed by GIFT_INTERFACE_NAME.
		netGiftInterface = (NetGiftInterface) mMap.get(InterfaceFactory.GIFT_INTERFACE_NAME);
		if (null == netGiftInterface) {
			netGiftInterface = new NetGiftInterfaceImpl();
			mMap.put(InterfaceFactory.GIFT_INTERFACE_NAME, netGiftInterface);
		}
		
		return netGiftInterface;
	}

	/**
	 * 获取主页信息页面的信息
	 * @return netHomeInterface接口
	 */
	public NetHomeInterface getHomeInterface() {
		// The home implementation is also used by LoadingActivity from a background thread, so it
		// is the same cached object the UI code receives.
		netHomeInterface = (NetHomeInterface) mMap.get(InterfaceFactory.HOME_INTERFACE_NAME);
		if (null == netHomeInterface) {
			netHomeInterface = new NetHomeInterfaceImpl();
			mMap.put(InterfaceFactory.HOME_INTERFACE_NAME, netHomeInterface);
		}
		return netHomeInterface;
	}
	
	/**
	 * 获取App的更新接口
	 * @return 更新接口
	 */
	public NetUpdateInterface getNetUpdateInterface() {
		// Created only when first requested, so the update implementation is not built until an
		// update check asks for it.
		netUpdateInterface = (NetUpdateInterface) mMap.get(InterfaceFactory.UPDATE_INTERFACE_NAME);
		if (null == netUpdateInterface) {
			netUpdateInterface = new NetUpdateInterfaceImpl();
			mMap.put(InterfaceFactory.UPDATE_INTERFACE_NAME, netUpdateInterface);
		}
		return netUpdateInterface;
	}
	
	/**
	 * 获取app详情界面的接口
	 * @return app详情接口
	 */
	public NetAppDetailsInterface getNetAppDetailsInterface() {
		// Keyed by APPDETAILS_INTERFACE_NAME, a string distinct from every other key in this
		// class.
		netAppDetailsInterface = (NetAppDetailsInterface) mMap.get(InterfaceFactory.APPDETAILS_INTERFACE_NAME);
		if (null == netAppDetailsInterface) {
			netAppDetailsInterface = new NetAppDetailsInterfaceImpl();
			mMap.put(InterfaceFactory.APPDETAILS_INTERFACE_NAME, netAppDetailsInterface);
		}
		return netAppDetailsInterface;
	}

	/**
	 * 获取搜索的接口
	 * @return 获取搜索的接口
	 */
	public NetSearchInterface getNetSearchInterface() {
		// Last of the cached kinds, keyed by SEARCH_INTERFACE_NAME and following the same
		// create-once pattern.
		netSearchInterface = (NetSearchInterface) mMap.get(InterfaceFactory.SEARCH_INTERFACE_NAME);
		if (null == netSearchInterface) {
			netSearchInterface = new NetSearchInterfaceImpl();
			mMap.put(InterfaceFactory.SEARCH_INTERFACE_NAME, netSearchInterface);
		}
		return netSearchInterface;
	}
}
