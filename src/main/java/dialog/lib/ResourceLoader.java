/*
 * Loads the dialog's images and localized strings, looking first in a zip bundle in the app's
 * files directory and then in classpath resources under resourcePath. getDrawable picks density
 * folders from the display and caches decoded drawables. getString resolves a key through the
 * locale's strings.xml candidates, falls back to DefaultStrings, and fills %0%, %1% placeholders.
 * While a downloaded translation zip chosen by setTranslationVersion is open, strings come from
 * that zip instead. The static caches, resourceZip and currentLocale are shared by all callers and
 * are reset when the path or the translation changes.
 */
package dialog.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import mp.Analytics;

public class ResourceLoader {
	public static final int BUILTIN_TRANSLATION_VERSION = 131205;
	/**
	 * Version of the strings now served; setTranslationVersion ignores requests below it, and it
	 * drops back to the built-in value only when a downloaded archive fails to open.
	 */
	public static int translationVersion = BUILTIN_TRANSLATION_VERSION;

	/**
	 * Prefix for images and, when no translation archive is open, for strings; setResourcePath
	 * keeps it ending in '/' because file names are appended to it directly.
	 */
	public static String resourcePath = "/fortumo_res/";

	/**
	 * Keyed by image name only; setResourcePath clears just stringCache, so entries here survive a
	 * path change.
	 */
	private static WeakHashMap drawableCache = new WeakHashMap();
	/**
	 * Keyed by string name; cleared on a locale change, a path change and a translation switch so
	 * that values from the old source are not returned.
	 */
	private static WeakHashMap stringCache = new WeakHashMap();

	/**
	 * Paths of the strings.xml files that exist for currentLocale, most specific first; rebuilt by
	 * loadStringFiles.
	 */
	private static List stringFiles = new ArrayList();
	/**
	 * Open translation archive, or null to read strings through openBundleStream.
	 */
	private static ZipFile resourceZip; 

	/**
	 * Locale the string caches were built for; null forces getString to rebuild stringFiles on its
	 * next call.
	 */
	private static Locale currentLocale;

	/**
	 * Applies a path saved in preferences; a missing or empty value leaves the current path
	 * untouched.
	 */
	public static void restoreResourcePath(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(
				"com.fortumo.android.PREFS", 0);
		String path = prefs.getString("resouce_path", null);
		if (!TextUtils.isEmpty(path)) {
			setResourcePath(path);
		}
	}

	public static String getResourcePath() {
		return resourcePath;
	}

	public static void setResourcePath(String resourcePath) {
		// An empty argument throws, because charAt(-1) is out of range; "/res" becomes "/res/".
		if (resourcePath.charAt(resourcePath.length() - 1) != '/') {
			resourcePath = resourcePath + "/";
		}
		DebugLog.logDebug("Resource path: " + resourcePath);
		// Cached strings and the resolved file list belong to the old path, so both are
		// invalidated.
		stringCache.clear();
		currentLocale = null;
		ResourceLoader.resourcePath = resourcePath;
	}

	private static Bitmap loadBitmap(Context ctx, String name) {
		InputStream input = null;

		// Tries the folders best density first and stops at the first PNG found, in the bundle zip
		// or on the classpath.
		String[] densities = pickDensityDirs(ctx);
		for(String density : densities) {
			input = openBundleStream(ctx, resourcePath + density + name + ".png");
			if(input != null) {
				NoOpLogger.logDebug("Loaded image: " + resourcePath + density + name + ".png");
				break;
			}
		}
		
		if (input == null) {
			NoOpLogger.logError("Couldn't load image: "
					+ resourcePath + resourcePath + name + ".png");
			return null;
		}
		
		
		// The stream is closed after decoding, even when decodeStream returns null for unreadable
		// data.
		Bitmap bitmap = BitmapFactory.decodeStream(input);
		
		try {
			input.close();
		} catch (IOException e) {
		}
		return bitmap;
	}

