package mp.lib.model;

import android.content.Context;

import dialog.lib.CachingBundleServicePoller;
import dialog.lib.NetworkException;
import dialog.lib.NoOpLogger;
import dialog.lib.PhoneUtils;
import dialog.lib.CarrierInfo;

/**
 * Fetches the service bundle; when that fails, FetchCallback falls back to the stored bundle and then
 * to the offline XML.
 */
public class FallbackServiceFetcher implements Fetcher{
    /**
     * A fetch only runs after a listener has been set.
     */
    CachingListener listener;

    @Override
    public void setListener(CachingListener listener) {
        this.listener = listener;
    }

    /**
     * The early exits report to the listener right away. A real fetch reports through
     * FetchCallback.
     */
    @Override
    public void fetchService(Context context, String serviceId, String serviceKey){
        // Without a listener there is nowhere to report a result, so the fetch is skipped
        // entirely.
        if (listener == null) {
            NoOpLogger.logWarning("ServiceFetcher without listener!");
            return;
        }
        // Airplane mode fails at once with error -72 rather than starting a poll that cannot reach
        // the network.
        if (PhoneUtils.isAirplaneModeOn(context)) {
            listener.onFetchFailed(new NetworkException(true, -72, "Airplane mode is enabled."));
            return;
        }
        // All four must hold: debug mode, no SIM card, a network connection, and isNook() false.
        if (Widget.debugMode && !PhoneUtils.hasSimCard(context) && PhoneUtils.isNetworkConnected(context) && !PhoneUtils.isNook() ) {
            // debug mode without a SIM card: emulate the receipt of the bundle from the server
            listener.onBundleFetched(Widget.createPaymentRequest(serviceId, serviceKey));
        } else{
            // The same carrier info goes to the poll and to the callback, so a fallback loads the
            // bundle for this carrier.
            final CarrierInfo connectionInfo = PhoneUtils.getOperatorCode(context);
            CachingBundleServicePoller poller = new CachingBundleServicePoller(context);
            // The callback keeps the request arguments so that, on failure, it can load a stored
            // bundle for the same service and carrier.
            FetchCallback callback = new FetchCallback(this,context,serviceId,serviceKey,connectionInfo);
            poller.fetch(callback, serviceId, serviceKey, connectionInfo);
        }
    }
}
