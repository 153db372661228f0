package com.evrotia.goscreenlock.theme.living.getjar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import mp.MpService;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import standin.StandInServer;

/**
 * Plays, under Robolectric, the device and the parts of Android that Robolectric leaves out: the
 * stand-in server is up, the device has its ANDROID_ID, an SD card and (optionally) a SIM, and the
 * app's own services are created, bound and started as the system does it.
 */
public final class Host {
  private static final Map<String, Service> services = new HashMap<>();

  private Host() {}

  /** The device as the app finds it; sim is MCC+MNC, or null for none. */
  public static void start(Application app, String sim) throws Exception {
    StandInServer.start();
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1e7b2d4c60");
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS);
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
      Thread.sleep(25);
    }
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
