package mp;

import dialog.lib.NetworkException;

/** Tells the bound activity, on the main thread, of a network failure of an action. */
final class ErrorNotifier implements Runnable {
	final MpService service;
	final NetworkException exception;

	ErrorNotifier(MpService service, NetworkException exception) {
		this.service = service;
		this.exception = exception;
	}

	@Override
	public void run() {
		// With no bound activity, the error is dropped, not queued.
		if (service.listener != null) {
			service.listener.onNetworkError(exception);
		}
	}
}
