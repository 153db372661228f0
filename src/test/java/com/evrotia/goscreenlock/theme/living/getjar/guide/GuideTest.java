package com.evrotia.goscreenlock.theme.living.getjar.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import com.evrotia.goscreenlock.theme.living.getjar.ComponentControlReceiver;
import com.evrotia.goscreenlock.theme.living.getjar.GOScreenLockInstallDialog;
import com.evrotia.goscreenlock.theme.living.getjar.PreviewTheme;
import com.evrotia.goscreenlock.theme.living.getjar.ThemeHelper;
import java.io.File;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The launcher entry, the guide pages, the reminder notification and the icon control. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideTest {
  private final Context app = RuntimeEnvironment.getApplication();
  private final String pkg = app.getPackageName();

  @Before public void mountStorage() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
  }

  @Test public void launcherEntryAsksToInstallTheLockScreenAppAndOpensItsStorePage() {
    GOScreenLockInstallDialog prompt = Robolectric.buildActivity(GOScreenLockInstallDialog.class).setup().get();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    Intent store = shadowOf(prompt).getNextStartedActivity();
    assertEquals(Uri.parse("market://details?id=com.evrotia.goscreenlock"), store.getData());
    assertTrue(prompt.isFinishing());
  }

  @Test public void launcherEntryDeclinedClosesAndSchedulesTheReminder() {
    GOScreenLockInstallDialog prompt = Robolectric.buildActivity(GOScreenLockInstallDialog.class).setup().get();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    idle();
    assertNull(shadowOf(prompt).getNextStartedActivity());
    assertTrue(prompt.isFinishing());
    assertEquals(pkg + ".action.launcher_ad_first", nextAlarm());
  }

  @Test public void guideShowsThePreviewPagesAndMovesOnWhileShown() throws Exception {
    ActivityController<ViewPageActivity> controller = Robolectric.buildActivity(ViewPageActivity.class).setup();
    GuidePager pager = find(controller.get().getWindow().getDecorView(), GuidePager.class);
    assertEquals(3, pager.getChildCount());
    Thread.sleep(200);
    idle();
    int shown = pager.page;
    Thread.sleep(1700);
    idle();
    assertEquals((shown + 1) % 3, pager.page);
    controller.pause();
    Thread.sleep(1700);
    idle();
    assertEquals((shown + 1) % 3, pager.page);
  }

  @Test public void guideButtonsOpenTheInstallPromptAndThePreview() {
    ViewPageActivity guide = Robolectric.buildActivity(ViewPageActivity.class).setup().get();
    button(guide, "Install the lock screen").performClick();
    assertEquals(GOScreenLockInstallDialog.class.getName(),
        shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    assertFalse(guide.isFinishing());
    button(guide, "Preview").performClick();
    Intent preview = shadowOf(guide).getNextStartedActivity();
    assertEquals(PreviewTheme.class.getName(), preview.getComponent().getClassName());
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, preview.getFlags());
  }

  @Test public void guideFromTheNotificationClosesWhenInstalling() {
    Intent intent = new Intent(app, ViewPageActivity.class).putExtra("type_download_launcher", 1);
    ViewPageActivity guide = Robolectric.buildActivity(ViewPageActivity.class, intent).setup().get();
    button(guide, "Install the lock screen").performClick();
    assertEquals(GOScreenLockInstallDialog.class.getName(),
        shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    assertTrue(guide.isFinishing());
  }

  @Test public void reminderPostsTheGuideNotificationOnceAndSchedulesTheNext() {
    new LauncherReceiver().onReceive(app, new Intent(pkg + ".action.launcher_ad_first"));
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification n = shadowOf(nm).getNotification(1);
    Intent open = shadowOf(n.contentIntent).getSavedIntent();
    assertEquals(ViewPageActivity.class.getName(), open.getComponent().getClassName());
    assertEquals(1, open.getIntExtra("type_download_launcher", 0));
    assertTrue(new File(ThemeHelper.getThemePath(), "NotificationInfo.txt").exists());
    assertEquals(pkg + ".action.launcher_ad_second", nextAlarm());

    nm.cancelAll();
    new LauncherReceiver().onReceive(app, new Intent(pkg + ".action.launcher_ad_first"));
    assertEquals(0, shadowOf(nm).size());
  }

  @Test public void reminderStaysAwayWhenTheLockScreenAppIsInstalled() {
    installHost();
    new LauncherReceiver().onReceive(app, new Intent(pkg + ".action.launcher_ad_first"));
    assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
  }

  @Test public void removedPackageEnablesTheLauncherEntryAgainOnlyWithoutAHost() {
    ComponentName entry = new ComponentName(app, GOScreenLockInstallDialog.class);
    PackageManager pm = app.getPackageManager();
    Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.other"));
    installHost();
    pm.setComponentEnabledSetting(entry, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
    new ComponentControlReceiver().onReceive(app, removed);
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(entry));

    shadowOf(pm).removePackage("com.evrotia.goscreenlock");
    new ComponentControlReceiver().onReceive(app, removed);
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(entry));
  }

  private void installHost() {
    PackageInfo host = new PackageInfo();
    host.packageName = "com.evrotia.goscreenlock";
    shadowOf(app.getPackageManager()).installPackage(host);
  }

  private String nextAlarm() {
    List<ShadowAlarmManager.ScheduledAlarm> alarms =
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    return shadowOf(alarms.get(alarms.size() - 1).operation).getSavedIntent().getAction();
  }

  private static Button button(ViewPageActivity guide, String text) {
    ViewGroup buttons = (ViewGroup) ((ViewGroup) find(guide.getWindow().getDecorView(), GuidePager.class).getParent()).getChildAt(1);
    for (int i = 0; i < buttons.getChildCount(); i++) {
      Button b = (Button) buttons.getChildAt(i);
      if (text.contentEquals(b.getText())) return b;
    }
    throw new AssertionError(text);
  }

  private static <T extends View> T find(View v, Class<T> type) {
    if (type.isInstance(v)) return type.cast(v);
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        T found = find(((ViewGroup) v).getChildAt(i), type);
        if (found != null) return found;
      }
    }
    return null;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
