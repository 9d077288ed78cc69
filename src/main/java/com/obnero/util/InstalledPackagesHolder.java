/*
 * Keeps installed PackageInfo objects in memory, keyed by package name, in one eagerly created
 * shared instance reached through getInstance. A ConcurrentHashMap lets threads add, remove and
 * list packages without extra locking. Adding a package name that is already present replaces the
 * old entry.
 */
package com.obnero.util;

import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * 已安装的包放到此单例类的内存里，以供查询 
 * 
 */
public class InstalledPackagesHolder {

	private static InstalledPackagesHolder instance;
	
	static{
		instance = new InstalledPackagesHolder();
	}
	
	/**
	 * 已安装的包，按包名索引
	 */
	private Map<String, PackageInfo> installedPackages;
	
	/**
	 * The constructor is public, so other instances with their own maps can exist apart from the
	 * shared one.
	 */
	public InstalledPackagesHolder(){
		installedPackages = new ConcurrentHashMap<String, PackageInfo>();
	}
	
	public static InstalledPackagesHolder getInstance(){
		return instance;
	}
	
	public void addPackageInfo(PackageInfo packageInfo){
		// ConcurrentHashMap rejects null keys and values, so a null packageName throws
		// NullPointerException.
		installedPackages.put(packageInfo.packageName, packageInfo);
	}
	
	public void removePackageInfo(String packageName){
		installedPackages.remove(packageName);
	}
	
	public void addPackagesInfos(Collection<PackageInfo> packageInfos){
		for(PackageInfo pi : packageInfos){
			installedPackages.put(pi.packageName, pi);
		}
	}
	
	/**
	 * Returns a new list on each call, so changing it leaves the holder untouched; its order
	 * follows the map's iteration, not insertion.
	 */
	public List<PackageInfo> getInstalledPackageInfos(){
		List<PackageInfo> packageInfos = new ArrayList<PackageInfo>();
		for(String s : installedPackages.keySet()){
			packageInfos.add(installedPackages.get(s));
		}
		
		return packageInfos;
	}
}