	/**
	 * Returns the cached drawable when there is one; otherwise it decodes, wraps and caches a new
	 * one. A missing image returns null and is not cached, so the load is retried on every call.
	 */
	public static Drawable getDrawable(Context ctx, String name) {
		Drawable drawable = (Drawable) drawableCache.get(name);

		if (drawable == null) {
			Bitmap bm = loadBitmap(ctx, name);
			if (bm == null) {
				return null;
			}
			byte[] chunk = bm.getNinePatchChunk();
			// Compiled nine-patch images carry a chunk that lets the drawable stretch; any other
			// bitmap becomes a BitmapDrawable.
			if (NinePatch.isNinePatchChunk(chunk)) {
				NoOpLogger.logDebug("it's ninepatch!");
				drawable = new NinePatchDrawable(bm, chunk, new Rect(), null);
			} else {
				BitmapDrawable sd = new BitmapDrawable(bm);
				
				Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				DisplayMetrics dm = new DisplayMetrics();
				display.getMetrics(dm);
				// Makes the drawable scale the bitmap from its own density to the display's
				// density.
				sd.setTargetDensity(dm);

				drawable = sd;
			}

			drawableCache.put(name, drawable);
		}

		return drawable;
	}

	/**
	 * Lookup order is stringCache, then each file in stringFiles, then DefaultStrings; a key found
	 * nowhere yields the literal "NULL". params[i] replaces "%i%", so "Pay %0% now" with "5" gives
	 * "Pay 5 now".
	 */
	public static String getString(Context ctx, String name, String... params) {
		String result = null;

		Locale locale = ctx.getResources().getConfiguration().locale;
		// A new locale, or currentLocale reset to null, empties the cache and rebuilds the file
		// list before the lookup.
		if(!locale.equals(currentLocale)) {
			stringCache.clear();

			currentLocale = locale;
			loadStringFiles(ctx, currentLocale);
		}
		result = (String) stringCache.get(name);

		if (result == null) {
			for (Object stringFile : stringFiles) {
				InputStream is = openStringsStream(ctx,
						(String) stringFile);
				// findStringInXml closes each stream and caches a hit, so later calls for the same
				// key skip the files.
				if ((result = findStringInXml(is, name)) != null) {
					break;
				}
			}
		}

		if (result == null) {
			result = DefaultStrings.get(name);
		}

		if (result != null) {
			// A missing placeholder or a null param is only logged, and that placeholder is left
			// in the returned string.
			for (int i = 0; i < params.length; i++) {
				String needle = "%" + String.valueOf(i) + "%";
				if (result.indexOf(needle) >= 0 && params[i] != null) {
					result = result.replace(needle, params[i]);
				} else {
					NoOpLogger.logError("Param " + needle + " isn't found in string "
							+ name + ".");
				}
			}
		} else {
			result = "NULL";
		}

		return result;
	}

