/*
 * Loads a service description from a bundled XML file, looked up first in the resource bundle and
 * then in the app assets, and parses it with ServiceInfoParser for the given carrier. A lock file
 * for the service id in the app's private files disables this. Once the file exists,
 * loadServiceInfo returns null without reading. The file is created when parsing fails with a
 * corrupted-XML NetworkException or any other exception, and each lock is also reported to
 * analytics.
 */
package mp.lib.model;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import mp.Analytics;
import dialog.lib.NetworkException;
import dialog.lib.CarrierInfo;
import dialog.lib.ResourceLoader;
import dialog.lib.DebugLog;
import dialog.lib.NoOpLogger;
import dialog.lib.ServiceInfoParser;

public class BigXmlLoader {
	private final Context context;
	private final String serviceId;
	private final String keyword;
	private final File lockFile;

	public BigXmlLoader(Context context, String serviceId, String keyword) {
		this.context = context;
		this.serviceId = serviceId;
		this.keyword = keyword;
		// For service id "abc" the lock file is abc.lock.
		this.lockFile = context.getFileStreamPath(serviceId + ".lock");
	}

	/**
	 * Method for extracting service info (if possible) from an uncompressed bundle
	 * 
	 * @param carrierInfo Currently operating network
	 * @return Parsed {@code MessageSource}
	 * @throws NetworkException Thrown if the service info could not be retrieved
	 */
	public MessageSource loadServiceInfo(CarrierInfo carrierInfo) throws NetworkException {
		MessageSource service = null;
		InputStream in = null;
		try {
			// When locked nothing is thrown and service stays null, so callers receive null.
			if (!lockFile.exists()) {
				in = openBigXml();
				if (in != null) {
					ServiceInfoParser parser = new ServiceInfoParser(context, serviceId, keyword, carrierInfo);
					service = parser.parse(in);
					DebugLog.logDebug("got ServiceInfo from big XML.");
				}
				else {
					NoOpLogger.logWarning("Big XML not found");
					// This exception passes through the NetworkException catch below, which locks
					// only if isXmlCorrupted() is true for it.
					throw new NetworkException(true, 4, "Big XML not available", false);
				}
			}
			else {
				NoOpLogger.logWarning("BigXmlHandler: XML is locked, can't getServiceInfoFromBigXml.");
			}
		}
		catch (NetworkException ex) {
			if (ex.isXmlCorrupted()) {
				// The big XML may be corrupted, so lock it.
				lockBigXml();
			}
			throw ex;
		}
		catch (Exception e) {
			NoOpLogger.logError("Exception while offline xml parsing occured:", e);
			lockBigXml();
			throw new NetworkException(false, -1, "Unknown error while offline xml parsing occured.");
		}
		finally {
			// in is null when the lock file existed or no XML was found, which closeStream skips.
			closeStream(in);
		}
		return service;
	}
	
	private InputStream openBigXml() {
		String imageHash = ResourceLoader.getResourcePath();
		// The resource path is a plain prefix; service id "abc" gives the resource path followed
		// by "xml/abc.xml".
		String path = imageHash + "xml/" + this.serviceId + ".xml";
		
		NoOpLogger.logDebug("Trying to load big XML from " + path);
		
		InputStream in = ResourceLoader.openBundleStream(context, path);

		if (in == null) {
			NoOpLogger.logDebug("Trying to load big XML from assets/" + this.serviceId + ".xml");

			// The assets fallback uses "<serviceId>.xml" at the assets root; if opening fails, in
			// stays null and loadServiceInfo throws.
			try {
				in = context.getAssets().open(this.serviceId + ".xml");
			} catch (Exception exc) {
			    // this is ok
			}
		}
		
		return in;		
	}

	private void closeStream(InputStream in) {
		if (in != null) {
			try {
				in.close();
			}
			catch (IOException e) {
				DebugLog.logWarning("Error while closing input stream.", e);
			}
		}
	}

	public boolean lockBigXml() {
		Map params = new HashMap();
		params.put("service id", this.serviceId);
		Analytics.logEvent("Big XML locked", params);
		try {
			// createNewFile returns false when the file already exists, which still counts as
			// locked here; only an exception returns false.
			lockFile.createNewFile();
		}
		catch (Exception ex) {
			DebugLog.logError("Unexpected exception:", ex);
			return false;
		}
		return true;
	}
}
