/*
 * Collects one analytics session at a time as a static JSON object. The object holds an event list
 * "l" and a device and app info object "i", which startSession fills from buildSessionData.
 * logEvent appends timestamped events and addParam adds fields to "i", each only while enabled is
 * true and a session is open. endSession detaches the session and hands it to a SessionSender
 * thread, which uses loadSavedEvents, compress, isNetworkAvailable and saveToDisk to merge it with
 * a GZIP backlog in the cache directory and then upload or store it. startSession must run first;
 * otherwise the other calls log an error and do nothing.
 */
package mp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import dialog.lib.CarrierInfo;
import dialog.lib.NoOpLogger;
import dialog.lib.PhoneUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {

  /**
   * The open session: null before startSession, after endSession, or when building it failed, and
   * shared by every static method here.
   */
  private static JSONObject session;
  private static boolean enabled = true;
  /**
   * Cache for getApkSource; null means either not yet computed or no source encoded, so a null
   * result is recomputed on each call.
   */
  private static String apkSource = null;
  /**
   * Name of the single backlog file inside the cache directory; SessionSender reads and deletes it
   * through this package-private field.
   */
  static String sessionFileName = "session-data.file";

  /**
   * 36 symbols indexed by alphabetChar; any index outside 0..35 maps to '_' instead.
   */
  private static char[] alphabet= {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V',
      'W','X','Y','Z','0','1','2','3','4','5','6','7','8','9'};
  
  /**
   * Replaces any open session without sending it; if building the info object throws, the session
   * stays null, so later logEvent calls are ignored.
   */
  public static void startSession (Context context) {
    if (enabled) {
      session = new JSONObject();
      try {
        session.put("l", new JSONArray());
        session.put("i", buildSessionData(context));
      } catch (JSONException e) {
        NoOpLogger.logError("Statistics: Error while starting session", e);
        session = null;
      }
    }
  }
  
  public static void logEvent (String eventName) {
    // An empty Hashtable produces an empty "p" object for the event.
    logEvent(eventName, new Hashtable());
  }
  
  /**
   * Each event becomes {p: params, ts: milliseconds, e: name} and is appended to the "l" array in
   * call order.
   */
  public static void logEvent (String eventName, Map<String, ?> params) {
    if (enabled) {
      if (session != null) {
        try {
          JSONObject event = new JSONObject();
          event.put("p", new JSONObject(params));
          event.put("ts", System.currentTimeMillis());
          event.put("e", eventName);
          session.getJSONArray("l").put(event);
        } catch (JSONException e) {
          NoOpLogger.logWarning("Statistics: Error while adding event " + eventName + ", " + e);
        }
      } else {
        NoOpLogger.logError("Statistics: Event " + eventName + " was ignored, session isn't started.");
      }
    }
  }

  /**
   * Adds or replaces a key in the session's info object, and putOpt does nothing when name or
   * value is null. With no session, the NullPointerException from the null session is caught and
   * logged in place of an explicit check.
   */
  public static void addParam (String name, Object value) {
    if (enabled) {
      try {
        session.getJSONObject("i").putOpt(name, value);
      } catch (JSONException e) {
        NoOpLogger.logWarning("Statistics: Error while adding param " + name + "=" + value);
      } catch (NullPointerException e) {
        NoOpLogger.logError("Statistics: Can't add parameter " + name + ", session isn't started.");
      } 
    }
  }

  /**
   * Clears the static session before starting the sender thread so later events go to a fresh
   * session; the thread alone owns the detached object.
   */
  public static void endSession (Context context) {
    if (enabled) {
      if (session != null) {
        JSONObject tmpSession = session;
        File cacheDir = context.getCacheDir();
        session = null;
        new Thread(new SessionSender(cacheDir, tmpSession, context)).start();
      } else {
        NoOpLogger.logError("Statistics: session isn't started, endSession was ignored.");
      }
    }
  }

  /**
   * Reads the whole file, gunzips it and parses it as a JSON array of past sessions. With more
   * than 100 entries the first one is dropped, so 101 saved sessions come back as 100. An empty,
   * non-GZIP or unparsable file yields an empty array, so a damaged backlog is discarded rather
   * than blocking the send.
   */
  static JSONArray loadSavedEvents(File from) {
    FileInputStream fis = null;
    ByteArrayOutputStream baos = null;
    JSONArray jsonArray;
    try {
      fis = new FileInputStream(from);
      baos = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int readCount;
      while ((readCount = fis.read(buffer)) != -1) {
        baos.write(buffer, 0, readCount);
      }

      String jsonString = decompress(baos.toByteArray());
      if (jsonString.length() > 0) {
        jsonArray = new JSONArray(jsonString);
        if (jsonArray.length() > 100) {
          JSONArray tmp = new JSONArray();
          for (int i = 1; i < jsonArray.length(); i++) {
            tmp.put(tmp.length(), jsonArray.get(i));
          }
          return tmp;
        } else {
          return jsonArray;
        }
      }
    } catch (IOException e) {
      NoOpLogger.logError("IO exception while loading saved statistics.", e);
    } catch (JSONException e) {
      NoOpLogger.logError("Can't parse saved statistics.", e);
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
          NoOpLogger.logError("Statistics: Error closing a stream.", e);
        }
      }
      if (baos != null) {
        try {
          baos.close();
        } catch (IOException e) {
          NoOpLogger.logError("Statistics: Error closing a stream.", e);
        }
      }
    }
    return new JSONArray();
  }

  /**
   * True only when there is an active network that reports itself connected; a null NetworkInfo
   * counts as offline.
   */
  public static boolean isNetworkAvailable(Context context) {
    NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
        .getActiveNetworkInfo();
    return networkInfo != null && networkInfo.isConnected();
  }

  /**
   * Overwrites the backlog file with bytes that callers pass already gzipped; write failures are
   * only logged.
   */
  static void saveToDisk(byte[] data, File cacheDir) {
    NoOpLogger.logDebug("writing statistics data to disk");
    try {
      File outFile = new File(cacheDir, sessionFileName);
      FileOutputStream fos = new FileOutputStream(outFile);
      fos.write(data);
      fos.close();
    } catch (FileNotFoundException e) {
      NoOpLogger.logWarning("Statistics: FileNotFoundException while writing JSON to disk");
    } catch (IOException e) {
      NoOpLogger.logWarning("Statistics: IOException while writing JSON to disk");
    }
  }

  /**
   * GZIP-encodes the UTF-8 bytes of str; gos.close() must run before toByteArray so the GZIP
   * trailer is flushed into baos.
   */
  static byte[] compress(String str) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream(str.length());
    GZIPOutputStream gos = new GZIPOutputStream(baos);
    gos.write(str.getBytes("UTF8"));
    gos.close();
    byte[] compressed = baos.toByteArray();
    baos.close();
    return compressed;
  }

  /**
   * Inverse of compress: gunzips data and decodes the result as UTF-8, and malformed input throws
   * IOException to the caller.
   */
  private static String decompress(byte[] data) throws IOException {
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    GZIPInputStream gis = new GZIPInputStream(bais);
    ByteArrayOutputStream decompressed = new ByteArrayOutputStream();
    byte[] buffer = new byte[64];
    int bytesRead;
    while ((bytesRead = gis.read(buffer)) != -1) {
      decompressed.write(buffer, 0, bytesRead);
    }
    gis.close();
    bais.close();
    return decompressed.toString("UTF8");
  }

  /**
   * Reads the modification time of AndroidManifest.xml inside the installed APK and turns it into
   * a three-letter code, caching the result in apkSource.
   */
  public static String getApkSource(Context context) {
    if (apkSource == null) {
      try {
        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        long time = 0;

        GregorianCalendar cal = new GregorianCalendar();

        ZipFile zf = new ZipFile(ai.sourceDir);
        ZipEntry ze = zf.getEntry("AndroidManifest.xml");
        time = ze.getTime();
        zf.close();
        cal.setTime(new Date(time));

        // the manifest timestamp encodes the source only when it lies in February 2002
        if (cal.get(Calendar.YEAR) == 2002 && cal.get(Calendar.MONTH) == 1) {
          // Calendar months are zero-based, so 1 is February, and fields use the default time
          // zone. Example: 14 February 2002 at 03:05:20 gives second 20/2=10 'K', day 14-1=13 'N'
          // and minute 5 'F', so "KNF"; minutes above 35 map to '_'.
          apkSource = new String(new char[]{alphabetChar(cal.get(Calendar.SECOND) / 2),
              alphabetChar(cal.get(Calendar.DATE) - 1),
              alphabetChar(cal.get(Calendar.MINUTE))});
        } else {
          apkSource = null;
        }
      } catch (Exception e) {
        NoOpLogger.logError("getApkSource", e);
        apkSource = null;
      }
    }
    return apkSource;
  }

  private static char alphabetChar(int index) {
    return (index >= 0 && index < alphabet.length) ? alphabet[index] : '_';
  }

  /**
   * Builds the "i" object: source and version tags, session start time, device, locale, screen
   * size, carrier, SIM and phone identifiers, network type and feature flags. Installer and phone
   * number are stored as JSONObject.NULL when absent, so the key is still present.
   */
  private static JSONObject buildSessionData(Context context) throws JSONException {
    JSONObject data = new JSONObject();

    data.put("src", getApkSource(context));
    data.put("v", "9.1");
    // The literal "2" matches one to three digits, so "b" becomes "2" and "plugin" becomes
    // JSONObject.NULL.
    if ("2".matches("[0-9]{1,3}")) {
      data.put("b", "2");
      data.put("plugin", org.json.JSONObject.NULL);
    } else {
      data.put("b", new String("2".substring(0, -1)));
      if ("2".matches("[0-9]{1,3}-c")) {
        data.put("plugin", "corona");
      }
      if ("2".matches("[0-9]{1,3}-m")) {
        data.put("plugin", "marmalade");
      }
      if ("2".matches("[0-9]{1,3}-u")) {
        data.put("plugin", "unity");
      }
    }

    data.put("ts", System.currentTimeMillis());
    data.put("d", false);
    data.put("brand", Build.BRAND);
    data.put("model", Build.MODEL);
    data.put("android", Build.VERSION.RELEASE);
    data.put("android id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    data.put("package", context.getPackageName());
    String installer = getInstallerPackage(context);
    data.put("installer", installer != null ? installer : org.json.JSONObject.NULL);
    data.put("locale", context.getResources().getConfiguration().locale.toString());

    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    int screenWidth;
    int screenHeight;
    // API 13 and later read the size through Display.getSize; older versions use getWidth and
    // getHeight.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
      Point size = new Point();
      wm.getDefaultDisplay().getSize(size);
      screenWidth = size.x;
      screenHeight = size.y;
    } else {
      Display d = wm.getDefaultDisplay();
      screenWidth = d.getWidth();
      screenHeight = d.getHeight();
    }
    data.put("scw", screenWidth);
    data.put("sch", screenHeight);
    CarrierInfo carrierInfo = PhoneUtils.getOperatorCode(context);
    data.put("mcc", carrierInfo.getMcc());
    data.put("mnc", carrierInfo.getMnc());
    data.put("sim", PhoneUtils.hasSimCard(context));
    data.put("tablet", PhoneUtils.isTablet(context));
    // msisdn is true only for a non-empty number, and the number is read a second time for the
    // stored value.
    boolean msisdn = !TextUtils.isEmpty(PhoneUtils.getPhoneNumber(context));
    data.put("msisdn", msisdn);
    data.put("phone number", msisdn ? PhoneUtils.getPhoneNumber(context) : org.json.JSONObject.NULL);
    data.put("user id", PhoneUtils.getSubscriberId(context));
    data.put("network", PhoneUtils.getNetworkType(context));
    data.put("nfc", hasSystemFeature(context, "android.hardware.nfc"));
    data.put("telephony", hasSystemFeature(context, "android.hardware.telephony"));
    data.put("brc", MpUtils.isPaymentBroadcastEnabled(context));
    return data;
  }

  private static boolean hasSystemFeature(Context context, String name) {
    return context.getPackageManager().hasSystemFeature(name);
  }

  private static String getInstallerPackage(Context context) {
    final String packageName = context.getPackageName();
    return context.getPackageManager().getInstallerPackageName(packageName);
  }
}
