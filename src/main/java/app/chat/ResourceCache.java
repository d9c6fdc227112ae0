/*
 * Keeps a disk cache of downloaded files in a subdirectory of the activity's cache directory, each
 * file named by the MD5 of its URL. prefetch starts at most one sync at a time on the task
 * executor; a request made during a sync sets refreshQueued, which ends the download loop early so
 * startSync can begin again. getCachedImageUrl returns a file URL on a hit or "" on a miss, and a
 * miss during a sync makes onUpdated run once the sync ends. unbind sets stopped, which blocks new
 * syncs and ends the current loop.
 */
package app.chat;

import android.text.format.DateUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.school.cache.AppContext;

import com.jalladex.utils.GeneralUtils;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

abstract class ResourceCache extends BasePage {
	private String cacheDirPath;
	private boolean refreshQueued;
	private boolean refreshPending;
	private boolean downloaded;
	private boolean syncing;
	private boolean stopped;
	
	ResourceCache(AppController appController, AppContext appContext) {
		super(appController, appContext);
	}
	
	protected abstract String getCacheSubdir();
	
	protected abstract void startSync();
	
	@NonNull
	private String fileFor(String url) {
		return cacheDirPath + File.separator + GeneralUtils.md5(url);
	}
	
	@NonNull
	public synchronized String getCachedImageUrl(String url) {
		String path = fileFor(url);
		if (new File(path).exists()) {
			return "file://" + path;
		}
		// A miss during a sync may be a file still being fetched, so callers are told through
		// onUpdated when the sync ends.
		if (syncing) {
			refreshPending = true;
		}
		return "";
	}
	
	private void syncFiles(Set<String> urls) {
		// The directory is created on the first sync; if that fails, onSyncFinished still runs so
		// syncing is cleared.
		if (cacheDirPath == null) {
			ensureCacheDir();
			if (cacheDirPath == null) {
				onSyncFinished();
				return;
			}
		}
		Set<String> names = new TreeSet<String>();
		for (String url : urls) {
			names.add(GeneralUtils.md5(url));
		}
		File[] files = new File(cacheDirPath).listFiles();
		if (files != null) {
			long now = System.currentTimeMillis();
			// Files not requested for 15 days are removed
			long minTime = now - 15 * DateUtils.DAY_IN_MILLIS;
			for (File file : files) {
				String name = file.getName();
				if (names.contains(name)) {
					file.setLastModified(now);
				} else if (file.lastModified() < minTime) {
					file.delete();
				}
			}
		}
		for (String url : urls) {
			// A stop or a newer request ends the loop between downloads; files already fetched are
			// kept.
			if (stopped || refreshQueued) {
				break;
			}
			String path = fileFor(url);
			File file = new File(path);
			if (!file.exists()) {
				// The download goes to a ".tmp" file that is renamed on success, so a lookup never
				// sees a partial file under the final name.
				File temp = GeneralUtils.downloadToFile(url, path + ".tmp");
				if (temp != null && temp.renameTo(file)) {
					downloaded = true;
				}
			}
		}
		onSyncFinished();
	}
	
	@NonNull
	private static Set<String> validUrls(@Nullable Set<String> urls) {
		Set<String> validUrls = new TreeSet<String>();
		if (urls == null) {
			return validUrls;
		}
		for (String url : urls) {
			if (URLUtil.isValidUrl(url)) {
				validUrls.add(url);
			}
		}
		return validUrls;
	}
	
	abstract void onUpdated();
	
	private void ensureCacheDir() {
		try {
			File dir = appController.getMainActivity().getCacheDir();
			if (dir != null && dir.isDirectory()) {
				String path = dir.getAbsolutePath() + File.separator + getCacheSubdir();
				dir = new File(path);
			} else {
				dir = null;
			}
			dir.mkdirs();
			cacheDirPath = dir.exists() && dir.isDirectory() ? dir
					.getAbsolutePath() : null;
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	private synchronized void onSyncFinished() {
		syncing = false;
		// A queued request takes priority: startSync restarts the work, and the pending update is
		// kept for the sync that follows.
		if (refreshQueued) {
			refreshQueued = false;
			startSync();
		} else if (downloaded || refreshPending) {
			downloaded = false;
			refreshPending = false;
			// onUpdated runs only if a new file arrived or a lookup missed during the sync.
			onUpdated();
		}
	}
	
	synchronized void prefetch(final Set<String> urls) {
		if (stopped) {
			return;
		}
		if (syncing) {
			refreshQueued = true;
			return;
		}
		// Set under the lock before the task is posted, so a second call made before the task runs
		// is queued instead of starting a parallel sync.
		syncing = true;
		appController.runOnTaskExecutor(new Runnable() {
			@Override
			public void run() {
				// Invalid or missing URLs are dropped first, so a null set still runs a sync that
				// only expires old files.
				syncFiles(validUrls(urls));
			}
		});
	}
	
	@Override
	void unbind(boolean destroy) {
		stopped = true;
	}
}
