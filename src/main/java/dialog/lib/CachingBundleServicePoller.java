package dialog.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import mp.Analytics;
import mp.lib.model.BundleLoader;
import mp.lib.model.CachingListener;
import mp.lib.model.MessageSource;

import org.apache.http.HttpStatus;

/**
 * Downloads the bundle of a service from the server. The bundle is a zip file identified by the service id that holds an xml
 * file for each of its services. The xml files are extracted and cached on the phone, and the bundle is then loaded from the cache.
 */
public class CachingBundleServicePoller extends NetworkTask {
    /**
     * Downloads the service bundle zip, unpacks each service xml into the files directory by MCC
     * and MNC, then reloads the bundle from that cache.
     */
    private MessageSource bundle = null;
    private CachingListener callback;
    private CarrierInfo carrierInfo;
    private String serviceName;
    private String secret;
    private String bundleFileName;
    private boolean bundleUpdated;
    private long startTime;
    private long endTime;

    public CachingBundleServicePoller(Context context) {
        super(context);
        // Default file name; saveBundle may switch it to a per-service name.
        this.bundleFileName = "fortumo_bundle.zip";
    }

    /**
     * Starts fetching the bundle of the given service in the background, sending the MNC/MCC, locale and bundle version.
     * 
     * @param callback The listener for this class. 
     * @param serviceId The service id of the bundle
     * @param secret The application secret
     * @param carrierInfo The MCC/MNC combination from the telephone
     */
    public void fetch(CachingListener callback, String serviceId,
            String secret, CarrierInfo carrierInfo) {

        this.callback = callback;
        this.serviceName = serviceId;
        this.secret = secret;
        this.carrierInfo = carrierInfo;
        String url = this.buildUrl(serviceId, secret);
        // A single attempt with a 10 * 1000 = 10000 ms timeout.
        Request request = new Request(url, 1, 10 * 1000);
        startTime = System.currentTimeMillis();
        executeAsync(request);
    }

    /**
     * The url is built from the service details and a path pointing towards the required package on the server, and is signed with the secret.
     * 
     * @param serviceName  The service id of the bundle
     * @param secret The application secret
     * @return The url representing the service on the server
     */
    private String buildUrl(String serviceName, String secret) {
        Locale current = this.context.getResources().getConfiguration().locale;
        // For example, en and us become "en_US".
        String locale = current.getLanguage().toLowerCase()
                + "_" + current.getCountry().toUpperCase();

        SignedUrlBuilder builder = new SignedUrlBuilder(
                buildUri("https://a.fortumo.com/"));
        builder.appendPath("api");
        builder.appendPath("services");
        builder.appendPath("in-app-library");
        builder.appendPath("android");
        builder.appendPath(serviceName + ".zip");
        builder.addParam("mcc", this.carrierInfo.getMcc());
        builder.addParam("mnc", this.carrierInfo.getMnc());
        builder.addParam("locale", locale);
        builder.addParam("brand", Build.BRAND);
        builder.addParam("v", "9.1");
        builder.addParam("os", "android");
        builder.addParam("user", PhoneUtils.getSubscriberId(this.context));

        // These patterns all need a trailing "-c", "-m" or "-u", which "2" does not have, so no
        // plugin parameter is added.
        if ("2".matches("[0-9]{1,3}-c")) {
            builder.addParam("plugin", "corona");
        }
        if ("2".matches("[0-9]{1,3}-m")) {
            builder.addParam("plugin", "marmalade");
        }
        if ("2".matches("[0-9]{1,3}-u")) {
            builder.addParam("plugin", "unity");
        }
        
        String installReferer = Analytics.getApkSource(this.context);
        if (installReferer != null)
            builder.addParam("channel", installReferer);
        
        // Sending the cached version lets the server answer 304 when nothing changed.
        String bundleVersion = BundleLoader.getCachedVersion(this.context, serviceName, this.carrierInfo);
        if (!TextUtils.isEmpty(bundleVersion))
            builder.addParam("bundleversion", bundleVersion);

        // The key is set after every parameter so the signature covers all of them.
        builder.setSigningKey(secret);

        return builder.build().toString();
    }

    @Override
    protected void onResponse(Response response) throws IOException {
        // Logging how much time the client took to fetch the bundle from the server.
        endTime = System.currentTimeMillis();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bundle fetch time (ms)", String.valueOf(endTime - startTime));
        Analytics.logEvent("Service fetched", params);

        NoOpLogger.logDebug("resp received, status=" + response.statusCode);
        try {
            if (response.statusCode == HttpStatus.SC_OK) {
                this.saveBundle(response);
                this.saveBundleVersion(response);
                this.extractServices();
                // The zip is only deleted when it was written under the per-service name.
                if (this.bundleUpdated)
                    this.deleteBundle();
            } else if (response.statusCode == HttpStatus.SC_NOT_MODIFIED) {
                // Bundle not modified, use the info stored on phone
                NoOpLogger.logDebug("Bundle not modified, use the info stored on phone");
            } else {
                // Fatal exceptions stop retries at once. Other statuses are only logged and fall
                // through to loading the cache.
                if (response.statusCode == HttpStatus.SC_NOT_FOUND) {
                    throw new NetworkException(true, 2,
                            "Service not found.");
                } else if (response.statusCode == HttpStatus.SC_FORBIDDEN) {
                    throw new NetworkException(true, 1,
                            "Wrong in-application secret.");
                } else {
                    Analytics.logEvent("Fetching failed (reponse status not 200 or 304)");
                }
            }
        } finally {
            if (response.body != null)
                response.body.close();
        }
        
        // reload the bundle
        this.bundle = new BundleLoader(this.context, this.serviceName,
                this.secret, this.carrierInfo).loadServiceInfo();
    }

