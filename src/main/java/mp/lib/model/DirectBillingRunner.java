/*
 * Works through a direct-billing service's actions for one payment, polling one at a time while
 * actions remain and no stop or interrupt is pending. Before each action the payment is set to
 * billing status 0 and saved. HTTP actions get the processor's parameters merged in, and trigger
 * actions are registered to wait for an SMS. UI and dialog actions run with the waiter paused, and
 * the rest run directly. When only triggers remain, the thread waits on the processor's lock. At
 * the end, a stop after a confirm step goes to onPaymentStopped, then the payment is saved and the
 * waiter released.
 */
package mp.lib.model;

import java.util.Set;

import dialog.lib.DcbDialogAction;
import dialog.lib.DcbUIAction;
import dialog.lib.NetworkException;
import dialog.lib.PhoneUtils;
import dialog.lib.CarrierInfo;
import dialog.lib.NoOpLogger;
import dialog.lib.TriggerAction;

class DirectBillingRunner extends Thread {
	final DirectBillingProcessor processor;
	final PaymentMessage payment;

	DirectBillingRunner(DirectBillingProcessor processor, PaymentMessage payment) {
		super();
		this.processor = processor;
		this.payment = payment;
	}

	@Override
	public void run() {
		boolean isConfirm = false;
		while (!isInterrupted() && !processor.stopRequested && processor.service != null
				&& processor.service.getDcbActionCount() > 0) {
			synchronized (payment) {
				payment.setBillingStatus(0);
				payment.save(processor.database);
			}

			ActionModel action = processor.service.pollDcbAction();
			processor.logAction(action);
			NoOpLogger.logDebug("Acting upon " + action.getName());
			// Only an action named "start", in any case, gets the current operator's mcc and mnc,
			// and only while the processor still has a context.
			if (processor.context != null && action.getName().equalsIgnoreCase("start")) {
				CarrierInfo op = PhoneUtils.getOperatorCode(processor.context);
				String mcc = op.getMcc();
				String mnc = op.getMnc();
				action.addParam(new ParamEntry("mcc", mcc, true, null));
				action.addParam(new ParamEntry("mnc", mnc, true, null));
			}
			if (action instanceof HttpAction) {
				processor.currentAction = (HttpAction) action;
				HttpAction http = (HttpAction) action;
				// Only parameters the HTTP action already has are replaced with the processor's
				// value; keys the action lacks are not added.
				Set keySet = processor.params.keySet();
				synchronized (processor.params) {
					for (Object key : keySet) {
						ParamEntry pv = http.getParam((String) key);
						if (pv != null) {
							http.addParam(new ParamEntry((String) key, (String) processor.params.get(key), true, null));
						}
					}
				}
			}
			try {
				// Once a confirm action is seen, isConfirm stays true for the rest of the run.
				if ("confirm".equalsIgnoreCase(action.getName())) {
					isConfirm = true;
					NoOpLogger.logDebug("Performing confirm action.");
				}

				// A trigger is queued only while the SMS receiver exists; otherwise it falls to
				// the last branch and is executed like any other action.
				if (action instanceof TriggerAction && processor.smsReceiver != null) {
					NoOpLogger.logDebug("Waiting for trigger[" + action.getName() + "]["
							+ ((TriggerAction) action).getPattern() + "]");
					processor.pendingTriggers.add((TriggerAction) action);
					processor.smsReceiver.setListener(processor.triggerListener);
				} else if (action instanceof DcbUIAction || action instanceof DcbDialogAction) {
					processor.waiter.pause();
					action.execute(processor.service, payment, null, processor.listener);
					processor.waiter.resume();
				} else {
					action.execute(processor.service, payment, null, processor.listener);
				}
			} catch (NetworkException e) {
				NoOpLogger.logError("Error at DirectBillingProcessor", e);
				// A network error always ends the loop, but only one at or after a confirm step
				// sets the stop flag that leads to onPaymentStopped.
				if (isConfirm) {
					processor.stopRequested = true;
				}
				break;
			}

			// no actions left: wait for the pending triggers
			if (processor.service != null && processor.service.getDcbActionCount() == 0
					&& !processor.pendingTriggers.isEmpty()) {
				// Blocks until processor.lock is notified or the thread is interrupted.
				synchronized (processor.lock) {
					try {
						processor.lock.wait();
					} catch (InterruptedException e) {

					}
				}
			}
		}
		synchronized (payment) {
			if (isConfirm && processor.stopRequested) {
				payment.setBillingStatus(0);
				processor.onPaymentStopped(payment, processor.service);
			}
		}

		// Saves once more after the loop, so the status set above or by the last action is
		// persisted.
		if (payment.save(processor.database)) {
			NoOpLogger.logDebug("DCB Payment persisted");
		}
		// Releasing the waiter wakes PaymentCompletionTask so it can report the result.
		processor.waiter.release();
	}
}
