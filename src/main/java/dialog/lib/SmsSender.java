package dialog.lib;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import java.util.ArrayList;

/** Sends a text message, in parts when it is too long for one; the intents report each part. */
public final class SmsSender {
    public static void sendSms(String destination, String text, PendingIntent sent, PendingIntent delivered) {
        SmsManager sms = SmsManager.getDefault();
        ArrayList<String> parts = sms.divideMessage(text);
        if (parts.size() == 1) {
            sms.sendTextMessage(destination, null, text, sent, delivered);
            return;
        }
        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
        ArrayList<PendingIntent> deliveredIntents = new ArrayList<PendingIntent>();
        for (int i = 0; i < parts.size(); i++) {
            sentIntents.add(sent);
            deliveredIntents.add(delivered);
        }
        sms.sendMultipartTextMessage(destination, null, parts, sentIntents, deliveredIntents);
    }
}
