package dialog.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;

import mp.Analytics;
import mp.lib.model.PaymentMessage;

import org.apache.http.HttpStatus;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * BillingStatusPoller is responsible for polling the network to get meta-data for the payment. This class particularly fetches the payment details from the
 * billing server. The details includes price/currency and most importantly the billing status for that particular bought item. It also reads the
 * telephone number from the response.
 */
public class BillingStatusPoller extends NetworkTask {
    /**
     * Polls the confirm endpoint for a payment and writes the status, and optionally the cost and
     * currency, back to the database.
     */
    private BillingCallback listener = null;
    private boolean finalReached;
    private PaymentMessage payment = null;
    private SQLiteDatabase database = null;
    private boolean fetchDetails;

    public BillingStatusPoller(Context context, SQLiteDatabase db) {
        super(context);
        this.database = db;
        this.finalReached = false;
        this.fetchDetails = false;
    }

    /**
     * Synchronously polls the payment details from the server, for the given payment request.
     * 
     * @param payment The previous payment request
     */
    public void poll(PaymentMessage payment) {
        // One attempt, run on the calling thread, with no callback and no cost or currency
        // parsing.
        this.poll(payment, null, true, 1, false);
    }
    
    /**
     * Polls the payment details from the server, for the given payment request.
     * @param payment The previous payment request
     * @param callback The listener that will be actioned when the task is completed
     * @param sync True if this is a synchronous call
     * @param retries The number of retries allowed to contact the server
     * @param fetchDetails True if cost and currency should be read as well
     */
    public void poll(PaymentMessage payment, BillingCallback callback, boolean sync, int retries, boolean fetchDetails) {
        // A null payment does nothing at all: no request is made and no callback runs.
        if (payment != null) {
            this.payment = payment;
            this.listener = callback;
            this.fetchDetails = fetchDetails;
            String url = this.buildUrl();
            // Both numbers are in milliseconds, 5 * 1000 = 5000, so five seconds each.
            Request request = new Request(url, null, retries, 5 * 1000, 5 * 1000);
            if (sync) {
                executeRequest(request);
            } else {
                this.executeAsync(request);
            }
        }
    }
    
    @Override
    protected void onResponse(Response response) throws IOException {
        super.onResponse(response);
        int localBillingStatus = this.payment.getBillingStatus();
        // TODO: is this a safe measure against multiple HTTP calls
        // for non-final statuses?
        if (finalReached && (localBillingStatus == 2 || localBillingStatus == 3)) {
            NoOpLogger.logDebug("Aborting BillingStatusPoller because of local final billing status (" + localBillingStatus + ")");
            return;
        }
        
        // Any other response falls through to the final throw below, so it is retried while
        // retries are left.
        if ((this.payment != null) && (response != null) && (response.statusCode == HttpStatus.SC_OK) && (response.body != null)) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(response.body, null);

                for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                    if ((parser.getEventType() == XmlPullParser.START_TAG) && (parser.getName().equalsIgnoreCase("status"))) {
                        String status = parser.nextText();

                        // the server responds with error
                        // throw exception to attempt retry
                        if (status.equalsIgnoreCase("SECERR")
                                || status.equalsIgnoreCase("NOREQ")
                                || status.equalsIgnoreCase("NOTCONFIRMED")) {
                            throw new IOException();
                        }

                        // A local status of 2 is never overwritten; the database is only written
                        // when applyStatus reports a change.
                        if (localBillingStatus != 2 && this.payment.applyStatus(status)) {
                            this.payment.update(this.database);
                            finalReached = true;
                        }
                        continue;
                    }

                    if ((parser.getEventType() == XmlPullParser.START_TAG)
                            && (parser.getName().equalsIgnoreCase("phone"))) {
                        // get phone (for Analytics purposes)
                        String phone = parser.nextText();
                        if (!TextUtils.isEmpty(phone))
                            Analytics.addParam("phone number", phone);

                        // stop the polling on a final status when
                        // fetchDetails is set false
                        if ((fetchDetails == false) && (this.payment.getBillingStatus() == 2
                                || this.payment.getBillingStatus() == 3)) {
                            NoOpLogger.logDebug("Aborting BillingStatusPoller because final status reached");
                            return;
                        }
                        continue;
                    }

                    // when fetchDetails is set true, poller should retrieve other fields
                    if (fetchDetails) {
                        if ((parser.getEventType() == XmlPullParser.START_TAG)
                                && (parser.getName().equalsIgnoreCase("cost"))) {
                            // add price amount into payment info
                            String cost = parser.nextText();
                            if (!TextUtils.isEmpty(cost)) {
                                this.payment.setPriceAmount(cost);
                                this.payment.update(this.database);
                            }
                            continue;
                        }

                        if ((parser.getEventType() == XmlPullParser.START_TAG)
                                && (parser.getName().equalsIgnoreCase("currency"))) {
                            // add price currency into payment info
                            String currency = parser.nextText();
                            if (!TextUtils.isEmpty(currency)) {
                                payment.setPriceCurrency(currency);
                                this.payment.update(this.database);
                            }
                            continue;
                        }
                    }
                }
            } catch (IOException e) {
                // Rethrown so the retry logic in executeRequest sees it; other parser failures are
                // logged and then also end in the retry throw.
                throw e;
            } catch (Exception e) {
                DebugLog.logUnhandled(e);
            } finally {
                // The body is closed on every path, including the early returns.
                if (response.body != null)
                    response.body.close();
            }
        }
        // polling did not stop: throw to have the request retried
        throw new IOException();
    }
    
    @Override
    protected void onPostExecute(Response response) {
        try {
            // With fetchDetails the listener is told even after a failure, so partial cost or
            // currency data still reaches it.
            if ((this.fetchDetails || response.error == null)) {
                if (this.listener != null && this.payment != null) {
                    this.listener.onPaymentUpdated(this.payment);
                }
            }
        } catch (Exception e) {
            DebugLog.logUnhandled(e);
        }
    }

    /**
     * Builds the signed url used to ask the server for the confirmation status of the current payment.
     * 
     * @return The url string of the corresponding payment request.
     */
    private String buildUrl() {
        // The last path segment is a hash of the service, user, request and app ids, so the ids
        // and their order must match the server's signature.
        String strToSign = joinParts(this.payment.getServiceId(),
                this.payment.getUserId(), this.payment.getRequestId(),
                this.payment.getAppId());

        Uri.Builder builder = buildUri("https://a.fortumo.com/");
        builder.appendPath("api");
        builder.appendPath("in-app-payments");
        builder.appendPath("confirm");
        builder.appendPath(this.payment.getServiceId());
        builder.appendPath(this.payment.getUserId());
        builder.appendPath(this.payment.getRequestId());
        builder.appendPath(strToSign);
        return builder.build().toString();
    }

    /**
     * @param requireFinal Whether a final status was already reached; when set, a response is ignored if the local billing status is final.
     */
    public void setRequireFinal(boolean requireFinal) {
        // Also cleared in the constructor. poll does not reset it, so a value set here stays for
        // later polls.
        this.finalReached = requireFinal;
    }

}
