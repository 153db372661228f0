/*
 * Receives the outcome of a service-bundle fetch for FallbackServiceFetcher and forwards it to the
 * owner's listener. The listener is read from the owner on each call, so if it is null at that
 * moment the result is dropped. On failure, a NetworkException with one of the listed codes goes
 * straight through. Any other error first tries the stored bundle through BundleLoader. If that
 * loader throws code 4, it then tries the offline XML through BigXmlLoader. An IOException that is
 * not a NetworkException is also logged and sent to Analytics before the fallback.
 */
package mp.lib.model;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;

import mp.Analytics;
import dialog.lib.NetworkException;
import dialog.lib.NoOpLogger;
import dialog.lib.PhoneUtils;
import dialog.lib.CarrierInfo;

class FetchCallback implements CachingListener {
    final FallbackServiceFetcher owner;
    final Context context;
    final String serviceId;
    final String serviceKey;
    final CarrierInfo connectionInfo;

    FetchCallback(FallbackServiceFetcher owner, Context context , String serviceId, String serviceKey, CarrierInfo connectionInfo){

        this.owner = owner;
        this.context = context;
        this.serviceId = serviceId;
        this.serviceKey = serviceKey;
        this.connectionInfo = connectionInfo;
    }

    @Override
    public void onBundleFetched(MessageSource service) {
        if(owner.listener == null){
            return;
        }
        owner.listener.onBundleFetched(service);
    }

    @Override
    public void onFetchFailed(IOException exception) {
        if (owner.listener == null) {
            return;
        }
        if(exception instanceof NetworkException){
            final NetworkException networkException = (NetworkException)exception;
            // A NetworkException whose code is not listed here, for example 4, leaves the switch
            // and goes on to the stored-bundle fallback, just like a non-network IOException.
            switch(networkException.getErrorCode()){
                case -9:
                case 1:
                case 2:
                case 3:
                case 5:
                case 6:
                case 7:
                case 31:
                case 32:
                case 51:
                case 71:
                case 72:
                    owner.listener.onFetchFailed(exception);
                    return;
            }
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("Exception", exception.getClass().toString());
            Analytics.logEvent("Fetching failed (not FortumoException)", params);
            NoOpLogger.logWarning("onServiceFetchFailure: " + exception.getClass().toString());
        }
        final BundleLoader loader = new BundleLoader(context, serviceId, serviceKey, connectionInfo);
        try {
            MessageSource service = loader.loadServiceInfo();
            // The event is logged before the null check, so it fires even when the loader returns
            // null.
            Analytics.logEvent("Fetching failed, using stored bundle");
            if(service != null){
                // For payment modes 1 and 4 with no network connection, the stored bundle is not
                // delivered. The listener receives error -74 instead.
                if((service.getPaymentMode() == 1 || service.getPaymentMode() == 4) && !PhoneUtils.isNetworkConnected(context)){
                    owner.listener.onFetchFailed(new NetworkException(true, -74, "An internet connection is required to do the payment."));

                } else {
                    owner.listener.onBundleFetched(service);
                    return;
                }
            }
        } catch (NetworkException e) {
            // Only code 4 from the stored-bundle loader leads to the offline XML. Every other code
            // is passed to the listener unchanged.
            switch(e.getErrorCode()){
                case 4:
                    try {
                        final BigXmlLoader bigXml = new BigXmlLoader(context, serviceId, serviceKey);
                        MessageSource service = bigXml.loadServiceInfo(connectionInfo);
                        if(service != null){
                            // The listener is read again here because owner.listener is a plain
                            // mutable field that setListener can replace between calls.
                            if(owner.listener != null){
                                owner.listener.onBundleFetched(service);
                            }
                        } else {
                            // When the offline XML yields no service, it is locked before error -2
                            // is reported.
                            bigXml.lockBigXml();
                            if(owner.listener != null){
                                owner.listener.onFetchFailed(new NetworkException(
                                        true,
                                        -2,
                                        "Offline xml is not valid or does not exist.")
                                );
                            }
                        }
                        return;
                    } catch (NetworkException offlineError) {
                        if(owner.listener != null){
                            owner.listener.onFetchFailed(offlineError);
                        }
                        return;
                    }
                default:
                    if(owner.listener != null){
                        owner.listener.onFetchFailed(e);
                    }
                    return;
            }
        }
    }
}
