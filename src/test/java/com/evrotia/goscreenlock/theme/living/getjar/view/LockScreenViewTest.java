package com.evrotia.goscreenlock.theme.living.getjar.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.evrotia.goscreenlock.theme.living.getjar.PreviewTheme;
import com.evrotia.goscreenlock.theme.living.getjar.util.ThemeStore;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The lock-screen view as the host loads it, through PreviewTheme (its in-app host) and RootView. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenViewTest {
  private ActivityController<PreviewTheme> controller;
  private PreviewTheme preview;

  @Before public void start() {
    ThemeStore.themeIndex = 0;
    controller = Robolectric.buildActivity(PreviewTheme.class).setup();
    preview = controller.get();
    idle(100);
  }

  @Test public void clockShowsTwelveHourTimeAndFollowsTheTick() {
    TextView amPm = texts(preview.getWindow().getDecorView()).get(0);
    TextView time = texts(preview.getWindow().getDecorView()).get(1);
    assertTrue(amPm.getText().toString().matches("AM|PM"));
    time.setText("");
    preview.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
    idle(10);
    assertTrue(now("hh:mm").contains(time.getText().toString()));
  }

  @Test public void clockShowsTwentyFourHourTimeWithoutAmPm() {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    RootView root = new RootView(host);
    host.setContentView(root);
    Bundle settings = new Bundle();
    settings.putBoolean("isdisplaydate", true);
    settings.putInt("istime24", 1);
    root.onStart(settings);
    root.onResume();
    List<TextView> texts = texts(root);
    assertEquals(1, texts.size());
    assertTrue(now("HH:mm").contains(texts.get(0).getText().toString()));
  }

  @Test public void cornerIconMovesToTheNextShapeAndTheChoiceComesBackAfterARestart() {
    assertEquals(0x1e5ae6, centreColour(background()));
    find(preview.getWindow().getDecorView(), ImageView.class, true).performClick();
    idle(1100);
    assertEquals(0x1eb43c, centreColour(background()));
    controller.pause().stop().destroy();

    ThemeStore.themeIndex = 0;
    preview = Robolectric.buildActivity(PreviewTheme.class).setup().get();
    assertEquals(1, ThemeStore.themeIndex);
    assertEquals(0x1eb43c, centreColour(background()));
  }

  @Test public void dragPastTheThresholdUnlocksAndClosesThePreview() {
    View decor = preview.getWindow().getDecorView();
    drag(decor, decor.getWidth() / 2f, decor.getHeight() - 20, -decor.getWidth() * 0.6f);
    Intent unlock = lastBroadcast();
    assertEquals("com.evrotia.goscreenlock.unlock", unlock.getAction());
    assertEquals(0, unlock.getIntExtra("type", -1));
    assertEquals(preview.getPackageName(), unlock.getStringExtra("theme"));
    assertTrue(preview.isFinishing());
  }

  @Test public void shortDragSpringsBack() {
    View decor = preview.getWindow().getDecorView();
    SlideUnlockView layer = find(decor, SlideUnlockView.class, false);
    drag(decor, decor.getWidth() / 2f, decor.getHeight() - 20, -decor.getWidth() * 0.2f);
    assertNull(lastBroadcast());
    assertFalse(preview.isFinishing());
    assertEquals(0, ((FrameLayout.LayoutParams) layer.getLayoutParams()).leftMargin);
  }

  @Test public void notificationCardSwipedRightOpensItsPendingIntent() {
    PendingIntent pending = PendingIntent.getActivity(preview, 0, new Intent("open.mail"), 0);
    monitorNotification("Mail", "Two new mails", 42L, pending);
    NotifyCard card = find(preview.getWindow().getDecorView(), NotifyCard.class, false);
    assertEquals("Mail", texts(card).get(0).getText().toString());
    swipe(card, 1);
    List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    Intent unlock = sent.get(sent.size() - 2);
    assertEquals(4, unlock.getIntExtra("type", -1));
    assertEquals(pending, unlock.getBundleExtra("shareIntent").getParcelable("shareIntent"));
    assertEquals("com.evrotia.goscreenlock.notifycation.NOTIFYCATION_OPENED", lastBroadcast().getAction());
    assertEquals(42L, lastBroadcast().getLongExtra("INFO_ID_KEY", 0));
  }

  @Test public void notificationCardSwipedLeftIsDismissed() {
    monitorNotification("Mail", "Two new mails", 7L, null);
    NotifyPanel panel = find(preview.getWindow().getDecorView(), NotifyPanel.class, false);
    swipe(find(panel, NotifyCard.class, false), -1);
    assertEquals("com.evrotia.goscreenlock.notifycation.NOTIFYCATION_REMOVE", lastBroadcast().getAction());
    assertEquals(7L, lastBroadcast().getLongExtra("INFO_ID_KEY", 0));
    assertEquals(0, panel.getChildCount());
    assertFalse(preview.isFinishing());
  }

  @Test public void themePreviewCardOpensTheThemePreviewAction() {
    monitor("themepreview", 1);
    NotifyCard card = find(preview.getWindow().getDecorView(), NotifyCard.class, false);
    assertEquals("New theme", texts(card).get(0).getText().toString());
    swipe(card, 1);
    assertEquals(1, lastBroadcast().getIntExtra("type", -1));
    assertEquals("themepreview", lastBroadcast().getStringExtra("action"));
  }

  @Test public void dismissingThePreviewCardKeepsTheNotificationCardAndDropsOneDivider() {
    monitorNotification("Mail", "Two new mails", 7L, null);
    monitor("themepreview", 1);
    NotifyPanel panel = find(preview.getWindow().getDecorView(), NotifyPanel.class, false);
    assertEquals(3, panel.getChildCount());
    NotifyCard mail = (NotifyCard) panel.getChildAt(0);
    swipe(panel.getChildAt(2), -1);
    assertEquals(1, panel.getChildCount());
    assertSame(mail, panel.getChildAt(0));
  }

  private void monitor(String type, int param) {
    Bundle b = new Bundle();
    b.putString("type", type);
    b.putInt("param", param);
    find(preview.getWindow().getDecorView(), RootView.class, false).onMonitor(b);
    idle(10);
  }

  private void monitorNotification(String title, String content, long id, PendingIntent pending) {
    Bundle info = new Bundle();
    info.putInt("DRAG_TYPE_KEY", 6);
    info.putString("TITLE_KEY", title);
    info.putString("CONTENT_KEY", content);
    info.putString("PKG_KEY", "com.example.mail");
    info.putLong("INFO_ID_KEY", id);
    info.putParcelable("PENNDING_KEY", pending);
    Bundle b = new Bundle();
    b.putString("type", "notifycation");
    b.putParcelable("INFO_BUNDLE_KEY", info);
    find(preview.getWindow().getDecorView(), RootView.class, false).onMonitor(b);
    idle(10);
  }

  private void swipe(View card, int direction) {
    int[] at = new int[2];
    card.getLocationOnScreen(at);
    drag(preview.getWindow().getDecorView(), at[0] + card.getWidth() / 2f, at[1] + card.getHeight() / 2f,
        direction * card.getWidth() * 0.6f);
  }

  private static void drag(View root, float x, float y, float dx) {
    long t = SystemClock.uptimeMillis();
    root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    for (int i = 1; i <= 10; i++) {
      root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
    }
    root.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y, 0));
    idle(1000);
  }

  private Bitmap background() {
    AnimatedBackgroundView view = find(preview.getWindow().getDecorView(), AnimatedBackgroundView.class, false);
    View current = view.getChildAt(view.getChildCount() - 2);
    return ((BitmapDrawable) current.getBackground()).getBitmap();
  }

  private static int centreColour(Bitmap b) {
    return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xffffff;
  }

  private static Intent lastBroadcast() {
    List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    return sent.isEmpty() ? null : sent.get(sent.size() - 1);
  }

  private static String now(String pattern) {
    SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
    long t = System.currentTimeMillis();
    return f.format(new Date(t - 60000)) + f.format(new Date(t)) + f.format(new Date(t + 60000));
  }

  private static void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  private static <T extends View> T find(View v, Class<T> type, boolean clickable) {
    if (type.isInstance(v) && (!clickable || v.hasOnClickListeners())) return type.cast(v);
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        T found = find(((ViewGroup) v).getChildAt(i), type, clickable);
        if (found != null) return found;
      }
    }
    return null;
  }

  private static List<TextView> texts(View v) {
    List<TextView> out = new ArrayList<>();
    if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add((TextView) v);
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
    }
    return out;
  }
}
