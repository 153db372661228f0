package mp;

import static mp.Screens.cart;
import static mp.Screens.clickIn;
import static mp.Screens.open;
import static mp.Screens.paymentIntent;
import static mp.Screens.texts;
import static mp.Screens.top;
import static mp.Screens.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.evrotia.goscreenlock.theme.living.getjar.Host;
import dialog.lib.DatabaseHelper;
import dialog.lib.PaymentHistoryPoller;
import java.util.List;
import mp.lib.model.FortumoAndroid;
import mp.lib.model.MessageBuilder;
import mp.lib.model.PaymentMessage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import standin.StandInServer;

/** The payment library's other modes on row 6: carrier billing, card billing, the payment widget; past purchases. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PaymentModesTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private ActivityController<MpActivity> screen;

  /**
   * The payment status broadcasts that these tests read go out only after this call.
   */
  @Before public void broadcasts() {
    MpUtils.enablePaymentBroadcast(app, app.getPackageName() + ".PAYMENT_BROADCAST_PERMISSION");
  }

  @Test public void carrierBillingRunsItsChainOfFormServerSmsAndPin() throws Exception {
    // The operator code picks the mode in these tests: 00101 gives carrier billing, 00102 the card
    // form and 00103 the widget.
    Host.start(app, "00101");
    screen = open(paymentIntent("living-theme-secret"));
    Screens.buyFromCart();
    Dialog form = await("Confirm the payment with your phone number.");
    // "12" is refused, so Continue leaves the form up with its phone-number message.
    type(form, 0, "12");
    clickIn(form, "I accept the terms");
    clickIn(form, "Continue");
    assertTrue(texts(form).contains("Enter your phone number"));
    type(form, 0, "+15551234567");
    clickIn(form, "Continue");
    // A null text always waits the full 40 × 100 ms.
    await(null);
    StandInServer.Request start = last("/dcb/start");
    assertEquals("+15551234567", start.bodyParam("msisdn"));
    // The first three digits of 00101 reach the server as "1", with the leading zeros dropped.
    assertEquals("1", start.bodyParam("mcc"));
    String code = screen.get().message.getRequestId();
    assertEquals(code, start.bodyParam("payment_code"));
    // Carrier billing also sends an SMS besides the server call.
    assertEquals("LIVING START", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

    // The PIN arrives by SMS, and its arrival brings up the PIN dialog.
    Host.receiveSms(app, "13013", "Your PIN 4821 for the living theme");
    Dialog pin = await("The PIN from the SMS");
    type(pin, 0, "4821");
    // The payment is settled before OK, so that the confirm call already finds it CONFIRMED.
    StandInServer.settle(code, "CONFIRMED");
    clickIn(pin, "OK");
    awaitFinish();
    assertEquals("4821", last("/dcb/confirm").bodyParam("pin"));
    // 2 is the status that every confirmed payment in these tests ends with. Cancelled ones end
    // with 0.
    assertEquals(2, shadowOf(screen.get()).getResultIntent().getIntExtra(MpActivity.RESULT_BILLINGSTATUS, -1));
  }

  @Test public void cancelledCarrierBillingFormEndsThePayment() throws Exception {
    Host.start(app, "00101");
    screen = open(paymentIntent("living-theme-secret"));
    Screens.buyFromCart();
    clickIn(await("Confirm the payment with your phone number."), "Cancel");
    awaitFinish();
    assertEquals(0, shadowOf(screen.get()).getResultIntent().getIntExtra(MpActivity.RESULT_BILLINGSTATUS, -1));
    // Cancelling the form must end the payment before any /dcb/start request is made.
    assertNull(last("/dcb/start"));
  }

  @Test public void cardFormChecksItsFieldsAndTheServerChargesTheCard() throws Exception {
    Host.start(app, "00102");
    screen = open(paymentIntent("living-theme-secret"));
    Dialog form = await("Pay");
    type(form, 0, "4111");
    type(form, 1, "123");
    type(form, 2, "12/29");
    type(form, 3, "Ann Smith");
    clickIn(form, "Pay");
    // A four-digit card number is refused without a server call, and its field turns opaque red
    // (0xffff0000).
    assertNull(last("/ccb/pay"));
    assertEquals(0xffff0000, field(form, 0).getCurrentTextColor());
    type(form, 0, "4111111111111111");
    clickIn(form, "State: not applicable");
    ListView states = (ListView) Screens.find(top(), ListView.class);
    // Item 2 of the state list is Alaska, and it is sent as "AK".
    states.performItemClick(states.getChildAt(2), 2, 2);
    Host.run(app, 200);
    assertTrue(texts(form).contains("Alaska"));
    // The card payment is settled under this fixed id, not under its request id.
    StandInServer.settle("5fe7d81458c5f1ee", "CONFIRMED");
    clickIn(form, "Pay");
    awaitFinish();
    StandInServer.Request pay = last("/ccb/pay");
    assertEquals("4111111111111111", pay.bodyParam("card_number"));
    assertEquals("AK", pay.bodyParam("state"));
    assertEquals(2, shadowOf(screen.get()).getResultIntent().getIntExtra(MpActivity.RESULT_BILLINGSTATUS, -1));
  }

  @Test public void widgetLoadsItsSignedPageAndItsSuccessEndsThePayment() throws Exception {
    Host.start(app, "00103");
    screen = open(paymentIntent("living-theme-secret"));
    // The widget dialog can take up to 50 × 100 ms to appear.
    for (int i = 0; i < 50 && widget() == null; i++) Host.run(app, 100);
    Uri page = Uri.parse(shadowOf(widget()).getLastLoadedUrl());
    assertEquals("1", page.getQueryParameter("mcc"));
    assertEquals("3", page.getQueryParameter("mnc"));
    // The page's query must carry a signature made with the in-app secret.
    assertTrue(StandInServer.signed(page.getEncodedQuery(), "living-theme-secret"));
    FortumoAndroid bridge = (FortumoAndroid) shadowOf(widget()).getJavascriptInterface("FortumoAndroid");
    // Calls the page's JavaScript bridge directly, just as the widget's page would on success.
    bridge.onSuccess("1", "1", "0.99", "EUR", "undefined");
    awaitFinish();
    assertEquals(2, shadowOf(screen.get()).getResultIntent().getIntExtra(MpActivity.RESULT_BILLINGSTATUS, -1));
  }

  @Test public void widgetFailureCancelsThePayment() throws Exception {
    Host.start(app, "00103");
    screen = open(paymentIntent("living-theme-secret"));
    for (int i = 0; i < 50 && widget() == null; i++) Host.run(app, 100);
    ((FortumoAndroid) shadowOf(widget()).getJavascriptInterface("FortumoAndroid")).onFailed();
    Host.run(app, 200);
    assertTrue(screen.get().isFinishing());
    assertEquals(0, shadowOf(screen.get()).getResultIntent().getIntExtra(MpActivity.RESULT_BILLINGSTATUS, -1));
  }

  @Test public void boughtNonConsumableIsFoundAtTheServerThenLocally() throws Exception {
    Host.start(app, "00102");
    screen = open(paymentIntent("living-theme-secret"));
    MpService service = screen.get().payService;
    assertFalse(service.isNonConsumablePurchased("living_getjar", "living-theme", "5fe7d81458c5f1ee"));
    payByCard();
    // Deleting the local rows and closing the database means the next answer has to come from the
    // server.
    DatabaseHelper.getInstance(app).getDatabase().delete("messages", null, null);
    DatabaseHelper.getInstance(app).close();
    assertTrue(service.isNonConsumablePurchased("living_getjar", "living-theme", "5fe7d81458c5f1ee"));
    int asked = StandInServer.requests().size();
    assertTrue(service.isNonConsumablePurchased("living_getjar", "living-theme", "5fe7d81458c5f1ee"));
    // The second query makes no new request, so the server's earlier answer must have been stored
    // locally.
    assertEquals(asked, StandInServer.requests().size());
  }

  @Test public void paymentHistoryAddsThePaymentsTheServerLists() throws Exception {
    Host.start(app, "00102");
    screen = open(paymentIntent("living-theme-secret"));
    payByCard();
    SQLiteDatabase db = DatabaseHelper.getInstance(app).getDatabase();
    db.delete("messages", null, null);
    // The stored payment is deleted first, so only the history fetch can bring it back.
    new PaymentHistoryPoller(app, "living-theme", "living-theme-secret", "5fe7d81458c5f1ee", "a", db).fetchHistory(5000);
    List<PaymentMessage> paid = PaymentMessage.loadPendingBilling(db);
    assertEquals(1, paid.size());
    // The restored row carries the card payment's request id and status 2.
    assertEquals(screen.get().message.getRequestId(), paid.get(0).getRequestId());
    assertEquals(2, paid.get(0).getBillingStatus());
    DatabaseHelper.getInstance(app).close();
  }

  /** Pays the open card form, the server having been told to confirm the payment. */
  private void payByCard() throws Exception {
    Dialog form = await("Pay");
    type(form, 0, "4111111111111111");
    type(form, 1, "123");
    type(form, 2, "12/29");
    type(form, 3, "Ann Smith");
    StandInServer.settle("5fe7d81458c5f1ee", "CONFIRMED");
    clickIn(form, "Pay");
    awaitFinish();
  }

  private WebView widget() {
    Dialog d = top();
    // The widget's web view has id 1. This returns null while no dialog is shown.
    return d == null ? null : (WebView) d.findViewById(1);
  }

  /** Waits until a dialog shows the text (or, for null, a while), and returns the top dialog. */
  private Dialog await(String text) throws Exception {
    // Waits up to 40 × 100 ms. A null text never matches, so it always waits the full time.
    for (int i = 0; i < 40 && (text == null || top() == null || !texts(top()).contains(text)); i++) Host.run(app, 100);
    return top();
  }

  private void awaitFinish() throws Exception {
    // Up to 80 × 100 ms = 8 s before failing.
    for (int i = 0; i < 80 && !screen.get().isFinishing(); i++) Host.run(app, 100);
    assertTrue(screen.get().isFinishing());
  }

  private static StandInServer.Request last(String path) {
    StandInServer.Request found = null;
    for (StandInServer.Request r : StandInServer.requests()) {
      // Keeps the last match, so a repeated path gives its newest request; null if none matched.
      if (r.path.equals(path)) found = r;
    }
    return found;
  }

  private static EditText field(Dialog d, int index) {
    int i = 0;
    for (View v : views(d.getWindow().getDecorView())) {
      // The index counts only edit fields, in layout order. An index past the last one throws.
      if (v instanceof EditText && i++ == index) return (EditText) v;
    }
    throw new AssertionError(index);
  }

  private static void type(Dialog d, int index, String text) {
    field(d, index).setText(text);
  }
}
