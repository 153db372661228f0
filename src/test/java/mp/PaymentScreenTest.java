package mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import com.evrotia.goscreenlock.theme.living.getjar.DialogActivity;
import com.evrotia.goscreenlock.theme.living.getjar.Host;
import dialog.lib.ResourceLoader;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServer;

/** The payment library's screen, started from row 6 of the purchase screen: fetching the service, and the cart. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PaymentScreenTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private MpActivity screen;

  @Test public void rowSixFetchesTheServiceAndShowsTheCart() throws Exception {
    Host.start(app, null);
    DialogActivity purchase = Robolectric.buildActivity(DialogActivity.class, new Intent().putExtra("id", "living")).setup().get();
    Host.run(app, 500);
    click("Pay with your phone bill");
    ShadowActivity.IntentForResult started = shadowOf(purchase).getNextStartedActivityForResult();
    assertEquals(6, started.requestCode);
    assertEquals("living-theme", started.intent.getStringExtra(MpActivity.EXTRA_SERVICE_ID));
    int sent = StandInServer.requests().size();
    open(started.intent);

    assertEquals(List.of("Living Lock Theme", "1 theme unlock", "Price 0.99 EUR"), texts(cart()).subList(0, 3));
    StandInServer.Request fetch = StandInServer.requests().get(sent);
    assertEquals("/api/services/in-app-library/android/living-theme.zip", fetch.path);
    assertNotNull(fetch.param("sig"));
    assertEquals("Buy now", ResourceLoader.getString2(app, "accept_and_buy"));
    assertEquals("OK", ResourceLoader.getString2(app, "ok"));
  }

  @Test public void cartShowsTheTermsTheLegalTextAndThePricePoints() throws Exception {
    Host.start(app, null);
    open(paymentIntent("living-theme-secret"));
    clickIn(cart(), "Info");
    Dialog terms = top();
    assertTrue(page(terms).contains("You pay by SMS; the price is added to your phone bill."));
    clickIn(terms, "Terms and conditions");
    Dialog legal = top();
    assertTrue(page(legal).contains("Charges apply. Ask the bill payer's permission."));
    legal.cancel();
    terms.cancel();
    Host.run(app, 100);
    clickIn(cart(), "1 theme unlock");
    ListView points = (ListView) find(top(), ListView.class);
    points.performItemClick(points.getChildAt(1), 1, 1);
    Host.run(app, 100);
    assertTrue(texts(cart()).contains("Price 1.99 EUR"));
    cart().cancel();
    Host.run(app, 100);
    assertTrue(screen.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
  }

  @Test public void airplaneModeEndsWithItsMessage() throws Exception {
    Host.start(app, null);
    Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
    open(paymentIntent("living-theme-secret"));
    assertEquals("Airplane mode is on. Turn it off to pay.", ShadowToast.getTextOfLatestToast());
    assertTrue(screen.isFinishing());
    assertEquals(0, shadowOf(screen).getResultIntent().getIntExtra(MpActivity.RESULT_BILLINGSTATUS, -1));
  }

  @Test public void wrongSecretIsRefusedByTheServer() throws Exception {
    Host.start(app, null);
    open(paymentIntent("not-the-secret"));
    assertEquals("Wrong in-application secret.", ShadowToast.getTextOfLatestToast());
    assertTrue(screen.isFinishing());
  }

  @Test public void withoutDataTheCachedServiceIsUsed() throws Exception {
    Host.start(app, null);
    open(paymentIntent("living-theme-secret"));
    assertNotNull(cart());
    disconnect();
    open(paymentIntent("living-theme-secret"));
    assertTrue(texts(cart()).contains("Price 0.99 EUR"));
  }

  @Test public void withoutDataOrCacheTheShippedServiceIsUsedForItsCountry() throws Exception {
    Host.start(app, "00101");
    disconnect();
    open(paymentIntent("living-theme-secret"));
    assertTrue(texts(cart()).contains("Price 0.99 EUR"));
  }

  @Test public void withoutDataOrCacheOtherCountriesAreNotSupported() throws Exception {
    Host.start(app, "24801");
    disconnect();
    open(paymentIntent("living-theme-secret"));
    assertEquals("Paying by phone bill is not available in your country.", ShadowToast.getTextOfLatestToast());
  }

  @Test public void withoutDataOrCacheOtherNetworksAreNotSupported() throws Exception {
    Host.start(app, "00102");
    disconnect();
    open(paymentIntent("living-theme-secret"));
    assertEquals("Paying by phone bill is not available with your operator.", ShadowToast.getTextOfLatestToast());
  }

  private void disconnect() {
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
  }

  private Intent paymentIntent(String secret) {
    return new Intent(app, MpActivity.class).putExtra(MpActivity.EXTRA_SERVICE_ID, "living-theme")
        .putExtra(MpActivity.EXTRA_IN_APP_SECRET, secret).putExtra(MpActivity.EXTRA_PRODUCT_NAME, "living_getjar")
        .putExtra(MpActivity.EXTRA_DISPLAY_STRING, "Living Lock Theme");
  }

  private void open(Intent intent) throws Exception {
    screen = Robolectric.buildActivity(MpActivity.class, intent).setup().get();
    for (int i = 0; i < 100 && cart() == null && !screen.isFinishing(); i++) Host.run(app, 50);
  }

  /** The shown dialog of the screen with the cart's price text (id 8), or null. */
  private Dialog cart() {
    for (Dialog d : ShadowDialog.getShownDialogs()) {
      if (d.isShowing() && d.findViewById(8) != null) return d;
    }
    return null;
  }

  private static Dialog top() {
    return ShadowDialog.getLatestDialog();
  }

  private void click(String text) throws Exception {
    for (Dialog d : ShadowDialog.getShownDialogs()) {
      if (d.isShowing() && texts(d).contains(text)) {
        clickIn(d, text);
        return;
      }
    }
    throw new AssertionError(text);
  }

  private void clickIn(Dialog d, String text) throws Exception {
    for (View v : views(d.getWindow().getDecorView())) {
      if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        Host.run(app, 100);
        return;
      }
    }
    throw new AssertionError(text);
  }

  private static String page(Dialog d) {
    return shadowOf((WebView) find(d, WebView.class)).getLastLoadDataWithBaseURL().data;
  }

  private static View find(Dialog d, Class<?> type) {
    for (View v : views(d.getWindow().getDecorView())) if (type.isInstance(v)) return v;
    return null;
  }

  private static List<String> texts(Dialog d) {
    List<String> out = new ArrayList<>();
    for (View v : views(d.getWindow().getDecorView())) {
      if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
        out.add(((TextView) v).getText().toString());
      }
    }
    return out;
  }

  private static List<View> views(View v) {
    List<View> out = new ArrayList<>();
    out.add(v);
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i)));
    }
    return out;
  }
}
