/*
 * Drives SMS billing. startPayment passes the message to a new ConfirmationThread, which later
 * calls sendDeliveryIntent to send the SMS. registerReceivers attaches an SmsReceiver for incoming
 * SMS and a DeliveryReportReceiver for the delivery action, both on the application context.
 * unregisterReceivers detaches them and clears both fields, so the two calls are meant to
 * alternate. matchesConfirmation and matchesFailure test a reply text against the message's codes
 * and patterns.
 */
package mp.lib.model;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import java.util.Map;

import dialog.lib.NoOpLogger;
import dialog.lib.SmsSender;
import mp.Analytics;

/**
 * A payment processor to handle the SMS-billing sequence.
 *
 */
public class SmsMessageProcessor extends BasePaymentProcessor {

    private BroadcastReceiver smsReceiver = null;
    private BroadcastReceiver deliveryReceiver = null;

    /**
     * Declared volatile so a write on one thread is visible to others without locking.
     */
    volatile boolean running;


    @Override
    public void startPayment(PaymentMessage sms, Map extras) {
        super.startPayment(sms, extras);
        NoOpLogger.logDebug("SmsMessageProcessor send");
        // The base class's startPayment runs first. The thread is then kept in the inherited
        // waitThread field and started, so the work never blocks the caller.
        waitThread = new ConfirmationThread(this, sms);
        waitThread.start();
    }

    @Override
    public void unregisterReceivers() {
        NoOpLogger.logDebug("SmsMessageProcessor unRegisterReceiver");
        // If unregistering throws IllegalArgumentException, the error is only logged. Both fields
        // are still cleared below, so a later registerReceivers can register fresh receivers.
        try {
            if (smsReceiver != null)
                context.getApplicationContext().unregisterReceiver(smsReceiver);
            if (deliveryReceiver != null)
                context.getApplicationContext().unregisterReceiver(deliveryReceiver);

        } catch(IllegalArgumentException e) {
            NoOpLogger.logError("SmsMessageProcessor unRegisterReceiver", e);
        }
        smsReceiver = null;
        deliveryReceiver = null;
    }

    @Override
    public void registerReceivers() {
        NoOpLogger.logDebug("SmsMessageProcessorProcessor RegisterReceiver");
        // Registration happens only when both fields are null. A repeated call, or one field set
        // without the other, only logs an error.
        if (smsReceiver == null && deliveryReceiver == null) {
            smsReceiver = new SmsReceiver(this);
            IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            // A priority of 999 places this receiver ahead of lower-priority receivers of the
            // ordered SMS broadcast.
            filter.setPriority(999);
            context.getApplicationContext().registerReceiver(smsReceiver, filter);

            deliveryReceiver = new DeliveryReportReceiver(this);
            context.getApplicationContext().registerReceiver(deliveryReceiver,
                    new IntentFilter("com.fortumo.android.intent.MESSAGE_DELIVERY"));
        } else {
            NoOpLogger.logError("Repeated call of SmsMessageProcessorProcessor.RegisterReceiver()");
        }
    }

    protected void sendDeliveryIntent(PaymentMessage message)
    {
        String apkSource = Analytics.getApkSource(context);
        Intent in  = new Intent("com.fortumo.android.intent.MESSAGE_DELIVERY");
        in.putExtra("com.fortumo.android.extra.MESSAGE_ID", message.getId());
        // The message id is the request code, so each message has its own PendingIntent and its
        // own message-id extra.
        PendingIntent pi  = PendingIntent.getBroadcast(context, (int) message.getId(), in, PendingIntent.FLAG_UPDATE_CURRENT);
        SmsSender.sendSms(message.getShortcode(), message.toSummaryWithSuffix(apkSource),pi, null);
    }

    @Override
    public void onMessage(String senderNumber, String text) {
    }
    
    static boolean matchesFailure(String message, PaymentMessage sms) {
        boolean referenceCode = message.contains(sms.getReferenceCode());
        // An empty failed pattern is skipped because every string contains the empty string. For
        // example, with text "REF12 failed" and reference code "REF12", the result is true through
        // the reference code alone.
        boolean failedPattern = !TextUtils.isEmpty(sms.getFailedPattern())
                && message.contains(sms.getFailedPattern());
        return referenceCode || failedPattern;
    }

    final boolean matchesConfirmation(String message, PaymentMessage sms) {
        // A confirmation needs either the payment code or a non-empty confirm pattern in the text.
        // For example, with payment code "AB", an empty pattern and text "ok AB", the result is
        // true.
        boolean paymentCode = message.contains(sms.getPaymentCode());
        boolean confirmationPattern = !TextUtils.isEmpty(sms.getConfirmPattern())
                && message.contains(sms.getConfirmPattern());
        return paymentCode || confirmationPattern;
    }
}
