package mp;

import dialog.lib.DialogBuilderBase;

/**
 * Shows a processor's form in the bound activity. With no activity to answer it, the waiting
 * processor is woken at once.
 */
final class DialogShower implements Runnable {
	final MpService service;
	final DialogBuilderBase builder;

	DialogShower(MpService service, DialogBuilderBase builder) {
		this.service = service;
		this.builder = builder;
	}

	@Override
	public void run() {
		if (service.listener != null) {
			service.listener.onActionDialogReady(builder);
		} else {
			// notify needs the lock's monitor. Without this branch, the processor waiting for the
			// form would never wake.
			synchronized (service.notifyLock) {
				service.notifyLock.notify();
			}
		}
	}
}
