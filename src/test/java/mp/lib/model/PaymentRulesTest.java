package mp.lib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import dialog.lib.PaymentResponseParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the payment library's payments rest on. */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {
  @Test public void serverStatusesMapToBillingStatusesAndAFinalStatusStays() {
    PaymentMessage payment = new MessageBuilder("s", "a", 1L).build();
    assertEquals("CONFIRMED", PaymentResponseParser.mapStatus("ok"));
    assertEquals("BILLFAIL", PaymentResponseParser.mapStatus("FAILED"));
    assertEquals("NOTCONFIRMED", PaymentResponseParser.mapStatus(null));
    assertTrue(payment.applyStatus("NOTCONFIRMED"));
    assertEquals(1, payment.getBillingStatus());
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
    assertNotEquals(one.getPaymentCode(), two.getPaymentCode());
    assertTrue(SmsMessageProcessor.matchesFailure("ref " + one.getReferenceCode(), one));
    assertFalse(SmsMessageProcessor.matchesFailure("ref " + two.getReferenceCode(), one));
    assertTrue(new SmsMessageProcessor().matchesConfirmation("code " + one.getPaymentCode(), one));
    assertFalse(new SmsMessageProcessor().matchesConfirmation("code " + two.getPaymentCode(), one));
  }

}
