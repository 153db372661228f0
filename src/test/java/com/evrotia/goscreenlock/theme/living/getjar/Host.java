package com.evrotia.goscreenlock.theme.living.getjar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import dialog.lib.DatabaseHelper;
import dialog.lib.ResourceLoader;
import mp.MpService;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import standin.StandInServer;

/**
 * Plays, under Robolectric, the device and the parts of Android that Robolectric leaves out: the
 * stand-in server is up, the device has its ANDROID_ID, an SD card and (optionally) a SIM, and the
 * app's own services are created, bound and started as the system does it.
 */
public final class Host {
  private static final Map<String, Service> services = new HashMap<>();

  private Host() {}

  /** The device as the app finds it; sim is MCC+MNC, or null for none. Each test's app is a new process. */
  public static void start(Application app, String sim) throws Exception {
    ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
    ReflectionHelpers.setStaticField(ResourceLoader.class, "resourceZip", null);
    ReflectionHelpers.setStaticField(ResourceLoader.class, "currentLocale", null);
    ResourceLoader.translationVersion = ResourceLoader.BUILTIN_TRANSLATION_VERSION;
    StandInServer.start();
    StandInServer.reset();
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1e7b2d4c60");
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS);
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
    if (sim != null) {
      TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
      shadowOf(tm).setSimOperator(sim);
      shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
    }
    services.clear();
    Intent bind = new Intent(app, MpService.class);
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, MpService.class),
        service(bind).onBind(bind));
  }

  /** Runs the main looper for the given time, letting background threads work, and starts the services asked for. */
  public static void run(Application app, long millis) throws InterruptedException {
    for (long left = millis; left >= 0; left -= 50) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
        service(i).onStartCommand(i, 0, 1);
      }
      Thread.sleep(50);
    }
  }

  /** An SMS reaches the phone: SMS_RECEIVED goes to each receiver that listens for it, as the system delivers it. */
  public static void receiveSms(Application app, String from, String text) {
    Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
        .putExtra("pdus", new Object[] {smsPdu(from, text)}).putExtra("format", "3gpp");
    for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(sms)) {
      r.onReceive(app, sms);
    }
  }

  /** A GSM SMS-DELIVER PDU, no SMSC, 7-bit text (ASCII letters, digits and common marks). */
  public static byte[] smsPdu(String from, String text) {
    ByteArrayOutputStream pdu = new ByteArrayOutputStream();
    pdu.write(0x00);
    pdu.write(0x04);
    pdu.write(from.length());
    pdu.write(0x81);
    String digits = from.length() % 2 == 0 ? from : from + "F";
    for (int i = 0; i < digits.length(); i += 2) {
      pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
    }
    pdu.write(0x00);
    pdu.write(0x00);
    pdu.write(new byte[] {0x62, 0x10, 0x10, 0x00, 0x00, 0x00, 0x00}, 0, 7);
    pdu.write(text.length());
    int acc = 0;
    int bits = 0;
    for (char c : text.toCharArray()) {
      acc |= (c & 0x7f) << bits;
      bits += 7;
      while (bits >= 8) {
        pdu.write(acc & 0xff);
        acc >>>= 8;
        bits -= 8;
      }
    }
    if (bits > 0) pdu.write(acc & 0xff);
    return pdu.toByteArray();
  }

  private static Service service(Intent intent) {
    return services.computeIfAbsent(intent.getComponent().getClassName(), name -> {
      try {
        return Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
      } catch (ClassNotFoundException e) {
        throw new IllegalStateException(e);
      }
    });
  }
}
