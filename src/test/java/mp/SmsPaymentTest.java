package mp;

import static mp.Screens.cart;
import static mp.Screens.clickIn;
import static mp.Screens.open;
import static mp.Screens.paymentIntent;
import static mp.Screens.texts;
import static mp.Screens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SmsManager;
import android.widget.ListView;
import com.evrotia.goscreenlock.theme.living.getjar.DialogActivity;
import com.evrotia.goscreenlock.theme.living.getjar.Host;
import dialog.lib.DatabaseHelper;
import dialog.lib.PaymentResponseParser;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.io.ByteArrayInputStream;
import mp.lib.model.MessageBuilder;
import mp.lib.model.MessageSource;
import mp.lib.model.PaymentInfo;
import mp.lib.model.PaymentMessage;
import mp.lib.model.PaymentProcessor;
import mp.lib.model.HttpAction;
import mp.lib.model.SmsMessageProcessor;
import dialog.lib.DialogBuilderBase;
import dialog.lib.NetworkException;
import org.junit.Before;
import android.app.Application;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;
import standin.StandInServer;

/** The payment library's SMS payment, bought from the cart of row 6. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SmsPaymentTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private ActivityController<MpActivity> screen;

  @Before public void start() throws Exception {
    Host.start(app, null);
    // The payment status broadcasts that these tests read go out only after this call.
    MpUtils.enablePaymentBroadcast(app, app.getPackageName() + ".PAYMENT_BROADCAST_PERMISSION");
  }

  @Test public void smsPaymentConfirmedByTheServerPaysTheTheme() throws Exception {
    ActivityController<DialogActivity>[] purchase = new ActivityController[1];
    screen = open(Screens.fromRowSix(purchase));
    PaymentMessage payment = buy(0);
    ShadowSmsManager.TextSmsParams sms = sentSms();
    assertEquals("13011", sms.getDestinationAddress());
    // The SMS words in order: keyword, service id, fixed id, a literal "null", product name,
    // request id, price code.
    assertEquals("LIVING living-theme 5f3c9a1e7b2d4c60 null living_getjar " + payment.getRequestId() + " LT099", sms.getText());
    Intent pending = lastStatusBroadcast();
    // The payment is pending (1) once the SMS is sent, and the broadcast carries the request id as
    // payment_code.
    assertEquals(1, pending.getIntExtra("billing_status", -1));
    assertEquals(payment.getRequestId(), pending.getStringExtra("payment_code"));

    StandInServer.settle(payment.getRequestId(), "CONFIRMED");
    awaitFinish();
    Intent result = shadowOf(screen.get()).getResultIntent();
    assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
    assertEquals(2, result.getIntExtra(MpActivity.RESULT_BILLINGSTATUS, -1));
    assertEquals(2, lastStatusBroadcast().getIntExtra("billing_status", -1));

    // Handing the result back to the purchase screen under request code 6 marks the theme
    // purchased and closes that screen.
    shadowOf(purchase[0].get()).callOnActivityResult(6, Activity.RESULT_OK, result);
    assertTrue(app.getSharedPreferences(app.getPackageName(), 0).getBoolean("purchased", false));
    assertTrue(purchase[0].get().isFinishing());
  }

  @Test public void smsWithThePaymentCodeConfirms() throws Exception {
    screen = open(paymentIntent("living-theme-secret"));
    PaymentMessage payment = buy(0);
    // An incoming SMS that holds the payment code is enough to confirm the payment.
    Host.receiveSms(app, "13011", "Thank you, code " + payment.getPaymentCode());
    awaitFinish();
    assertEquals(2, shadowOf(screen.get()).getResultIntent().getIntExtra(MpActivity.RESULT_BILLINGSTATUS, -1));
  }

  @Test public void smsWithTheFailedPatternFailsAndLocksTheService() throws Exception {
    screen = open(paymentIntent("living-theme-secret"));
    buy(0);
    // A reply that matches the failure pattern fails the payment (3) and leaves a lock file for
    // the service.
    Host.receiveSms(app, "13011", "Sorry, payment failed");
    for (int i = 0; i < 40 && !texts(top()).contains("The payment failed. You have not been charged."); i++) Host.run(app, 100);
    assertEquals(List.of("The payment failed. You have not been charged.", "OK"), texts(top()));
    assertEquals(3, shadowOf(screen.get()).getResultIntent().getIntExtra(MpActivity.RESULT_BILLINGSTATUS, -1));
    assertTrue(app.getFileStreamPath("living-theme.lock").exists());
  }

  @Test public void failedSendFailsThePayment() throws Exception {
    screen = open(paymentIntent("living-theme-secret"));
    buy(0);
    // Firing the sent intent with a send error fails the payment without any reply SMS.
    sentSms().getSentIntent().send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
    awaitResult();
    assertEquals(3, shadowOf(screen.get()).getResultIntent().getIntExtra(MpActivity.RESULT_BILLINGSTATUS, -1));
  }

  @Test public void optInMessageIsAnsweredWithTheKeyword() throws Exception {
    screen = open(paymentIntent("living-theme-secret"));
    // Price point 1 is paid by opt-in: the reply goes to the sender, 13012, with the keyword and
    // number taken from the message.
    buy(1);
    Host.receiveSms(app, "13012", "To pay 1.99 EUR reply YES 4711");
    ShadowSmsManager.TextSmsParams optIn = sentSms();
    assertEquals("13012", optIn.getDestinationAddress());
    assertEquals("YES 4711", optIn.getText());
  }

  @Test public void afterTheScreenAPendingPaymentIsSettledByItsConfirmationText() throws Exception {
    screen = open(paymentIntent("living-theme-secret"));
    PaymentMessage payment = buy(0);
    // The payment stays pending after the screen is gone.
    closePending();
    // A confirmation SMS settles it even with no screen left, under the same payment code.
    Host.receiveSms(app, "13011", "thank you for buying the living theme");
    assertEquals(2, lastStatusBroadcast().getIntExtra("billing_status", -1));
    assertEquals(payment.getRequestId(), lastStatusBroadcast().getStringExtra("payment_code"));
  }

  @Test public void afterTheScreenThePendingPaymentIsPolled() throws Exception {
    screen = open(paymentIntent("living-theme-secret"));
    PaymentMessage payment = buy(0);
    closePending();
    StandInServer.settle(payment.getRequestId(), "CONFIRMED");
    // With the screen destroyed, only the poller can see the server's CONFIRMED, given 1500 ms
    // here.
    screen.destroy();
    Host.run(app, 1500);
    assertEquals(2, lastStatusBroadcast().getIntExtra("billing_status", -1));
  }

  @Test public void closedScreenSendsItsSessionOrKeepsItUntilTheNext() throws Exception {
    // Without data the closed screen's session cannot be sent, so it is kept in the cache file.
    Screens.disconnect();
    screen = open(paymentIntent("living-theme-secret"));
    screen.get().finish();
    screen.destroy();
    Host.run(app, 500);
    File cache = new File(app.getCacheDir(), "session-data.file");
    assertTrue(cache.exists());

    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // With Wi-Fi back, the next screen to close sends its session along with the kept one.
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    int sent = StandInServer.requests().size();
    screen = open(paymentIntent("living-theme-secret"));
    screen.get().finish();
    screen.destroy();
    StandInServer.Request session = null;
    for (int i = 0; i < 40 && session == null; i++) {
      Host.run(app, 100);
      for (StandInServer.Request r : StandInServer.requests().subList(sent, StandInServer.requests().size())) {
        if (r.path.equals("/api/v1/in-app/android.json")) session = r;
      }
    }
    String json = gunzip(session.body);
    // A JSON array with at least two "l" keys means more than one entry was sent. The cache file
    // is removed after sending.
    assertTrue(json.startsWith("[{") && json.indexOf("\"l\"") != json.lastIndexOf("\"l\""));
    assertFalse(cache.exists());
  }

  /** An SMS payment that nobody settles ends pending when the service's time runs out. */
  @Test public void unsettledPaymentEndsPendingAtTheTimeout() throws Exception {
    List<PaymentMessage> ended = new ArrayList<>();
    SmsMessageProcessor processor = new SmsMessageProcessor();
    processor.init(app, DatabaseHelper.getInstance(app));
    MessageSource service = new MessageSource("living-theme", "living-theme-secret");
    PaymentInfo price = new PaymentInfo();
    price.setKeyword("LIVING");
    price.setShortcode("13011");
    price.setPricecode("LT099");
    service.addPrice(price);
    // With timeout 1, the payment must end within the 30 × 100 ms wait below, still at status 1
    // (pending).
    service.setTimeout(1);
    processor.setService(service);
    processor.setListener(new Ended(ended));
    PaymentMessage payment = new MessageBuilder(service).withInfoAt(0).withUserId("u1").withProduct("p", 0).build();
    processor.startPayment(payment, null);
    for (int i = 0; i < 30 && ended.isEmpty(); i++) Host.run(app, 100);
    assertEquals(1, ended.get(0).getBillingStatus());
    processor.shutdown();
  }

  /** Buys the price point from the cart; returns the payment once its SMS is sent. */
  private PaymentMessage buy(int pricePoint) throws Exception {
    // Price point 0 is the cart's default. Any other point is picked from the list first.
    if (pricePoint != 0) {
      clickIn(cart(), "1 theme unlock");
      ListView points = (ListView) Screens.find(top(), ListView.class);
      points.performItemClick(points.getChildAt(pricePoint), pricePoint, pricePoint);
      Host.run(app, 100);
    }
    Screens.buyFromCart();
    // Waits up to 40 × 100 ms for the SMS. The payment is read from the screen once it is sent.
    for (int i = 0; i < 40 && sentSms() == null; i++) Host.run(app, 100);
    return screen.get().message;
  }

  /** The user backs out of the processing dialog: the payment stays pending. */
  private void closePending() throws Exception {
    // Cancelling the processing dialog leaves the payment pending rather than failing it.
    top().cancel();
    awaitResult();
    screen.get().finish();
  }

  private void awaitResult() throws Exception {
    // Up to 80 × 100 ms. This does not fail if no result ever comes.
    for (int i = 0; i < 80 && shadowOf(screen.get()).getResultIntent() == null; i++) Host.run(app, 100);
  }

  private void awaitFinish() throws Exception {
    for (int i = 0; i < 80 && !screen.get().isFinishing(); i++) Host.run(app, 100);
    assertTrue(screen.get().isFinishing());
  }

  private static ShadowSmsManager.TextSmsParams sentSms() {
    return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
  }

  private Intent lastStatusBroadcast() {
    Intent last = null;
    for (Intent i : shadowOf(app).getBroadcastIntents()) {
      // Only payment-status broadcasts count, and the newest one is kept.
      if ("mp.info.PAYMENT_STATUS_CHANGED".equals(i.getAction())) last = i;
    }
    return last;
  }

  private static String gunzip(byte[] body) throws Exception {
    InputStream in = new GZIPInputStream(new ByteArrayInputStream(body));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    in.transferTo(out);
    return out.toString("UTF-8");
  }

  private static final class Ended implements PaymentProcessor.ResultCallback {
    final List<PaymentMessage> ended;

    Ended(List<PaymentMessage> ended) {
      this.ended = ended;
    }

    @Override public void onPaymentProcessed(PaymentMessage message) {
      // Only finished payments are recorded. The other callbacks are ignored here.
      ended.add(message);
    }

    @Override public void onActionResult(HttpAction action, PaymentMessage message, int requestId) {}

    @Override public void onNetworkError(NetworkException exception) {}

    @Override public void onActionDialogReady(DialogBuilderBase builder) {}
  }
}
