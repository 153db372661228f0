package com.evrotia.goscreenlock.theme.living.getjar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.evrotia.goscreenlock.theme.living.getjar.billing.BillingHelper;
import com.tapjoy.sdk.android.publisher.TapjoyConnect;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServer;

/** The purchase screen as the host lock-screen app starts it. */
@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {
  /**
   * Fixed so that values derived from the device id are known: the offer wall's user id and the
   * key of the host's paid-status preference.
   */
  static final String ANDROID_ID = "5f3c9a1e7b2d4c60";
  private final Context app = RuntimeEnvironment.getApplication();
  private DialogActivity activity;

  @Before public void setUp() throws Exception {
    StandInServer.start();
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
  }

  @After public void resetBilling() {
    // Clears setServiceAvailable and own so they do not carry into later tests.
    BillingHelper.reset();
  }

  @Test public void paidExtraSendsSuccessAndClosesWithoutStartingAPayment() {
    start(new Intent().putExtra("is_paid", true));
    assertEquals("success", lastBroadcast("com.evrotia.goscreenlock.action.getJarResponse").getStringExtra("state"));
    assertTrue(activity.isFinishing());
    assertNull(activity.getJarContext);
  }

  @Test public void hostsPaidStatusClosesBeforeTheGetJarStart() throws Exception {
    PackageInfo launcher = new PackageInfo();
    launcher.packageName = "com.sytadex.go.launcherex";
    launcher.applicationInfo = new ApplicationInfo();
    launcher.applicationInfo.packageName = launcher.packageName;
    launcher.applicationInfo.dataDir = app.getDir("launcherex", 0).getPath();
    shadowOf(app.getPackageManager()).installPackage(launcher);
    // The key is encrypted with the device id, as the app reads it. Flag 3 is CONTEXT_INCLUDE_CODE
    // | CONTEXT_IGNORE_SECURITY.
    app.createPackageContext("com.sytadex.go.launcherex", 3).getSharedPreferences("theme_paid_status", 0).edit()
        .putString(XorCipher.encrypt("theme_customer_level_1", ANDROID_ID), "1").commit();
    // An unchanged request count after the start shows that the host's paid flag ended it before
    // any request went out.
    int sent = StandInServer.requests().size();
    start(new Intent());
    // Gives work off the main thread time to post back before the looper is idled.
    Thread.sleep(300);
    idle();
    assertTrue(activity.isFinishing());
    assertEquals("success", lastBroadcast("com.evrotia.goscreenlock.action.getJarResponse").getStringExtra("state"));
    assertNull(activity.getJarContext);
    assertEquals(sent, StandInServer.requests().size());
  }

  @Test public void purchasedPrefClosesWithSuccess() {
    app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean("purchased", true).commit();
    start(new Intent());
    await(() -> activity.isFinishing());
    assertEquals("success", lastBroadcast("com.evrotia.goscreenlock.action.getJarResponse").getStringExtra("state"));
  }

  @Test public void listShowsARowForEachPaymentTypeOfTheCountry() {
    assertEquals(List.of("Get it free with GetJar gold", "Buy in the store", "Get it free with SponsorPay offers",
        "Get it free with Tapjoy offers", "Pay with your phone bill"), rows());
  }

  @Config(qualifiers = "de-rDE")
  @Test public void countryWithItsOwnEntrySkipsTypeZero() {
    assertEquals(List.of("Get it free with GetJar gold", "Buy in the store"), rows());
  }

  @Test public void getJarRowHandsThePriceBackToTheHost() {
    start(new Intent().putExtra("golocker_support_getjar", true));
    click("Get it free with GetJar gold");
    assertTrue(activity.isFinishing());
    Intent result = shadowOf(activity).getResultIntent();
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertEquals("living_getjar", result.getStringExtra("id"));
    assertEquals("Living Lock Theme", result.getStringExtra("name"));
    assertEquals(1, result.getIntExtra("type", -1));
    assertEquals(100L, result.getLongExtra("price", -1));
    assertTrue(result.getBooleanExtra("is_other_discount", false));
  }

  @Config(qualifiers = "en-rGB")
  @Test public void countryPriceComesFromThePriceList() {
    assertEquals(80L, priceHandedBack());
  }

  @Config(qualifiers = "fr-rFR")
  @Test public void otherCountriesPayTheOthersPriceButAtLeastTen() {
    assertEquals(10L, priceHandedBack());
  }

  @Test public void sponsorPayRowSendsItsRequestAndOpensTheOfferWall() {
    rows();
    // Counted after rows(), so requestField reads the request the click sent, not any sent by the
    // start.
    int sent = StandInServer.requests().size();
    click("Get it free with SponsorPay offers");
    assertEquals("2", requestField(sent, 3));
    ShadowActivity.IntentForResult wall = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(255, wall.requestCode);
    assertEquals(ANDROID_ID, wall.intent.getStringExtra("EXTRA_USERID_KEY"));
    assertEquals("living-theme-sponsorpay-app", wall.intent.getStringExtra("EXTRA_APPID_KEY"));
  }

  @Test public void tapjoyRowSendsItsRequestAndConnects() {
    rows();
    int sent = StandInServer.requests().size();
    click("Get it free with Tapjoy offers");
    assertEquals("3", requestField(sent, 3));
    assertEquals("living-theme-tapjoy-app", TapjoyConnect.getTapjoyConnectInstance().appId);
    assertEquals("living-theme-tapjoy-token", TapjoyConnect.getTapjoyConnectInstance().secretKey);
  }

  @Test public void getJarRowSignsInAndShowsTheRewardsPageWhoseCloseIsReported() {
    rows();
    int sent = StandInServer.requests().size();
    click("Get it free with GetJar gold");
    await(() -> rewardsPage() != null);
    assertEquals("4", requestField(sent, 3));
    assertEquals("Earn 100 gold to unlock living_getjar",
        ((TextView) rewardsPage().findViewById(android.R.id.message)).getText().toString());
    assertEquals("living_getjar", activity.prefStore.getRewardsProdId());
    click("Close");
    assertEquals("close", lastBroadcast("com.evrotia.goscreenlock.action.getJarResponse").getStringExtra("state"));
    assertNull(activity.prefStore.getRewardsProdId());
  }

  @Test public void getJarPurchaseMarksThePaidThemeAndPostsTheDiscountOnce() {
    rows();
    click("Get it free with GetJar gold");
    await(() -> rewardsPage() != null);
    int sent = StandInServer.requests().size();
    // Called directly, as if the page had reported a purchase.
    activity.getJarPage.purchaseSucceeded();
    idle();
    assertTrue(activity.isFinishing());
    assertEquals("success", lastBroadcast("com.evrotia.goscreenlock.action.getJarResponse").getStringExtra("state"));
    assertTrue(app.getSharedPreferences(app.getPackageName(), 0).getBoolean("purchased", false));
    assertEquals("2", requestField(sent, 3));
    assertEquals("1", requestField(sent, 4));
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    assertEquals(1, shadowOf(nm).size());

    start(new Intent().putExtra("is_paid", true));
    // A second paid start adds no notification, because the discount is posted only once.
    assertEquals(1, shadowOf(nm).size());
  }

  @Test public void cancellingTheSignInProgressShowsTheListAgain() throws Exception {
    rows();
    press("Get it free with GetJar gold");
    // Waits until the click has queued a task, then runs exactly one, so the progress dialog is
    // seen before sign-in finishes.
    for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(20);
    shadowOf(Looper.getMainLooper()).runOneTask();
    assertEquals("Signing in", ((TextView) activity.progressDialog.findViewById(android.R.id.message)).getText());
    activity.progressDialog.getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
    idle();
    assertTrue(activity.signingIn);
    assertNull(rewardsPage());
    assertFalse(activity.isFinishing());
    // The first shown dialog is the payment list.
    assertTrue(ShadowDialog.getShownDialogs().get(0).isShowing());
  }

  @Test public void inAppBillingAnswersUnpaidAndTheScreenCloses() {
    rows();
    int sent = StandInServer.requests().size();
    click("Buy in the store");
    assertEquals("1", requestField(sent, 3));
    assertTrue(activity.isFinishing());
    assertFalse(app.getSharedPreferences(app.getPackageName(), 0).getBoolean("purchased", false));
  }

  @Test public void inAppBillingSetupFailureShowsCannotConnect() {
    BillingHelper.setServiceAvailable(false);
    rows();
    click("Buy in the store");
    assertEquals("Cannot connect to the store", ShadowToast.getTextOfLatestToast());
    assertTrue(activity.isFinishing());
  }

  @Test public void ownedInAppProductIsPaid() {
    BillingHelper.own("com_evrotia_goscreenlock_theme_living_getjar");
    rows();
    click("Buy in the store");
    assertTrue(activity.isFinishing());
    assertTrue(app.getSharedPreferences(app.getPackageName(), 0).getBoolean("purchased", false));
    assertEquals("success", lastBroadcast("com.evrotia.goscreenlock.action.getJarResponse").getStringExtra("state"));
  }

  private long priceHandedBack() {
    start(new Intent().putExtra("golocker_support_getjar", true));
    click("Get it free with GetJar gold");
    return shadowOf(activity).getResultIntent().getLongExtra("price", -1);
  }

  private void start(Intent intent) {
    // setup() runs create, start and resume, and idle then runs what they posted.
    activity = Robolectric.buildActivity(DialogActivity.class, intent.setClass(app, DialogActivity.class)).setup().get();
    idle();
  }

  /** Starts the screen as the host does and returns the titles of the listed payment ways. */
  private List<String> rows() {
    start(new Intent().putExtra("id", "living"));
    // The list is the first dialog shown, and its titles are its visible, non-empty texts.
    await(() -> !ShadowDialog.getShownDialogs().isEmpty());
    List<String> titles = new ArrayList<>();
    for (TextView t : texts(ShadowDialog.getShownDialogs().get(0).getWindow().getDecorView())) {
      titles.add(t.getText().toString());
    }
    return titles;
  }

  private void click(String text) {
    press(text);
    idle();
  }

  private void press(String text) {
    // Only the first matching text in a showing dialog is pressed. press does not idle, but click
    // does.
    for (Dialog d : ShadowDialog.getShownDialogs()) {
      for (TextView t : texts(d.getWindow().getDecorView())) {
        if (d.isShowing() && text.contentEquals(t.getText())) {
          // Climbs from the text to the first view that has a click listener.
          View v = t;
          while (!v.hasOnClickListeners()) v = (View) v.getParent();
          v.performClick();
          return;
        }
      }
    }
    throw new AssertionError("nothing shows " + text);
  }

  private Dialog rewardsPage() {
    for (Dialog d : ShadowDialog.getShownDialogs()) {
      if (d.isShowing() && d.findViewById(android.R.id.message) != null
          && ((TextView) d.findViewById(android.R.id.message)).getText().toString().startsWith("Earn")) return d;
    }
    return null;
  }

  /** A field of the first price-server request after the given count, decrypted as the server does. */
  private static String requestField(int after, int field) {
    StandInServer.Request r = StandInServer.requests().get(after);
    // The body is decrypted and split on '||'. field is a zero-based index.
    return XorCipher.decrypt(r.bodyText(), "PLACEHOLDER_KEY_").split("\\|\\|")[field];
  }

  private static Intent lastBroadcast(String action) {
    Intent last = null;
    for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
      // The last matching broadcast wins, and the result is null when none was sent.
      if (action.equals(i.getAction())) last = i;
    }
    return last;
  }

  private static void await(BooleanSupplier condition) {
    // Up to 250 rounds of 20 ms, about 5 s, idling the main looper each round.
    for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
      idle();
    }
    assertTrue(condition.getAsBoolean());
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static List<TextView> texts(View v) {
    List<TextView> out = new ArrayList<>();
    // Only the TextView's own visibility is checked, not its parents'. The order is pre-order.
    if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
      out.add((TextView) v);
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
    }
    return out;
  }
}
