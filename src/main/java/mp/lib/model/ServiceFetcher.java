/*
 * Starts a service fetch after a connectivity check and reports the outcome through a
 * CachingListener. Normally it hands the fetch to a CachingBundleServicePoller with a
 * ServiceFetchCallback, which can fall back to the cached XML. In Widget debug mode on a connected
 * device without a SIM, it builds the service locally instead. Operator info is read once in the
 * constructor and reused for every poller fetch.
 */
package mp.lib.model;

import android.content.Context;
import android.text.TextUtils;

import dialog.lib.CachingBundleServicePoller;
import dialog.lib.NetworkException;
import dialog.lib.PhoneUtils;
import dialog.lib.CarrierInfo;

public class ServiceFetcher implements Fetcher {
	private final Context appContext;
	final CarrierInfo operatorInfo;
	CachingListener listener;
	
	public ServiceFetcher(Context context, CachingListener listener) {
		// A null context is rejected as well, although the message names only the listener.
		if ((listener == null) || (context == null)) {
			throw new IllegalArgumentException("ServiceFetcherListener cannot be null");
		} else
		{
			appContext = context.getApplicationContext();
			this.listener = listener;
			operatorInfo = PhoneUtils.getOperatorCode(appContext);
		}
	}
	
	@Override
	public void setListener(CachingListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void fetchService(Context context, String serviceId, String paymentCode) {
		try {
			checkConnectivity(context, serviceId);
		} catch (NetworkException e) {
			// With no listener a connectivity error is ignored and the fetch continues.
			if (listener != null) {
				listener.onFetchFailed(e);
				return;
			}
		}
		// The poller is used unless debug mode is on, no SIM is present and the network is
		// connected.
		if (!Widget.debugMode || PhoneUtils.hasSimCard(context)
				|| !PhoneUtils.isNetworkConnected(context)) {
			CachingBundleServicePoller poller = new CachingBundleServicePoller(context);
			poller.fetch(new ServiceFetchCallback(this, context, serviceId, paymentCode), serviceId, paymentCode, operatorInfo);
		} else {
			final MessageSource service = Widget.createPaymentRequest(serviceId,
					paymentCode);
			if (listener != null) {
				listener.onBundleFetched(service);
			}
		}
	}
	
	private void checkConnectivity(Context context, String serviceId) throws NetworkException {
		if(PhoneUtils.isAirplaneModeOn(context)) {
			// Airplane mode fails first with code -72, whatever is cached.
			throw new NetworkException(true, -72, "Airplane mode is enabled.");
		}
		
		// This reads the operator code afresh rather than using operatorInfo.
		final String bundleVer = BundleLoader.getCachedVersion(context, serviceId, PhoneUtils.getOperatorCode(context));
		boolean isVerEmpty = TextUtils.isEmpty(bundleVer);
		
		// Being offline is an error only with no SIM or no saved bundle version; offline with a
		// SIM and a saved version proceeds to the fetch.
		if(!PhoneUtils.isNetworkConnected(context) && (!PhoneUtils.hasSimCard(context) || isVerEmpty)) {
			throw new NetworkException(true, -2, "no data connection.");
		}
	}

}
