package dialog.lib;

import android.app.PendingIntent;
import android.telephony.SmsManager;

/** Sends one text message; the intents report its sending and its delivery. */
public final class SmsSender {
    /**
     * The sent intent fires when the message leaves the device, and the delivered intent fires
     * when the network reports its delivery. Either may be null.
     */
    public static void sendSms(String destination, String text, PendingIntent sent, PendingIntent delivered) {
        // The null service-centre address lets the platform use its default centre.
        SmsManager.getDefault().sendTextMessage(destination, null, text, sent, delivered);
    }
}
