package mp.lib.model;

import android.os.Bundle;

import java.util.Map;

import dialog.lib.NetworkException;

/**
 * One step of a service's payment flow (HTTP request, form dialog, SMS trigger, MO message,
 * status change...). It travels as a Bundle whose com.fortumo.android.bundle.TYPE names its kind.
 */
public interface ActionModel {
    String getName();

    Bundle toBundle();

    void addParam(ParamEntry param);

    /**
     * externals and callback may be null; the cancel action is run with both null.
     */
    void execute(MessageSource service, PaymentMessage message, Map externals,
            PaymentProcessor.ResultCallback callback) throws NetworkException;
}