    /**
     * Writes the bundle zip file, the file contains information for all the services included within the same bundle.
     * 
     * @param response The response from the server having the bundle 
     * @throws IOException Thrown if the bundle could not be written.
     */
    private void saveBundle(Response response) throws IOException {
        FileOutputStream fos;
        BufferedOutputStream bos;
        String outFilePath;
        outFilePath = this.context.getFilesDir().getAbsolutePath() + File.separator + this.bundleFileName;
        File outFile = new File(outFilePath);
        // If the shared name is already taken, this write and all later steps use a name built
        // from the service id.
        if (outFile.exists()) {
            // - bundle already available on device		
            this.bundleFileName = "fortumo_bundle_" + serviceName + ".zip";
            outFilePath = outFilePath.replace("fortumo_bundle.zip", this.bundleFileName);
            this.bundleUpdated = true;
        }
        fos = new FileOutputStream(outFilePath);
        bos = new BufferedOutputStream(fos, 4096);
        byte data[] = new byte[4096];
        int count;
        try {
            while ((count = response.body.read(data)) != -1) {
                bos.write(data, 0, count);
            }
        } finally {
            bos.close();
        }
    }

    /**
     * Stores the bundle version sent by the server in the response header.
     * @param response The response from the server.
     */
    private void saveBundleVersion(Response response) {
        String version = response.getHeader("Fortumo-BundleVersion");
        BundleLoader.saveCachedVersion(this.context,
                this.serviceName, this.carrierInfo, version);
    }
    
    /**
     * Extracts the xml file of every service in the downloaded bundle into the cache on the phone.
     * 
     * @throws IOException If closing an output stream fails.
     */
    private void extractServices() throws IOException {
        // Kept outside the loop so the finally block can close a stream left open when a copy
        // fails.
        BufferedOutputStream bos = null;
        try {
            List<String> serviceNames = ResourceLoader.listServiceIds(
                    this.context, this.bundleFileName);
            for (String serviceName : serviceNames) {
                byte data[] = new byte[4096];
                InputStream is = ResourceLoader.openResourceStream(
                        this.context, this.bundleFileName, "/xml/"
                                + serviceName + ".xml");
                if (is != null) {
                    String outDirPath = this.context.getFilesDir()
                            .getAbsolutePath() + File.separator + serviceName
                            + File.separator + carrierInfo.getMcc() + File.separator
                            + carrierInfo.getMnc();
                    // Service ids come from inside the downloaded zip; paths with ".." or
                    // separators that resolve outside the files directory are skipped.
                    if (!isInsideDirectory(this.context.getFilesDir(), new File(outDirPath))) {
                        NoOpLogger.logWarning("Skipping service outside of the files directory: " + serviceName);
                        is.close();
                        continue;
                    }
                    (new File(outDirPath)).mkdirs();
                    String outFilePath = outDirPath + File.separator
                            + "FortumoService.xml";
                    File outFile = new File(outFilePath);
                    if (!outFile.exists()) {
                        if (!outFile.createNewFile()) {
                            NoOpLogger.logDebug("Overwrting existing ServiceInfo.xml");
                        }
                    }
                    // Overwrites any cached copy from before.
                    FileOutputStream fos = new FileOutputStream(outFile);
                    bos = new BufferedOutputStream(fos, 4096);
                    int count;
                    while ((count = is.read(data)) != -1) {
                        bos.write(data, 0, count);
                    }
                    bos.close();
                    bos = null;
                    is.close();

                    // clear the 'locked' flag of this bundle version
                    SharedPreferences prefs = this.context
                            .getSharedPreferences("com.fortumo.android.PREFS",
                                    Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // The key is built from the service id, MCC and MNC; it must match the one
                    // used when the version was stored.
                    editor.putBoolean("bundle_version_" + serviceName
                            + "_" + carrierInfo.getMcc() + "_" + carrierInfo.getMnc()
                            + "_locked", false);
                    PrefsUtils.save(editor);
                }
            }
        } catch (IOException e) {
            // Failures are only logged, so onResponse still goes on to reload whatever cache
            // exists.
            NoOpLogger.logWarning("something went wrong while caching...");
            NoOpLogger.logWarning(e.getClass().getSimpleName());
        } finally {
            if (bos != null)
                bos.close();
        }
    }

    private static boolean isInsideDirectory(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // A separator is appended so a sibling like "files2" does not pass as being inside
        // "files".
        return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    /**
     * The method deletes the downloaded bundle file from the application's private internal storage directory.
     */
    private void deleteBundle() {
        String outFilePath = this.context.getFilesDir().getAbsolutePath()
                + File.separator + this.bundleFileName;
        File outFile = new File(outFilePath);
        if (outFile.exists() && outFile.delete()) {
            NoOpLogger.logDebug("deleted bundle");
        } else {
            NoOpLogger.logDebug("Could not delete bundle");
        }
    }

    @Override
    protected void onPostExecute(Response response) {
        try {
            if ((this.bundle != null) && (response.error == null)
                    && (this.callback != null)) {
                this.callback.onBundleFetched(this.bundle);
            } else if (this.callback != null) {
                // The error is reported even when a bundle was loaded; with no error and no
                // bundle, the fetch is reported as failed too.
                this.callback.onFetchFailed(response.error != null ? response.error : new IOException("No service info loaded"));
            }
        } catch (Exception e) {
            DebugLog.logUnhandled(e);
            if (this.callback != null)
                this.callback.onFetchFailed(new IOException(e.getClass().getName() + ": " + e.getMessage()));
            else 
                NoOpLogger.logWarning("CachingBundleServicePoller.onPostExecute(Response) : listener is null");
        }
    }
}
