/*
 * Handles the outcome of a network bundle fetch for ServiceFetcher, and a fetched service goes
 * straight to the fetcher's listener. On failure, a fixed set of NetworkException codes is passed
 * on unchanged. Other failures fall back to the locally cached XML through BundleLoader. The
 * listener then gets the cached service if one loads, and a failure otherwise.
 */
package mp.lib.model;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import mp.Analytics;
import dialog.lib.NetworkException;
import dialog.lib.NoOpLogger;

class ServiceFetchCallback implements CachingListener {
	final ServiceFetcher fetcher;
	final Context context;
	final String serviceId;
	final String paymentCode;

	ServiceFetchCallback(ServiceFetcher fetcher, Context context, String serviceId, String paymentCode) {
		this.fetcher = fetcher;
		this.context = context;
		this.serviceId = serviceId;
		this.paymentCode = paymentCode;
	}

	@Override
	public void onBundleFetched(MessageSource service) {
		if (fetcher.listener != null) {
			fetcher.listener.onBundleFetched(service);
		}
	}

	@Override
	public void onFetchFailed(IOException e) {
		// These errors are passed on directly, without trying the cached XML.
		if (e instanceof NetworkException) {
			NetworkException fe = (NetworkException) e;
			// Listed codes return at once without the cache; any other code, or a
			// non-NetworkException that is first logged to analytics, continues to the cache.
			switch (fe.getErrorCode()) {
				case -9:
				case 2:
				case 3:
				case 5:
				case 6:
				case 7:
				case 21:
				case 31:
				case 32:
				case 51:
				case 71:
				case 72:
					if (fetcher.listener != null) {
						fetcher.listener.onFetchFailed(e);
					}
					return;
			}
		} else {
			Map map = new HashMap();
			map.put("Exception", e.getClass().toString());
			Analytics.logEvent("Fetching failed (not FortumoException)", map);
			NoOpLogger.logWarning("onServiceFetchFailure: " + e.getClass().toString());
		}

		BundleLoader loader = new BundleLoader(context, serviceId, paymentCode, fetcher.operatorInfo);

		MessageSource service = null;
		try {
			service = loader.loadServiceInfo();
		}
		catch (NetworkException ex) {
			if (fetcher.listener != null) {
				fetcher.listener.onFetchFailed(ex);
				return;
			}
		}


		if (service != null) {
			if (fetcher.listener != null) {
				fetcher.listener.onBundleFetched(service);
			}
		}
		else {
			if (fetcher.listener != null) {
				// An original error with code -2 is passed on as is; any other case becomes a
				// generic failure with code -1.
				if ((e instanceof NetworkException) && (((NetworkException) e).getErrorCode() == -2)) {
					fetcher.listener.onFetchFailed(e);
				} else {
					fetcher.listener.onFetchFailed(new NetworkException(true, -1, "Bundle fetch failed"));
				}
			}
		}
	}
};