	/**
	 * Scans for the first string element (tag name matched without case) whose name attribute
	 * equals key, and returns its text. Any parse error is swallowed and gives null. The input is
	 * closed in the finally block.
	 */
	static String findStringInXml(InputStream input, String key) {
		String result = null;
		try {
			XmlPullParser xmlPullParser = XmlPullParserFactory
					.newInstance().newPullParser();
			xmlPullParser.setInput(input, null);

			for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser
					.next()) {
				if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
						&& xmlPullParser.getName().equalsIgnoreCase(
								"string")) {
					if (key.equals(xmlPullParser.getAttributeValue(null,
							"name"))) {

						result = xmlPullParser.nextText();

						// Hits are cached here rather than in getString, so values taken from
						// DefaultStrings are not cached.
						stringCache.put(key, result);
						break;
					}
				}
			}

		} catch (Exception e) {
		} finally {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Builds up to three candidates, most specific first: for de_AT that is values-de-rAT,
	 * values-de, then values-en. Only the candidates that open now are kept, and getString
	 * searches them in that order.
	 */
	private static void loadStringFiles(Context ctx, Locale locale) {
		stringFiles.clear();
		List variants = new ArrayList(3);

		String langPart = "-" + locale.getLanguage();
		String countryPart = "-r" + locale.getCountry();
		// With a translation archive open, entries are read under the fixed default prefix inside
		// the zip; otherwise resourcePath is used.
		String dir = "/fortumo_res/";
		if(resourceZip == null) {
			dir = resourcePath;
		}
		
		variants.add(dir + "values" + langPart + countryPart
				+ "/strings.xml");
		variants.add(dir + "values" + langPart + "/strings.xml");
		variants.add(dir + "values-en/strings.xml");

		for (Object variant : variants) {
			String file = (String) variant;
			InputStream input = openStringsStream(ctx, file);
			if (input != null) {
				stringFiles.add(file);
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static InputStream openBundleZipEntry(Context ctx, String entryPath) {
		String zipName = "fortumo_bundle.zip";
		return openZipEntry(ctx, zipName, entryPath);
	}

	/**
	 * Opens a fresh ZipFile on every call, reads the entry into memory and closes the archive; the
	 * leading '/' of entryPath is stripped because zip entry names are relative. A missing
	 * archive, a missing entry or a read error all yield null.
	 */
	private static InputStream openZipEntry(Context ctx, String zipName, String entryPath) {
		String zipPath = ctx.getFilesDir().getAbsolutePath() + java.io.File.separator + zipName;

		ZipFile file = null;
		try {
			file = new ZipFile(zipPath);
		} catch (IOException e) {
			return null;
		}
		try {
			ZipEntry entry = file.getEntry(entryPath.substring(1));
			if (entry == null) {
				return null;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			NetworkTask.copyStream(file.getInputStream(entry), bytes);
			return new ByteArrayInputStream(bytes.toByteArray());
		} catch (IOException e) {
			return null;
		} finally {
			try {
				file.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Tries the bundle zip entry first and the classpath resource second; returns null when
	 * neither exists.
	 */
	public static InputStream openBundleStream(Context ctx, String path) {
		InputStream stream = openBundleZipEntry(ctx, path);
		if (stream == null) {
			NoOpLogger.logDebug("getBundleStream() returned null");
			stream = ResourceLoader.class.getResourceAsStream(path);
		}
		return stream;
	}

	/**
	 * Uses the same fallback as openBundleStream, but with an archive name in the files directory
	 * chosen by the caller.
	 */
	public static InputStream openResourceStream(Context ctx, String bundleName, String path) {
		InputStream stream = openZipEntry(ctx, bundleName, path);
		if (stream == null) {
			stream = ResourceLoader.class.getResourceAsStream(path);
		}
		return stream;
	}

	public static List listServiceIds(Context ctx, String bundleName) {
		List ids = new ArrayList();
		
		String path = ctx.getFilesDir().getAbsolutePath() + java.io.File.separator + bundleName;

		try {
			ZipFile zip = new ZipFile(path);
			Enumeration entries = zip.entries();
			while(entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				String name = entry.getName();
				if(name.startsWith("xml/") && name.endsWith(".xml")) {
					String[] tmp = name.split(File.separator);
					String[] tmp2 = tmp[1].split("\\.");
					ids.add(tmp2[0]);
				}
			}
			zip.close();
		} catch (IOException e) {
			NoOpLogger.logWarning("exception getServiceIdsFromBundleZip");
			ids = Collections.EMPTY_LIST;
		}
		return ids;
	}

	/**
	 * With an archive open, strings come only from it, with no classpath fallback, and the leading
	 * '/' is dropped to form the entry name. The stream reads the shared resourceZip, so it has to
	 * be used up before that archive is replaced.
	 */
	private static InputStream openStringsStream(Context ctx, String filePath) {
		if(resourceZip == null) {
			return openBundleStream(ctx, filePath);
		}
		
		InputStream stream = null; 
		ZipEntry entry = resourceZip.getEntry(filePath.substring(1));
		if(entry != null) {
			try {
				stream = resourceZip.getInputStream(entry);
			} catch (IOException e) {
			}
		}
		return stream;
	}
	
	/**
	 * Reads densityDpi by reflection and returns the matching folder followed by the lower ones;
	 * 240 dpi gives hdpi, mdpi, ldpi. Unlisted densities get xhdpi, hdpi and mdpi, and a
	 * reflection failure gets mdpi only.
	 */
	private static String[] pickDensityDirs(Context ctx) {
		String[] results = null;
		Display display = ((WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		try {
			java.lang.reflect.Field field = DisplayMetrics.class.getField("densityDpi");
			Integer densityInt = field.getInt(dm);

			NoOpLogger.logDebug("Display density: " + densityInt);
			if(densityInt == 120) { // ldpi
				results = new String[] { "drawable" + "-ldpi/" };
			}
			else if(densityInt == 160) { // mdpi
				results = new String[] { "drawable" + "-mdpi/", "drawable" + "-ldpi/" };
			}
			else if(densityInt == 240) { // hdpi
				results = new String[] { "drawable" + "-hdpi/", "drawable" + "-mdpi/", "drawable" + "-ldpi/" };
			}
			else if(densityInt == 320) { // xhdpi
				results = new String[] { "drawable" + "-xhdpi/", "drawable" + "-hdpi/", "drawable" + "-mdpi/", "drawable" + "-ldpi/" };
			}
			else if(densityInt == 480) { // xxhdpi
				results = new String[] { "drawable" + "-xxhdpi/", "drawable" + "-xhdpi/", "drawable" + "-hdpi/", "drawable" + "-mdpi/", "drawable" + "-ldpi/" };
			}
			else if(densityInt == 640) { // xxxhdpi
				results = new String[] { "drawable" + "-xxxhdpi/", "drawable" + "-xxhdpi/", "drawable" + "-xhdpi/", "drawable" + "-hdpi/", "drawable" + "-mdpi/", "drawable" + "-ldpi/" };
			}
			else { // Default
				NoOpLogger.logDebug("no density matched, providing default");
				results = new String[] { "drawable" + "-xhdpi/", "drawable" + "-hdpi/", "drawable" + "-mdpi/" };
			}
		}
		catch(Exception ex) {
			DebugLog.logError("Exception while determining screen size");
			results = new String[] {"drawable" + "-mdpi/"};
		}
		
		return results;
	}

	/**
	 * Ignores requests below the version in use. A different version opens its local archive if
	 * one exists; otherwise it starts an asynchronous download whose success calls this method
	 * again.
	 */
	public static void setTranslationVersion(Context ctx, int version) {
		if(translationVersion > version) {
			return;
		}
		
		if(resourceZip != null) {
			NoOpLogger.logDebug("Resource file: " + resourceZip.getName());
		}
		
		SharedPreferences prefs = ctx.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
		// The stored value only grows, so loadTranslationVersion restores the highest version
		// requested, even one not yet downloaded.
		if(prefs.getInt("translate_ver", BUILTIN_TRANSLATION_VERSION) < version) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("translate_ver", version);
			PrefsUtils.save(editor);
		}
		
		Analytics.addParam("translation version", Integer.toString(version));

		// An equal version needs no archive change.
		if(version != translationVersion) {
			if(version == BUILTIN_TRANSLATION_VERSION) { // fallback to built-in
				resourceZip = null;
				stringCache.clear();
			}
			else {
				File file = getTranslationFile(ctx, version);
				// translationVersion is set before opening the archive, so a failed open is reset
				// to the builtin value and resources. The archive open before is closed either way.
				if (file.exists()) {
					translationVersion = version;
					ZipFile previous = resourceZip;
					try {
						resourceZip = new ZipFile(file);
						stringCache.clear();
						currentLocale = null;
					} catch (IOException e) {
						NoOpLogger.logWarning("Can't read zip file, fallback to built-in resources.");
						translationVersion = BUILTIN_TRANSLATION_VERSION;
						resourceZip = null;
						stringCache.clear();
					}
					try {
						if (previous != null) previous.close();
					} catch (IOException e) {
					}
				} else {
					(new TranslationDownloader(ctx, version)).requestTranslations();
				}
			}
		}
	}

	/**
	 * translationVersion starts at the built-in value, so a higher stored version here opens its
	 * archive or triggers its download.
	 */
	public static void loadTranslationVersion(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
		int version = prefs.getInt("translate_ver", BUILTIN_TRANSLATION_VERSION);

		setTranslationVersion(ctx, version);
	}

	/**
	 * TranslationDownloader saves to this same location and setTranslationVersion opens it, so
	 * both must agree on the name.
	 */
	static File getTranslationFile(Context ctx, int version) {
		return ctx.getFileStreamPath("fortumo_values" + version + ".zip");
	}

	/**
	 * 10 dp on a screen with density 2.0 gives 20; the cast drops any fraction.
	 */
	public static int dpToPixels(Context ctx, float dp) {
		Resources r = ctx.getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, r.getDisplayMetrics());
	}
}
