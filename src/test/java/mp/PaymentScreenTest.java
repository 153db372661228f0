package mp;

import static mp.Screens.cart;
import static mp.Screens.clickIn;
import static mp.Screens.disconnect;
import static mp.Screens.open;
import static mp.Screens.page;
import static mp.Screens.paymentIntent;
import static mp.Screens.texts;
import static mp.Screens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.widget.ListView;
import com.evrotia.goscreenlock.theme.living.getjar.DialogActivity;
import com.evrotia.goscreenlock.theme.living.getjar.Host;
import dialog.lib.CarrierInfo;
import dialog.lib.ResourceLoader;
import dialog.lib.ServiceInfoParser;
import dialog.lib.SmallXmlParser;
import mp.lib.model.MessageSource;
import java.util.List;
import android.app.Application;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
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
    // A one-element array so that the purchase screen built inside fromRowSix comes back to the
    // caller.
    ActivityController<DialogActivity>[] purchase = new ActivityController[1];
    android.content.Intent intent = Screens.fromRowSix(purchase);
    assertEquals("living-theme", intent.getStringExtra(MpActivity.EXTRA_SERVICE_ID));
    // The count taken before opening makes the next request, found at this index, the service
    // fetch.
    int sent = StandInServer.requests().size();
    open(intent);

    assertEquals(List.of("Living Lock Theme", "1 theme unlock", "Price 0.99 EUR"), texts(cart()).subList(0, 3));
    StandInServer.Request fetch = StandInServer.requests().get(sent);
    // The service is fetched as a zip, and the request carries a "sig" signature parameter.
    assertEquals("/api/services/in-app-library/android/living-theme.zip", fetch.path);
    assertNotNull(fetch.param("sig"));
    // Waits up to 50 × 100 ms for the downloaded string file, then 200 ms more so its strings are
    // taken up.
    for (int i = 0; i < 50 && !app.getFileStreamPath("fortumo_values131206.zip").exists(); i++) Host.run(app, 100);
    Host.run(app, 200);
    // These strings come from the downloaded file.
    assertEquals("Buy now", ResourceLoader.getString(app, "accept_and_buy"));
    assertEquals("OK", ResourceLoader.getString(app, "ok"));
  }

  @Test public void cartShowsTheTermsTheLegalTextAndThePricePoints() throws Exception {
    Host.start(app, null);
    screen = open(paymentIntent("living-theme-secret")).get();
    clickIn(cart(), "Info");
    Dialog terms = top();
    assertTrue(page(terms).contains("You pay by SMS; the price is added to your phone bill."));
    clickIn(terms, "Terms and conditions");
    Dialog legal = top();
    assertTrue(page(legal).contains("Charges apply. Ask the bill payer's permission."));
    // The inner legal dialog is cancelled before the terms dialog it was opened from.
    legal.cancel();
    terms.cancel();
    Host.run(app, 100);
    clickIn(cart(), "1 theme unlock");
    ListView points = (ListView) Screens.find(top(), ListView.class);
    // Price point 1 costs 1.99 EUR, and choosing it changes the cart's price text.
    points.performItemClick(points.getChildAt(1), 1, 1);
    Host.run(app, 100);
    assertTrue(texts(cart()).contains("Price 1.99 EUR"));
    cart().cancel();
    Host.run(app, 100);
    assertTrue(screen.isFinishing());
    // Cancelling the cart finishes the screen as cancelled.
    assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
  }

  @Test public void airplaneModeEndsWithItsMessage() throws Exception {
    Host.start(app, null);
    // With airplane mode on, the screen ends at once with a toast and billing status 0.
    Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
    screen = open(paymentIntent("living-theme-secret")).get();
    assertEquals("Airplane mode is on. Turn it off to pay.", ShadowToast.getTextOfLatestToast());
    assertTrue(screen.isFinishing());
    assertEquals(0, shadowOf(screen).getResultIntent().getIntExtra(MpActivity.RESULT_BILLINGSTATUS, -1));
  }

  @Test public void wrongSecretIsRefusedByTheServer() throws Exception {
    Host.start(app, null);
    // The server refuses a wrong secret, and the screen shows its message and ends.
    screen = open(paymentIntent("not-the-secret")).get();
    assertEquals("Wrong in-application secret.", ShadowToast.getTextOfLatestToast());
    assertTrue(screen.isFinishing());
  }

  @Test public void withoutDataTheCachedServiceIsUsed() throws Exception {
    Host.start(app, null);
    // The first open, with data, caches the service that the second open, without data, relies on.
    open(paymentIntent("living-theme-secret"));
    assertNotNull(cart());
    disconnect();
    open(paymentIntent("living-theme-secret"));
    assertTrue(texts(cart()).contains("Price 0.99 EUR"));
  }

  @Test public void withoutDataOrCacheTheShippedServiceIsUsedForItsCountry() throws Exception {
    // With neither data nor cache, the service shipped with the app is used for country 001.
    Host.start(app, "00101");
    disconnect();
    open(paymentIntent("living-theme-secret"));
    assertTrue(texts(cart()).contains("Price 0.99 EUR"));
  }

  @Test public void serviceXmlSkipsAnUnknownElementWholeAndTakesOnlyTheSimOperatorsCredits() throws Exception {
    // An unknown element, child included, must be skipped without losing the two prices that
    // follow it.
    String fetched = read("stubs/data/fortumo/living-theme.xml").replace("<prices>", "<promotion><banner/></promotion><prices>");
    assertEquals(2, new SmallXmlParser(app, "living-theme", "living-theme-secret").parse(stream(fetched)).getPriceCount());
    // A second operator with network 03 is added. The SIM is 001/01, so only the first operator's
    // credits may be taken.
    String shipped = read("src/main/assets/living-theme.xml").replace("</operator>", "</operator><operator>"
        + "<mnc_codes><mnc code=\"03\"/></mnc_codes><credits amount=\"1\" name=\"other unlock\" display=\"1 other unlock\"/></operator>");
    CarrierInfo sim = new CarrierInfo();
    sim.setMcc("001");
    sim.setMnc("01");
    MessageSource service = new ServiceInfoParser(app, "living-theme", "living-theme-secret", sim).parse(stream(shipped));
    assertEquals("theme unlock", service.getPrice(0).getCreditName());
  }

  @Test public void withoutDataOrCacheOtherCountriesAreNotSupported() throws Exception {
    // Another country (248), so the shipped service does not apply.
    Host.start(app, "24801");
    disconnect();
    open(paymentIntent("living-theme-secret"));
    assertEquals("Paying by phone bill is not available in your country.", ShadowToast.getTextOfLatestToast());
  }

  @Test public void withoutDataOrCacheOtherNetworksAreNotSupported() throws Exception {
    // Same country but network 02, so no operator in the shipped service matches.
    Host.start(app, "00102");
    disconnect();
    open(paymentIntent("living-theme-secret"));
    assertEquals("Paying by phone bill is not available with your operator.", ShadowToast.getTextOfLatestToast());
  }

  private static String read(String path) throws java.io.IOException {
    // Paths are relative to the working directory and are read as UTF-8.
    return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path)), java.nio.charset.StandardCharsets.UTF_8);
  }

  private static java.io.InputStream stream(String xml) {
    return new java.io.ByteArrayInputStream(xml.getBytes(java.nio.charset.StandardCharsets.UTF_8));
  }
}
