/*
 * Supplies app package info and white-label configuration values to the rest of the app. Config
 * values come from a raw JSON resource, parsed once into a shared static cache by the first getter
 * that needs it. For the generic app builds, that first load also merges override files from a
 * folder on external storage, loads test credentials and turns on the dev-options flag. The
 * setters only write or delete those override files, so their effect shows on a later fresh load
 * of the cache. The override folder has to exist before the setters are used;
 * attemptCreateWLOverrideFolderIfNotExisting tries to create it.
 */
package com.jalladex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.utils.Utils;
import com.jalladex.utils.tuple.Tuple2NN;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class REAppConstants {

	public static final int LARGE_SCREEN_SIZE_DIP = 512;

	/**
	 * Keys read from the white-label config JSON; all four can be replaced from override files by
	 * initializeWLOverrides.
	 */
	private static final String WL_CONFIG_KEY_CLIENTID = "com.jalladex.clientid";
	private static final String WL_CONFIG_KEY_APIKEY = "com.jalladex.ws.apikey";
	private static final String WL_CONFIG_KEY_WSURL = "com.jalladex.ws.url";
	private static final String WL_CONFIG_KEY_FORCED_LANGUAGE = "com.jalladex.enforced_locale";
	
	/**
	 * File names inside the override folder; each holds one raw value, except the credentials
	 * file, which holds JSON.
	 */
	private static final String WL_OVERRIDE_ENV_URL_FILE_NAME = "env_url.txt";
	private static final String WL_OVERRIDE_ENV_API_KEY_FILE_NAME = "api_key.txt";
	private static final String WL_OVERRIDE_CLIENT_ID_FILE_NAME = "client_id.txt";
	private static final String WL_OVERRIDE_LANGUAGE_FILE_NAME = "forced_language.txt";
	private static final String WL_OVERWRRIDE_CREDENTIALS_NAME_FILE_NAME = "credentials.json";
	/**
	 * Folder path relative to the external storage root.
	 */
	private static final String WL_OVERRIDE_FOLDER_PATH_FROM_SD_CARD_FILE_NAME = "com.readyeducation" + File.separator + "7264616637";
	
	/**
	 * Cache of the parsed config shared by all getters; it stays null while the raw resource fails
	 * to parse, so each later call tries again.
	 */
	private static JSONObject WL_CONFIG_JSON;
	
	/**
	 * False until the first config load, which sets it to isGenericApp for this package.
	 */
	public static boolean DEV_OPTIONS_ENABLED;
	
	/**
	 * Username and password pairs read from the credentials override file during the generic app's
	 * first config load.
	 */
	public static final List<Tuple2NN<String, String>> WL_CONFIG_CREDENTIALS = new ArrayList<>();
	
	/**
	 * The result of mkdirs is ignored; the override helpers below return null or throw until this
	 * folder exists.
	 */
	public static void attemptCreateWLOverrideFolderIfNotExisting() {
		File extStorage = Environment.getExternalStorageDirectory();
		if (extStorage != null && extStorage.isDirectory()) {
			File folder = new File(extStorage.getAbsolutePath() + File.separator + WL_OVERRIDE_FOLDER_PATH_FROM_SD_CARD_FILE_NAME);
			if (!folder.isDirectory()) {
				folder.mkdirs();
			}
		}
	}
	
	public static String getAppName(Context _context) {
		ApplicationInfo applicationInfo = _context.getApplicationInfo();
		return _context.getPackageManager().getApplicationLabel(applicationInfo).toString();
	}
	public static String getAppPackageName(Context _context) {
		return _context.getPackageName();
	}
	
	/**
	 * Returns 0 when the package info lookup fails.
	 */
	public static int getAppVersionCode(Context _context) {
		try {
			PackageInfo pInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
			return pInfo.versionCode;
		}catch(Throwable t) {
			t.printStackTrace();
			return 0;
		}
	}
	/**
	 * Gives three labeled lines (package name, version name, version code); on failure returns
	 * UNKNOWN_STR.
	 */
	public static String getAppVersionFullString(Context _context) {
		try {
			PackageInfo pInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
			return "Package name: " + pInfo.packageName + "\n" +
					"Version name: " + pInfo.versionName + "\n" +
					"Version code: " + pInfo.versionCode;
		}catch(Throwable t) {
			t.printStackTrace();
			return DevOptionsStrings.UNKNOWN_STR;
		}
	}
	public static String getAppVersionName(Context _context) {
		try {
			PackageInfo pInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
			return pInfo.versionName;
		}catch(Throwable t) {
			t.printStackTrace();
			return DevOptionsStrings.UNKNOWN_STR;
		}
	}
	
	/**
	 * Null when the key is absent or not an integer, including after an override with an empty
	 * client id has removed it.
	 */
	public static @Nullable Integer getClientId(Context _context) {
		return getWLConfigJSONInteger(_context, WL_CONFIG_KEY_CLIENTID);
	}
	
	/**
	 * Read from manifest meta-data through getMetaDataString, not from the white-label config.
	 */
	public static String getGooglePlayServicesMarketURL(Context _context) {
		return AndroidUtils.getMetaDataString(_context, "com.jalladex.googleplayservices.marketurl");
	}
	public static String getWSURL(Context _context) {
		return getWLConfigJSONString(_context, WL_CONFIG_KEY_WSURL);
	}
	public static String getWSAPIKey(Context _context) {
		return getWLConfigJSONString(_context, WL_CONFIG_KEY_APIKEY);
	}
	
	/**
	 * Maps the service URL to a region label by testing the prefixes in order; any URL that
	 * matches none of them gives "???".
	 */
	public static String getWSEnvPrefix(Context _context) {
		String wsURL = getWSURL(_context);
		if (wsURL.startsWith("https://api")) {
			return "US";
		}else if (wsURL.startsWith("https://usstagingapi")) {
			return "STG";
		}else if (wsURL.startsWith("https://canapi")) {
			return "CAN";
		}else if (wsURL.startsWith("https://seaapi")) {
			return "SEA";
		}else {
			return "???";
		}
	}
	
	public static String getSupportEmail(Context _context) {
		return getWLConfigJSONString(_context, "com.jalladex.support.email");
	}
	
	/**
	 * A missing or non-integer level counts as 0.
	 */
	public static int getDebugLogsVerboseLevel(Context _context) {
		Integer verboseLevel = getWLConfigJSONInteger(_context, "com.jalladex.debuglogsverboselevel");
		return verboseLevel == null? 0 : verboseLevel;
	}
	
	public static String getPrivacyPolicyURL(Context _context) {
		return getWLConfigJSONString(_context, "com.jalladex.privacypolicy.url");
	}
	
	/**
	 * For the generic app this may hold the content of the language override file.
	 */
	public static String getEnforcedLocale(Context _context) {
		return getWLConfigJSONString(_context, WL_CONFIG_KEY_FORCED_LANGUAGE);
	}
	
	/**
	 * Hard-coded labels; UNKNOWN_STR is also what the version lookups above return on failure.
	 */
	public static final class DevOptionsStrings {
		public static final String UNKNOWN_STR = "???";
		
		public static final String DEV_OPTION_MESSAGE = "Dev option message: ";
		public static final String OVERWRITE_WL_CONFIG = "Overwrite WL config";
		public static final String CHECKIN_RATING_DELAY = "Checkin rating delay: ";
		public static final String SUB_PANE_PX_THRESHOLD = "Sub pane px threshold: ";
		public static final String FCM_REG_ID = "FCM Registration ID";
		public static final String KEEP_COOKIES = "Keep cookies";
		public static final String GENERIC_APP_DEFAULT = "Generic app default";
		public static final String INTEGRATION_DEV_ENVIRONMENT = "Integration dev env";
		public static final String ENFORCE_FRENCH = "Enforce French";
		public static final String ENFORCE_FRENCH_TOGGLE_ON_QUESTION = "Enable \"Force French language\"?";
		public static final String ENFORCE_FRENCH_TOGGLE_OFF_QUESTION = "Disable \"Force French language\"?";
		public static final String FORCE_CLOSE_TOP_PAGE = "Force close top page";
		public static final String ANALYTICS_DEVICE_ID = "Analytics Device ID";
		public static final String NO_CLIENT_ID_ERROR_MESSAGE = "This school doesn't have a client id associated T_T";
		public static final String SCHOOL_ID_Q = "School ID?";
		public static final String START_CONSOLE_ON_APP_LAUNCH = "Start console on app launch";
		public static final String SCHOOL_NOT_FOUND_ERROR_MESSAGE = "School not found";
		public static final String CHANGE_USER_SCHOOL_BY_ID = "Change user school by id";
		public static final String OPEN_LOGIN_PAGE = "Open login page";
		public static final String DELAY_IN_SECONDS = "Delay in seconds";
		public static final String THRESHOLD_IN_PIXELS = "Threshold in pixels";
		public static final String USER_NOT_DEV = "User is not dev";
		public static final String APP_DATA_SUMMARY = "App Data Summary";
		public static final String CANCEL = "Cancel";
		public static final String YES = "Yes";
		public static final String PARSE_ERROR = "PARSE ERROR";
		public static final String OPEN_DEV_CONSOLE = "Dev Console";
		public static final String USER_NOT_SIGNED_IN = "User is not signed in";
		public static final String USER_ALREADY_SIGNED_IN = "User already signed in";
		public static final String CHANGE_USER_SCHOOL_BY_SEARCH = "Change user school by name";
		public static final String ENABLE_WEBVIEW_DEBUGGING = "Enable Webview Debugging";
	}
	
	/**
	 * The double-checked lock makes the resource parse and override merge happen once. If the
	 * merge throws, the finally still caches the parsed, partly overridden object, so that failure
	 * is never retried.
	 */
	private static JSONObject getWLConfigJSON(Context _context) {
		if (WL_CONFIG_JSON == null) {
			synchronized(REAppConstants.class) {
				if (WL_CONFIG_JSON == null) {
					JSONObject wsConfigJSON = null;
					try {
						wsConfigJSON = new JSONObject(AndroidUtils.rawResourceToString(_context, R.raw.wl_config));
						initializeWLOverrides(_context, wsConfigJSON);
					} catch(Throwable t) {
						t.printStackTrace();
					} finally {
						// keep the parsed config even if applying the overrides failed
						WL_CONFIG_JSON = wsConfigJSON;
					}
				}
			}
		}
		return WL_CONFIG_JSON;
	}
	
	/**
	 * One selectable environment from the config's override list; the constructor throws
	 * JSONException if any of its three string fields is absent.
	 */
	public static final class WLOverrideEntry {
		public final String name;
		public final String apiEnvUrl;
		public final String apiKey;
		
		WLOverrideEntry(JSONObject _wlConfigOverrideJson) throws JSONException {
			this.name = _wlConfigOverrideJson.getString("name");
			this.apiEnvUrl = _wlConfigOverrideJson.getString("api_env_url");
			this.apiKey = _wlConfigOverrideJson.getString("api_key");
		}
	}
	
	/**
	 * Returns null when external storage or the override folder is absent; the setters check this
	 * before writing.
	 */
	private static String getWLOverrideFolderAbsPath() {
		File extStorage = Environment.getExternalStorageDirectory();
		if (extStorage != null && extStorage.isDirectory()) {
			File folder = new File(extStorage.getAbsolutePath() + File.separator + WL_OVERRIDE_FOLDER_PATH_FROM_SD_CARD_FILE_NAME);
			if (!folder.isDirectory()) return null;
			return folder.getAbsolutePath();
		}else {
			return null;
		}
	}
	
	@NonNull
	private static List<Tuple2NN<String, String>> getWLOverrideCredentials() {
		List<Tuple2NN<String, String>> resultList = new ArrayList<>();
		
		String wlOverideFolderPath = getWLOverrideFolderAbsPath();
		if (wlOverideFolderPath == null) {
			return resultList;
		}
		
		File overridableCredentialsFile = new File( wlOverideFolderPath + File.separator + WL_OVERWRRIDE_CREDENTIALS_NAME_FILE_NAME);
		if (!overridableCredentialsFile.exists()) {
			return resultList;
		}
		
		try {
			String credentialsRaw = Utils.fileContentToString(overridableCredentialsFile);
			JSONArray credentialsList = new JSONArray(credentialsRaw);
			for (int i = 0; i < credentialsList.length(); i++) {
				JSONArray credential = credentialsList.getJSONArray(i);
				String username = credential.getString(0);
				String password = credential.getString(1);
				resultList.add(new Tuple2NN<>(username, password));
			}
		}catch(Throwable t) {
			t.printStackTrace();
		}
		return resultList;
	}
	
	/**
	 * For the generic app, lets files in the override folder replace the env details of the compile-time WL config.
	 */
	private static void initializeWLOverrides(Context _context, @NonNull JSONObject _compileTimeWLConfig) throws IOException, JSONException {
		// Non-generic builds leave the flag false and skip every override file.
		DEV_OPTIONS_ENABLED = isGenericApp(_context);
		if (!DEV_OPTIONS_ENABLED) return;
		
		String wlOverideFolderPath = getWLOverrideFolderAbsPath();
		// Credentials are appended before any of the file reads below can throw, so they stay even
		// if the merge fails later.
		WL_CONFIG_CREDENTIALS.addAll(getWLOverrideCredentials());
		
		String overridenApiEnvUrl = Utils.fileContentToString(new File( wlOverideFolderPath + File.separator + WL_OVERRIDE_ENV_URL_FILE_NAME));
		String overridenApiEnvKey = Utils.fileContentToString(new File( wlOverideFolderPath + File.separator + WL_OVERRIDE_ENV_API_KEY_FILE_NAME));
		String overridenClientIdStr = Utils.fileContentToString(new File(wlOverideFolderPath + File.separator + WL_OVERRIDE_CLIENT_ID_FILE_NAME));
		// An empty client id file gives null; non-numeric content throws NumberFormatException,
		// which ends the merge and is caught by getWLConfigJSON.
		Integer overridenClientId = Utils.isStringNullOrEmpty(overridenClientIdStr)? null : Integer.parseInt(overridenClientIdStr);

		File overridenLanguageFile = new File( wlOverideFolderPath + File.separator + WL_OVERRIDE_LANGUAGE_FILE_NAME);
		if (overridenLanguageFile.exists()) {
			_compileTimeWLConfig.put(WL_CONFIG_KEY_FORCED_LANGUAGE, Utils.fileContentToString(overridenLanguageFile));
		}
		// URL and key are only applied as a pair listed in the compile-time overrides; otherwise the
		// compile-time environment stays, though the language override above still applies.
		if (Utils.isStringNullOrEmpty(overridenApiEnvUrl) || Utils.isStringNullOrEmpty(overridenApiEnvKey)) return;
		if (!isListedWLOverride(_compileTimeWLConfig, overridenApiEnvUrl, overridenApiEnvKey)) return;
		
		// All three values are replaced together; a null client id makes JSONObject.put remove
		// that key, so getClientId then returns null rather than the compile-time id.
		_compileTimeWLConfig.put(WL_CONFIG_KEY_APIKEY, overridenApiEnvKey);
		_compileTimeWLConfig.put(WL_CONFIG_KEY_WSURL, overridenApiEnvUrl);
		_compileTimeWLConfig.put(WL_CONFIG_KEY_CLIENTID, overridenClientId);
	}
	
	/**
	 * Only an entry whose URL and key both match counts. For example, a URL equal to entry 0 and a
	 * key equal to entry 1 gives false. A missing list or non-object entries never match.
	 */
	private static boolean isListedWLOverride(@NonNull JSONObject _config, String _apiEnvUrl, String _apiKey) {
		JSONArray overrides = _config.optJSONArray("com.jalladex.wl.overrides");
		if (overrides == null) return false;
		for (int i = 0; i < overrides.length(); i++) {
			JSONObject entry = overrides.optJSONObject(i);
			if (entry != null && _apiEnvUrl.equals(entry.optString("api_env_url", null)) && _apiKey.equals(entry.optString("api_key", null))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Null writes an empty file instead of deleting it, so the file still exists on the next load;
	 * the cached config sees either change only after a fresh load.
	 */
	public static void setLanguageOverride(@Nullable String _languageOverride) throws IOException {
		String wlOverideFolderPath = getWLOverrideFolderAbsPath();
		if (wlOverideFolderPath == null) {
			throw new RuntimeException("Can't find wl override files directory");
		}
		
		Utils.writeBytesToFile(wlOverideFolderPath + File.separator + WL_OVERRIDE_LANGUAGE_FILE_NAME, (_languageOverride == null? "" : _languageOverride).getBytes());
	}
	
	/**
	 * A null entry deletes the URL, key and client id files but leaves the language file, so the
	 * next load keeps the compile-time environment. A written pair is applied only if it matches
	 * an entry in the config's override list.
	 */
	public static void setWLOverride(@Nullable WLOverrideEntry _entry, @Nullable Integer _clientId) throws IOException {
		String wlOverideFolderPath = getWLOverrideFolderAbsPath();
		if (wlOverideFolderPath == null) {
			throw new RuntimeException("Can't find wl override files directory");
		}
		
		String apiEnvUrlFilePath = wlOverideFolderPath + File.separator + WL_OVERRIDE_ENV_URL_FILE_NAME;
		String apiEnvKeyFilePath = wlOverideFolderPath + File.separator + WL_OVERRIDE_ENV_API_KEY_FILE_NAME;
		String clientIdFilePath = wlOverideFolderPath + File.separator + WL_OVERRIDE_CLIENT_ID_FILE_NAME;
		
		if (_entry == null) {
			new File(apiEnvUrlFilePath).delete();
			new File(apiEnvKeyFilePath).delete();
			new File(clientIdFilePath).delete();
		}else {
			Utils.writeBytesToFile(apiEnvUrlFilePath, _entry.apiEnvUrl.getBytes());
			Utils.writeBytesToFile(apiEnvKeyFilePath, _entry.apiKey.getBytes());
			// A null client id is written as an empty file, which the next load turns into removal
			// of the client id key.
			Utils.writeBytesToFile(clientIdFilePath, (_clientId == null? "" : Integer.toString(_clientId)).getBytes());
		}
	}
	
	/**
	 * Reads the cached field directly rather than through getWLConfigJSON, so a config getter must
	 * have run first. Until then, or when an entry lacks a field, the catch ends the loop and the
	 * entries parsed so far are returned.
	 */
	public static List<WLOverrideEntry> getAvailableWLOverrides() {
		if (getWLOverrideFolderAbsPath() == null) {
			throw new RuntimeException("Can't find wl override files directory");
		}
		
		List<WLOverrideEntry> availableOverideList = new ArrayList<>();
		try {
			JSONArray obj = WL_CONFIG_JSON.getJSONArray("com.jalladex.wl.overrides");
			int size = obj.length();
			for (int i = 0; i < size; i++) {
				availableOverideList.add(new WLOverrideEntry(obj.getJSONObject(i)));
			}
		}catch(Throwable t) {
			t.printStackTrace();
		}
		return availableOverideList;
	}
	
	/**
	 * getInt also accepts numeric strings; any other value throws and gives null here.
	 */
	private static @Nullable Integer getWLConfigJSONInteger(Context _context, String _keyName) {
		JSONObject wlConfigParams = getWLConfigJSON(_context);
		if (wlConfigParams != null && wlConfigParams.has(_keyName)) {
			try {
				return wlConfigParams.getInt(_keyName);
			}catch(Throwable t) {
				t.printStackTrace();
				return null;
			}
		}else {
			return null;
		}
	}
	
	/**
	 * Null for an absent key or an unloaded config; getString turns non-string values into text.
	 */
	private static String getWLConfigJSONString(Context _context, String _keyName) {
		JSONObject wsParamsConfig = getWLConfigJSON(_context);
		if (wsParamsConfig != null && wsParamsConfig.has(_keyName)) {
			try {
				return wsParamsConfig.getString(_keyName);
			}catch(Throwable t) {
				t.printStackTrace();
				return null;
			}
		}else {
			return null;
		}
	}
	
	/**
	 * True only for the three generic package names (plain, debug and beta); this decides whether
	 * the override files and dev options apply.
	 */
	public static boolean isGenericApp(Context mActivity) {
		final String appPackageName = getAppPackageName(mActivity);
		return "com.readyeducation.generic".equals(appPackageName) || "com.readyeducation.generic.debug".equals(appPackageName) || "com.readyeducation.generic.beta".equals(appPackageName);
	}
}
