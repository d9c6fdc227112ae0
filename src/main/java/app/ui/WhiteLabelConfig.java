/*
 * Reads a JSON configuration from a raw resource once, under double-checked locking, and serves
 * its values through typed getters. Those getters return null, or a default, for missing or
 * unconvertible keys. For white-label packages, the load also patches the parsed object with text
 * files from a devFiles folder in external app storage: API URL, API key, client id and forced
 * locale. Login pairs from that folder are collected into the shared credentials list. The write
 * methods need that folder to exist, so ensureDevFilesDir must run first, and their changes only
 * show after a new load, since the config is cached for the process.
 */
package app.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.tuple.Pair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhiteLabelConfig {
	
	/**
	 * Stays null until a loadConfig call parses the resource. Code that reads the field directly
	 * sees null before that.
	 */
	private static volatile JSONObject config;
	/**
	 * Set only inside loadOverrides, so it stays false until the config has been loaded once.
	 */
	public static boolean isWhiteLabel;
	/**
	 * Filled at most once, during the first successful parse, and only for white-label packages;
	 * it is never cleared.
	 */
	public static final List<Pair<String, String>> credentials = new ArrayList<Pair<String, String>>();
	public static final class WhiteLabelOverride {
 
		public final String name;
		public final String apiEnvUrl;
		public final String apiKey;
		
		/**
		 * All three keys are required; a missing one throws JSONException.
		 */
		WhiteLabelOverride(JSONObject json) throws JSONException {
			name = json.getString("name");
			apiEnvUrl = json.getString("api_env_url");
			apiKey = json.getString("api_key");
		}
	}
	
	@Nullable
	private static Integer getConfigInt (Context context, String id) {
		JSONObject json = loadConfig(context);
		if (json == null || !json.has(id)) {
			return null;
		}
		
		try {
			// getInt also accepts numeric strings. A value it cannot coerce throws and gives null.
			return json.getInt(id);
		} catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
	}

	public static void ensureDevFilesDir (@NonNull Context context) {
		File fileDir = getDevFilesDir(context);
		if (fileDir == null) {
			return;
		}

		if (!fileDir.isDirectory()) {
			fileDir.mkdirs();
		}
	}
	
	/**
	 * A null override deletes the three files, so the next load uses the resource values.
	 * Otherwise a null client id becomes an empty file, which loadOverrides reads back as no
	 * client id. Throws when the devFiles folder does not exist yet.
	 */
	public static void writeOverrides (@NonNull Context context, @Nullable WhiteLabelOverride override, @Nullable Integer clientId) throws IOException {
		String path = getDevFilesDirPath(context);
		if (path == null) {
			throw new RuntimeException("Can't find wl override files directory");
		}
		final String envUrlPath = path+File.separator+"env_url.txt";
		final String apiKeyPath = path+File.separator+"api_key.txt";
		final String clientIdPath = path+File.separator+"client_id.txt";
		
		if (override == null) {
			new File(envUrlPath).delete();
			new File(apiKeyPath).delete();
			new File(clientIdPath).delete();
			
		} else {
			GeneralUtils.writeFile(envUrlPath, override.apiEnvUrl.getBytes());
			GeneralUtils.writeFile(apiKeyPath, override.apiKey.getBytes());
			
			if (clientId == null) {
				GeneralUtils.writeFile(clientIdPath, "".getBytes());
			} else {
				GeneralUtils.writeFile(clientIdPath, Integer.toString(clientId).getBytes());
			}
		}
	}
	
	private static void loadOverrides (@NonNull Context context, @NonNull JSONObject rootObj) throws IOException, JSONException {
		// Non-white-label packages skip every file override and leave the credentials list empty.
		isWhiteLabel = isWhiteLabelPackage(context);
		if (!isWhiteLabel) {
			return;
		}
		String path = getDevFilesDirPath(context);
		credentials.addAll(loadCredentials(context));
		final String envUrlPath = path+File.separator+"env_url.txt";
		final String apiKeyPath = path+File.separator+"api_key.txt";
		final String clientIdPath = path+File.separator+"client_id.txt";
		
		String envUrl = GeneralUtils.readFile(new File(envUrlPath));
		String apiKey = GeneralUtils.readFile(new File(apiKeyPath));
		
		String tmp = GeneralUtils.readFile(new File(clientIdPath));
		// A non-numeric client id throws here, before the locale and environment values are
		// applied. loadConfig then keeps the object with resource values only, plus the
		// credentials already added.
		Integer clientId = GeneralUtils.isEmpty(tmp) ? null : Integer.parseInt(tmp);
		
		final String language = path+File.separator+"forced_language.txt";
		// Only the file's existence is checked, so a file emptied by writeForcedLanguage(null)
		// still overrides the locale with its content.
		if (new File(language).exists()) {
			rootObj.put("com.jalladex.enforced_locale", GeneralUtils.readFile(new File(language)));
		}
		
		// Environment overrides apply only when both the URL and the key are set
		if (GeneralUtils.isEmpty(envUrl) || GeneralUtils.isEmpty(apiKey))
			return;
		
		
		rootObj.put("com.jalladex.ws.apikey", apiKey);
		rootObj.put("com.jalladex.ws.url", envUrl);
		// With a null client id, org.json's put removes the key, so getClientId then returns null.
		rootObj.put("com.jalladex.clientid", clientId);
	}
	
	public static String getAppLabel (Context context) {
		ApplicationInfo applicationInfo = context.getApplicationInfo();
	    return context.getPackageManager().getApplicationLabel(applicationInfo).toString();
	}
	
	private static String getConfigString (Context context, String id) {
		JSONObject json = loadConfig(context);
		if (json == null || !json.has(id)) {
			return null;
		}
		
		try {
			// getString turns non-string values into text, so a number comes back as its decimal
			// string.
			return json.getString(id);
		} catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
	}

	public static String getPackageName (Context context) {
		return context.getPackageName();
	}
	
	public static void writeForcedLanguage (@NonNull Context context, @Nullable String language) throws IOException {
		String path = getDevFilesDirPath(context);
		if (path == null) {
			throw new RuntimeException("Can't find wl override files directory");
		}
		final String lanuage = path+File.separator+"forced_language.txt";
		
		// A null language writes an empty file rather than deleting it.
		if (language == null) {
			GeneralUtils.writeFile(lanuage, "".getBytes());
		} else {
			GeneralUtils.writeFile(lanuage, language.getBytes());
		}
	}
	
	// First word of the version name, dots removed, without its first two digits
	public static int getMajorVersion (Context context) {
        try {
            // Example: "2.31.5 beta" becomes "2.31.5", then "2315", then "15". A name that is too
            // short or not numeric, including the "???" fallback, gives 0.
            return Integer.parseInt(getVersionName(context).split(" ")[0].replaceAll("\\.", "").substring(2));
        } catch (Throwable e) {
            e.printStackTrace();
            return 0;
        }
	}

	public static String getVersionName (Context context) {
		try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable e) {
            e.printStackTrace();
            return "???";
        }
	}
	
	/** Package name, version name and version code, one per line, for the version information page. */
	public static String getAppVersionFullString (@NonNull Context context) {
		try {
			android.content.pm.PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return "Package name: " + pInfo.packageName + "\n" +
					"Version name: " + pInfo.versionName + "\n" +
					"Version code: " + pInfo.versionCode;
		} catch (Throwable e) {
			e.printStackTrace();
			return "???";
		}
	}

	public static String getPrivacyPolicyURL (Context context) {
		return getConfigString(context, "com.jalladex.privacypolicy.url");
	}

	public static String getAppVersionName (@NonNull Context context) {
		try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable e) {
            e.printStackTrace();
            return "???";
        }
	}

	public static List<WhiteLabelOverride> getOverrides (@NonNull Context context) {
		String path = getDevFilesDirPath(context);
		if (path == null) {
			throw new RuntimeException("Can't find wl override files directory");
		}
		List<WhiteLabelOverride> overrides = new ArrayList<WhiteLabelOverride>();
		try {
			// Reads the cached field without loading it, so before the first load this returns an
			// empty list. A malformed entry stops the loop, and the entries before it are kept.
			// The folder check above throws if devFiles does not exist.
			JSONArray overrideArray = config.getJSONArray("com.jalladex.wl.overrides");
			
			for (int i = 0; i < overrideArray.length(); i++) {
				overrides.add(new WhiteLabelOverride(overrideArray.getJSONObject(i)));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return overrides;
	}
	
	public static int getVersionCode(@NonNull Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Throwable e) {
            e.printStackTrace();
            return 0;
        }
	}

	@Nullable
	public static Integer getClientId (Context context) {
		return getConfigInt(context, "com.jalladex.clientid");
	}

    public static int getDebugLogsVerboseLevel (Context context) {
        Integer level = getConfigInt(context, "com.jalladex.debuglogsverboselevel");
        return level == null ? 0 : level;
    }

	@Nullable
	private static File getDevFilesDir (@NonNull Context context) {
		// getExternalFilesDir returns null when shared storage is unavailable, and callers then
		// get null.
		File externalPath = context.getExternalFilesDir(null);
		if (externalPath == null) {
			return null;
		}
		return new File(externalPath.getAbsolutePath()+File.separator+"devFiles");
	}
	
	private static String getDevFilesDirPath (@NonNull Context context) {
		File fileDir = getDevFilesDir(context);
		// Also null when devFiles is missing or is a plain file; creating it is left to
		// ensureDevFilesDir.
		return fileDir == null || !fileDir.isDirectory() ? null : fileDir.getAbsolutePath();
	}

	public static String getEnforcedLocale (Context context) {
		return getConfigString(context, "com.jalladex.enforced_locale");
	}

	public static String getPlayStoreUrl (Context context) {
		// Read through ViewUtils.getMetaData rather than the JSON config, so file overrides do not
		// change it.
		return app.imaging.ViewUtils.getMetaData(context, "com.jalladex.googleplayservices.marketurl");
	}

	public static String getSupportEmail (Context context) {
		return getConfigString(context, "com.jalladex.support.email");
	}
	
	// If applying the overrides fails, the config parsed so far is still kept
	private static JSONObject loadConfig (Context context) {
		if (config == null) {
			synchronized (WhiteLabelConfig.class) {
				if (config == null) {
					JSONObject rootObject = null;
					try {
						rootObject = new JSONObject(app.imaging.ViewUtils.readRawText(context, R.raw.wl_config));
						loadOverrides(context, rootObject);
					} catch (Throwable e) {
						e.printStackTrace();
					} finally {
						// A parse failure leaves rootObject null, so config stays null and the
						// next call tries the whole load again.
						config = rootObject;
					}
				}
			}
		}
		return config;
	}
	
	@NonNull
	private static java.util.List<Pair<String, String>> loadCredentials (@NonNull Context context) {
		List<Pair<String, String>> credentials = new ArrayList<Pair<String, String>>();
		
		String path = getDevFilesDirPath(context);
		if (path == null) {
			return credentials;
		}

		File credentialsFile = new File(path+File.separator+"credentials.json");
		if (!credentialsFile.exists()) {
			return credentials;
		}

		try {
			// The file holds an array of two-element arrays, login then password. The first
			// malformed entry ends parsing, and earlier pairs are kept.
			JSONArray credentialsArray = new JSONArray(GeneralUtils.readFile(credentialsFile));
			
			for (int i = 0; i < credentialsArray.length(); i++) {
				JSONArray item = credentialsArray.getJSONArray(i);
				String login = item.getString(0);
				String password = item.getString(1);
				
				credentials.add(new Pair<String, String>(login, password));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		

		return credentials;
	}

	public static String getApiKey (Context context) {
		return getConfigString(context, "com.jalladex.ws.apikey");
	}
	
	@NonNull
	public static String getEnvName (Context context) {
		String url = getApiUrl(context);
		if (url.startsWith("https://api")) {
			return "US";
		}
		if (url.startsWith("https://usstagingapi")) {
			return "STG";
		}
		if (url.startsWith("https://canapi")) {
			return "CAN";
		}

		return "???";
	}

	public static String getApiUrl (Context context) {
		return getConfigString(context, "com.jalladex.ws.url");
	}
	
	public static boolean isWhiteLabelPackage (final Context context) {
		final String name = getPackageName(context);
		// True only for three fixed package names: a base name and its debug and beta variants.
		return "com.readyeducation.generic".equals(name)
				|| "com.readyeducation.generic.debug".equals(name)
				|| "com.readyeducation.generic.beta".equals(name);
	}
}
