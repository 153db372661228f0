package mp.lib.model;

import android.content.Context;

import java.util.Map;

import dialog.lib.DatabaseHelper;
import dialog.lib.DialogBuilderBase;
import dialog.lib.NetworkException;

/** Carries out the payments of one service in one payment mode (SMS, carrier billing, card). */
public interface PaymentProcessor {
    /** Told by a processor what became of its payment and its actions. */
    interface ResultCallback {
        void onPaymentProcessed(PaymentMessage message);

        /**
         * Comes with the action and its requestId, so the results of several queued actions can be
         * told apart.
         */
        void onActionResult(HttpAction action, PaymentMessage message, int requestId);

        void onNetworkError(NetworkException exception);

        /** A form is to be shown; the processor waits for its answer. */
        void onActionDialogReady(DialogBuilderBase builder);
    }

    void init(Context context, DatabaseHelper dbHelper);

    void setService(MessageSource service);

    void setListener(ResultCallback listener);

    void putParam(String name, String value);

    /**
     * params is a raw Map, so neither its key types nor its value types are checked when
     * compiling.
     */
    void startPayment(PaymentMessage payment, Map params);

    void queueAction(ActionModel action);

    void shutdown();

    /** An incoming text message. */
    void onMessage(String sender, String text);
}
