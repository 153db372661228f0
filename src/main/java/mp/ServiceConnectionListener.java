package mp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Once the payment service is bound, the activity becomes its listener and, if it has no service
 * data yet, starts fetching it; without a valid service id and secret the payment fails.
 */
final class ServiceConnectionListener implements ServiceConnection {
	final MpActivity activity;

	ServiceConnectionListener(MpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		activity.payService = ((ServiceBinder) binder).getService();
		activity.payService.setListener(activity);
		// A reconnect that already has service data, or one that comes while a fetch runs, starts
		// no second fetch.
		if (activity.service == null && !activity.fetching) {
			if (activity.startServiceFetch()) {
				// fetching is set before the call, so a reconnect during the fetch does not repeat
				// it.
				activity.fetching = true;
				activity.serviceFetcher.fetchService(activity, activity.serviceId, activity.appSecret);
			} else {
				activity.finishWithFailure();
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only the reference is dropped; the activity is not removed as the service's listener
		// here.
		activity.payService = null;
	}
}
