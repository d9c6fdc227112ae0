/*
 * Maintains an on-disk image cache under the activity's cache directory, with each image stored in
 * a file named by the MD5 of its URL. startCacheUpdate(set) runs one background pass at a time: it
 * keeps wanted files fresh, deletes unwanted ones older than 15 days and downloads missing ones. A
 * request made during a pass is coalesced into one follow-up pass through the subclass's
 * no-argument startCacheUpdate. getCachedImageUrl maps a URL to a local file URL once it is
 * downloaded.
 */
package com.jalladex.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.URLUtil;

import com.jalladex.model.REModel;
import com.jalladex.utils.Utils;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

abstract class AbstractCachedImagesSubController extends AbstractSubController {
	/**
	 * 15 days in milliseconds: 15 × 24 × 3600 × 1000 = 1,296,000,000, which still fits in an int
	 * before widening to long.
	 */
	private static final long OBSOLETE_FILES_TTL = 15 * 24 * 3600 * 1000; //15d
	
	private String mImagesDirAbsPath;
	private boolean mKilled;
	private boolean mUpdating;
	private boolean mNeedsOtherUpdate;
	private boolean mNeedCacheChangedNotification;
	private boolean mChangesOccurred;

	AbstractCachedImagesSubController(final REController controller, REModel model) {
		super(controller, model);
	}
	
	protected abstract String getCacheFolderName();
	
	@Override
	void kill(boolean isKillForUserLogout) {
		mKilled = true;
	}
	
	private void attemptCreateImagesDir() {
		try {
			File imagesRootDir = controller.getMainActivity().getCacheDir();
			File imagesDir = null;
			
			if (imagesRootDir != null && imagesRootDir.isDirectory()) {
				imagesDir = new File(imagesRootDir.getAbsolutePath() + File.separator + getCacheFolderName());
			}
			
			imagesDir.mkdirs();
			
			// Stays null when the folder could not be created, so the next pass retries.
			mImagesDirAbsPath = (imagesDir.exists() && imagesDir.isDirectory() ? imagesDir.getAbsolutePath() : null);
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
	}
	
	protected abstract void startCacheUpdate();
	
	synchronized void startCacheUpdate(final Set<String> _urlsToCacheSet) {
		if (mKilled) {
			return;
		}
		
		// Only one pass runs at a time; extra requests just set a flag, and their URL sets are
		// discarded.
		if (mUpdating) {
			mNeedsOtherUpdate = true;
			return;
		}
		
		mUpdating = true;
		
		controller.runTaskInBackground(new Runnable() {
			public void run() {
				performCacheUpdateRun(sanitizeURLSet(_urlsToCacheSet));
			}
		});
	}
	
	@NonNull
	private static Set<String> sanitizeURLSet(@Nullable Set<String> urlsToCacheSet) {
		Set<String> sanitizedURLSet = new TreeSet<String>();
		
		if (urlsToCacheSet != null) {
			for (String urlString : urlsToCacheSet) {
				// Drops null and malformed URLs; the TreeSet also removes duplicates.
				if (URLUtil.isValidUrl(urlString)) {
					sanitizedURLSet.add(urlString);
				}
			}
		}
		
		return sanitizedURLSet;
	}
	
	private void performCacheUpdateRun(final Set<String> urlsToCacheSet) {
		if (mImagesDirAbsPath == null) {
			attemptCreateImagesDir();
			if (mImagesDirAbsPath == null) {
				performCacheUpdateRunEnd();
				return;
			}
		}
		
		Set<String> cachedFilesNames = new TreeSet<String>();
		for (String logoURL : urlsToCacheSet) {
			cachedFilesNames.add(Utils.stringToMD5(logoURL));
		}
		
		File[] existingImagesFiles = (new File(mImagesDirAbsPath)).listFiles();
		
		if (existingImagesFiles != null) {
			long now = System.currentTimeMillis();
			long oldestTimeToKeep = now - OBSOLETE_FILES_TTL;
			
			for (File file : existingImagesFiles) {
				if (cachedFilesNames.contains(file.getName())) { //the file is still necessary
					// Touching wanted files keeps them from reaching the TTL while they are still
					// wanted.
					file.setLastModified(now); //now that the file is being used, change its last modification time
				}
				else { //we might not need it anymore
					// For example, an unwanted file last modified 20 days ago is deleted, while
					// one from 10 days ago stays.
					if (file.lastModified() < oldestTimeToKeep) { //old file, we can delete
						file.delete();
					}
				}
			}
		}
		
		//Create missing files, by downloading them
		for (String logoURL : urlsToCacheSet) {
			// Stops downloading early when killed or when a newer request is waiting.
			if (mKilled || mNeedsOtherUpdate) {
				break;
			}
			
			String fileAbsPath = getCachedFilePathForURL(logoURL);
			File imageFile = new File(fileAbsPath);
			
			if (!imageFile.exists()) {
				// The final name, which getCachedImageUrl checks, is only created by renaming the
				// .tmp file after urlContentToFile returns it.
				File tempFile = Utils.urlContentToFile(logoURL, fileAbsPath + ".tmp");
				if (tempFile != null) {
					if (tempFile.renameTo(imageFile)) { //successfully saved the image
						mChangesOccurred = true;
					}
				}
			}
		}
		
		performCacheUpdateRunEnd();
	}
	private synchronized void performCacheUpdateRunEnd() {
		mUpdating = false;
		
		// A pending request wins and the notification waits, because its flags stay set until a
		// pass ends with nothing pending.
		if (mNeedsOtherUpdate) {
			mNeedsOtherUpdate = false;
			startCacheUpdate();
		}
		else if (mChangesOccurred || mNeedCacheChangedNotification) {
			mChangesOccurred = false;
			mNeedCacheChangedNotification = false;
			notifyCacheUpdated();
		}
	}
	void notifyCacheUpdated() {} //overridden by subclasses to notify listeners
	
	@NonNull
	public synchronized String getCachedImageUrl(String imageUrl) {
		String fileAbsPath = getCachedFilePathForURL(imageUrl);
		File imageFile = new File(fileAbsPath);
		if (imageFile.exists()) {
			return "file://" + fileAbsPath;
		}
		
		// A miss during a pass forces a notification when that pass ends, even if it downloaded
		// nothing.
		if (mUpdating) {
			mNeedCacheChangedNotification = true;
		}
		
		return "";
	}
	@NonNull
	private String getCachedFilePathForURL(String logoURL) {
		return mImagesDirAbsPath + File.separator + Utils.stringToMD5(logoURL);
	}
}
