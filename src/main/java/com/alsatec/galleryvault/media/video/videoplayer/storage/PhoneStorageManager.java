/*
 * Keeps one process-wide list of storage volumes and picks the internal, removable card or USB
 * volume from it. init creates the shared instance, which builds the list at once, and update
 * rebuilds it later. Until init runs, the static getters return a new empty list or
 * StorageInfo.emptyStorage().
 */
package com.alsatec.galleryvault.media.video.videoplayer.storage;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PhoneStorageManager {

    /**
     * Shared instance set by init; it is null until then, which each static method checks.
     */
    private static PhoneStorageManager mStorageManager;

    private AbstractStorageInfoFinder mStorageInfoFinder;
    private List<StorageInfo> mStorageInfoList;

    public PhoneStorageManager(Context context) {
        mStorageInfoFinder = new StorageInfoFinderSystemService(context);
        // The list is built here, so it is ready before any getter reads it.
        updateStorageList();
    }
    
    public static void update(){
       if(mStorageManager!=null){
    	   mStorageManager.updateStorageList();
       }
    }
    
    public static void init(Context context){
    	mStorageManager = new PhoneStorageManager(context);
    }
    
    public static List<StorageInfo> getStorageList(){
    	return mStorageManager==null?new ArrayList<StorageInfo>():mStorageManager.getStorageInfoList();
    }
    
    public static StorageInfo getInnerStorage(){
    	if(mStorageManager!=null){
    		List<StorageInfo> list = mStorageManager.getStorageInfoList();
			for(StorageInfo storage : list){
				if(storage.isInternal)
					return storage;
			}
    	}
    	return  StorageInfo.emptyStorage();
    }
    
    /**
     * Takes the first non-internal volume whose path lacks "usb"; a path containing "usb1" is
     * skipped and left to getUSBStorage.
     */
    public static StorageInfo getExtraSDCardStorage(){
    	if(mStorageManager!=null){
    		List<StorageInfo> list = mStorageManager.getStorageInfoList();
			for(StorageInfo storage : list){
				if(storage.isInternal==false && !storage.path.contains("usb"))
					return storage;
			}
    	}
    	return  StorageInfo.emptyStorage();
    }
    
    public static StorageInfo getUSBStorage(){
    	if(mStorageManager!=null){
    		List<StorageInfo> list = mStorageManager.getStorageInfoList();
			for(StorageInfo storage : list){
				if(storage.isInternal==false && storage.path.contains("usb"))
					return storage; 
			}
    	}
    	return  StorageInfo.emptyStorage();
    }

    /**
     * Replaces the whole list reference instead of changing the old list in place.
     */
    private void updateStorageList() {
        mStorageInfoList = mStorageInfoFinder.buildStorageInfoList();
    }

    public List<StorageInfo> getStorageInfoList() {
        return mStorageInfoList;
    }
}
