package mp.lib.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import dialog.lib.NetworkException;
import dialog.lib.CarrierInfo;
import dialog.lib.PrefsUtils;
import dialog.lib.DebugLog;
import dialog.lib.NoOpLogger;
import dialog.lib.SmallXmlParser;

/**
 * Reads the locally cached small service XML, kept per service and per carrier. Use of the cache
 * can be locked through shared preferences.
 */
public class BundleLoader {
	private final Context context;
	private final String serviceId;
	private final String keyword;
	private final String mobileCountryCode;
	private final String mobileNetworkCode;

	/**
	 * Class for handling the locally cached small XMLs
	 */
	public BundleLoader(Context context, String serviceId, String keyword, CarrierInfo carrierInfo) {
		this.context = context;
		this.serviceId = serviceId;
		this.keyword = keyword;
		// MCC and MNC are fixed at construction; this instance never sees a later carrier change.
		this.mobileCountryCode = carrierInfo.getMcc();
		this.mobileNetworkCode = carrierInfo.getMnc();
	}

	/**
	 * Extract the service info from the cached small XML
	 * 
	 * @return Parsed {@code MessageSource}
	 * @throws NetworkException Thrown if the service info could not be retrieved
	 */
	public MessageSource loadServiceInfo() throws NetworkException {
		// The lock is checked first, so a locked cache throws even when the file exists.
		checkLocked();
		FileInputStream in = null;
		MessageSource service = null;
		final String bundleVersion = "FortumoService.xml";
		// The path is <files dir>/<serviceId>/<mcc>/<mnc>/ followed by the fixed file name.
		String basePath = context.getFilesDir().getAbsolutePath() + File.separator + serviceId + File.separator + mobileCountryCode + File.separator
				+ mobileNetworkCode + File.separator;
		String xmlPath = basePath + bundleVersion;
		File cachedXmlFile = new File(xmlPath);
		if (cachedXmlFile.exists() && cachedXmlFile.canRead()) {
			NoOpLogger.logDebug("Trying to load small XML from cache file " + cachedXmlFile.getAbsolutePath() + " ...");
			try {
				in = new FileInputStream(cachedXmlFile);
				DebugLog.logDebug("got ServiceInfo from small XML.");
			} catch (FileNotFoundException fnfe) {
				// The file can vanish between the exists check and the open; that is reported as a
				// missing cache.
				throw new NetworkException(true, 4, "cached xml not found");
			}
		} else {
			in = null;
		}
		if (in != null) {
			SmallXmlParser parser = new SmallXmlParser(context, serviceId, keyword);
			try {
				service = parser.parse(in);
			} catch (IOException e) {
				// A NetworkException from the parser propagates. Any other IO error is reported
				// as an unreadable cache.
				if (e instanceof NetworkException) {
					throw (NetworkException) e;
				}
				throw new NetworkException(true, 4, "cached xml not readable");
			} finally {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		else {
			// A missing or unreadable file always throws rather than returning null.
			throw new NetworkException(true, 4, "no cached xml available");
		}
		return service;
	}

	private void checkLocked() throws NetworkException {
		SharedPreferences prefs = context.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
		// e.g. service "s1", MCC "248" and MNC "01" give the key
		// "bundle_version_s1_248_01_locked".
		boolean locked = prefs.getBoolean("bundle_version_" + serviceId + "_" + mobileCountryCode + "_" + mobileNetworkCode + "_locked", false);
		if (locked) {
			throw new NetworkException(true, 4, "service xml locked");
		}
	}

	/**
	 * Retrieve the cached bundle version
	 * 
	 * @param context Context from which to retrieve the preferences
	 * @param serviceId Service id
	 * @param carrierInfo Current network
	 * @return The saved version of the cached bundle
	 */
	static public String getCachedVersion(Context context, String serviceId, CarrierInfo carrierInfo) {
		SharedPreferences prefs = context.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
		// Returns an empty string when no version is saved. checkConnectivity treats empty as no
		// cached bundle.
		return prefs.getString("bundle_version_" + serviceId + "_" + carrierInfo.getMcc() + "_" + carrierInfo.getMnc(), "");
	}

	/**
	 * Store the cached bundle version
	 * 
	 * @param context Context from which to retrieve the preferences
	 * @param serviceId Service id
	 * @param carrierInfo Current network
	 * @param version Version to save
	 */
	static public void saveCachedVersion(Context context, String serviceId, CarrierInfo carrierInfo, String version) {
		SharedPreferences prefs = context.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Same key format as getCachedVersion, without the "_locked" suffix read by checkLocked.
		editor.putString("bundle_version_" + serviceId + "_" + carrierInfo.getMcc() + "_" + carrierInfo.getMnc(), version);
		PrefsUtils.save(editor);
	}

	/**
	 * Method for locking out the local bundle usage
	 * 
	 * @return {@code true} if lock was successful, otherwise false.
	 */
	public boolean lockCache() {
		// The lock is per service and carrier. Nothing in this class clears it.
		try {
			SharedPreferences prefs = context.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("bundle_version_" + serviceId + "_" + mobileCountryCode + "_" + mobileNetworkCode + "_locked", true);
			PrefsUtils.save(editor);
		}
		catch (Exception ex) {
			DebugLog.logError("Unexpected exception:", ex);
			return false;
		}
		return true;
	}

}
