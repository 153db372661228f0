/*
 * Fetches a user's payment history and stores the entries not yet known locally. fetchHistory
 * builds a signed history.xml request from the service, user and Android ids and runs it through
 * NetworkTask. onResponse parses a 200 body and saves each payment whose request id is absent from
 * the pending-billing list in the database given to the constructor.
 */
package dialog.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;

import mp.lib.model.PaymentMessage;

public class PaymentHistoryPoller extends NetworkTask {

    private String serviceId;
    private String secret;
    private String userId;
    private String androidId;
    private SQLiteDatabase database;

    public PaymentHistoryPoller(Context context,
                                String serviceId,
                                String secret,
                                String userId,
                                String androidId,
                                SQLiteDatabase database) {
        super(context);
        this.serviceId = serviceId;
        this.secret = secret;
        this.userId = userId;
        this.androidId = androidId;
        this.database = database;
    }

    public boolean fetchHistory(int timeout) {
        SignedUrlBuilder builder = new SignedUrlBuilder(
                buildUri("https://api.fortumo.com/"));
        builder.appendPath("api");
        builder.appendPath("in-app-payments");
        builder.appendPath("history.xml");

        builder.addParam("service_id", serviceId);
        builder.addParam("user_id", userId);
        builder.addParam("android_id", androidId);

        // The secret is never added as a query parameter; the builder gets it only as its signing
        // key.
        builder.setSigningKey(secret);

        Response response = executeRequest(new Request(builder.build().toString(), null, 1, timeout, 0));
        // Only a null response or a status code of -1 counts as failure, so a non-200 status such
        // as 404 still returns true.
        return response != null && response.statusCode != -1;
    }

    @Override
    protected void onResponse(Response response) throws IOException {
        super.onResponse(response);
        if (response.statusCode == 200) {
            // Pending messages are loaded once before the loop, so messages saved during this loop
            // are not in the list it checks against.
            List pending = PaymentMessage.loadPendingBilling(database);
            PaymentHistoryParser parser = new PaymentHistoryParser();
            List history = parser.parse(response.body);
            for (PaymentMessage message : (List<PaymentMessage>) history) {
                if (!containsPayment(pending, message)) {
                    NoOpLogger.logDebug("Added: " + message.getRequestId());
                    message.save(database);
                }
            }
        } else {
            // Any status other than 200, such as 500, lands here and nothing is saved.
            NoOpLogger.logError("Can't poll payment history", response.error);
        }
    }

    /**
     * A linear scan per message, so the cost grows with pending size times history size.
     * TextUtils.equals treats two null ids as equal, so a message with no request id counts as
     * present whenever any pending item also has none.
     */
    private boolean containsPayment(List pending, PaymentMessage message) {
        for (PaymentMessage item : (List<PaymentMessage>)pending) {
            if (TextUtils.equals(item.getRequestId(), message.getRequestId())) {
                return true;
            }
        }
        return false;
    }

}
