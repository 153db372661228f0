package mp.lib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.telephony.SmsMessage;
import com.evrotia.goscreenlock.theme.living.getjar.Host;
import dialog.lib.DialogBuilderBase;
import dialog.lib.PaymentResponseParser;
import dialog.lib.PredefinedAction;
import dialog.lib.TriggerAction;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the payment library's payments rest on. */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {
  /**
   * Server statuses map onto billing statuses in either case, and once a payment holds a final
   * status, later statuses are refused.
   */
  @Test public void serverStatusesMapToBillingStatusesAndAFinalStatusStays() {
    PaymentMessage payment = new MessageBuilder("s", "a", 1L).build();
    assertEquals("CONFIRMED", PaymentResponseParser.mapStatus("ok"));
    assertEquals("BILLFAIL", PaymentResponseParser.mapStatus("FAILED"));
    // A null server status maps to NOTCONFIRMED rather than failing.
    assertEquals("NOTCONFIRMED", PaymentResponseParser.mapStatus(null));
    // NOTCONFIRMED is applied as 1 and does not lock the payment, so the next status still
    // applies.
    assertTrue(payment.applyStatus("NOTCONFIRMED"));
    assertEquals(1, payment.getBillingStatus());
    // Lower case is accepted. CONFIRMED is held as 2 and is final, so the BILLFAIL after it
    // returns false and leaves 2.
    assertTrue(payment.applyStatus("confirmed"));
    assertFalse(payment.applyStatus("BILLFAIL"));
    assertEquals(2, payment.getBillingStatus());
  }

  @Test public void paymentAndReferenceCodesAreFiveDigitsAndDifferByRequest() {
    MessageSource service = new MessageSource("living-theme", "living-theme-secret");
    PaymentInfo price = new PaymentInfo();
    price.setPricecode("LT099");
    service.addPrice(price);
    PaymentMessage one = new MessageBuilder(service).withInfoAt(0).withUserId("u1").build();
    PaymentMessage two = new MessageBuilder(service).withInfoAt(0).withUserId("u2").build();
    assertTrue(one.getPaymentCode().matches("\\d{5}"));
    assertTrue(one.getReferenceCode().matches("e\\d{5}"));
    // Each request gets its own payment code, so an SMS answering one payment cannot confirm
    // another payment for the same price.
    assertNotEquals(one.getPaymentCode(), two.getPaymentCode());
    // A failure SMS is matched by the payment's reference code and a confirmation by its payment
    // code; the other payment's codes match neither.
    assertTrue(SmsMessageProcessor.matchesFailure("ref " + one.getReferenceCode(), one));
    assertFalse(SmsMessageProcessor.matchesFailure("ref " + two.getReferenceCode(), one));
    assertTrue(new SmsMessageProcessor().matchesConfirmation("code " + one.getPaymentCode(), one));
    assertFalse(new SmsMessageProcessor().matchesConfirmation("code " + two.getPaymentCode(), one));
  }


  @Test public void carrierResponsesSetFinalStatusesOnlyAndChainTheirActionsAndTriggers() throws Exception {
    MessageSource service = new MessageSource("living-theme", "living-theme-secret");
    PaymentMessage payment = new MessageBuilder("s", "a", 1L).build();
    new PaymentResponseParser(RuntimeEnvironment.getApplication(), service, payment).parse(stream(
        "<response><payment status=\"ok\" final=\"false\"><action type=\"mo\" name=\"hi\" shortcode=\"1\" content=\"x\"/>"
        + "<events><event type=\"sms\" pattern=\"PIN\"><action type=\"payment\" name=\"paid\" status=\"ok\"/></event></events>"
        + "</payment></response>"));
    // status=ok with final=false is not applied, so the billing status stays 0.
    assertEquals(0, payment.getBillingStatus());
    // Actions queue in document order: the mo action first, then the event as a trigger that
    // carries its own reactions.
    assertEquals("hi", service.pollDcbAction().getName());
    TriggerAction trigger = (TriggerAction) service.pollDcbAction();
    assertEquals("PIN", trigger.getPattern());
    assertEquals("paid", trigger.getReaction(0).getName());

    new PaymentResponseParser(RuntimeEnvironment.getApplication(), service, payment).parse(stream(
        "<response><payment status=\"failed\" final=\"true\"/></response>"));
    // A final status is applied: failed gives 3.
    assertEquals(3, payment.getBillingStatus());
  }

  @Test public void waitedTriggerMatchesItsSmsAndChainsItsReactions() {
    DirectBillingProcessor processor = new DirectBillingProcessor();
    processor.setService(new MessageSource("living-theme", "living-theme-secret"));
    TriggerAction trigger = new TriggerAction("sms", "PIN [0-9]{4}");
    trigger.addReaction(new dialog.lib.PaymentAction("paid", "ok"));
    processor.pendingTriggers.add(trigger);
    // A body without the pattern returns false and queues nothing.
    assertFalse(processor.triggerListener.onSmsReceived(SmsMessage.createFromPdu(Host.smsPdu("1", "Hello"))));
    assertEquals(0, processor.service.getDcbActionCount());
    // The pattern is found inside the body: "Your PIN 4821" matches "PIN [0-9]{4}" without
    // matching it whole. A match removes the trigger and queues its reactions.
    assertTrue(processor.triggerListener.onSmsReceived(SmsMessage.createFromPdu(Host.smsPdu("1", "Your PIN 4821"))));
    assertTrue(processor.pendingTriggers.isEmpty());
    assertEquals("paid", processor.service.pollDcbAction().getName());
  }

  @Test public void cardActionRestoredFromABundleTakesTheParametersItIsGiven() {
    PredefinedAction card = new PredefinedAction(RuntimeEnvironment.getApplication(), null,
        new PredefinedAction("card", new java.util.ArrayList()).toBundle());
    // The param is added after the restore, and the form built by execute must still carry it.
    card.addParam(new ParamEntry("state", "AK", false, null));
    DialogBuilderBase[] form = new DialogBuilderBase[1];
    // A proxy stands in for the callback and keeps the first argument of any call, which is the
    // built form.
    card.execute(null, null, null, (PaymentProcessor.ResultCallback) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {PaymentProcessor.ResultCallback.class}, (proxy, method, args) -> form[0] = (DialogBuilderBase) args[0]));
    assertEquals("AK", form[0].getParam("state"));
  }

  private static java.io.InputStream stream(String xml) {
    return new java.io.ByteArrayInputStream(xml.getBytes(java.nio.charset.StandardCharsets.UTF_8));
  }
}
