package mp;

import android.os.Binder;

/** What a bound activity gets: the service itself. */
final class ServiceBinder extends Binder {
	private final MpService service;

	ServiceBinder(MpService service) {
		this.service = service;
	}

	/**
	 * Callers cast the binder, so the service must run in the caller's process.
	 */
	MpService getService() {
		return service;
	}
}
