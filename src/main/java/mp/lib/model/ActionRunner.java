/*
 * Runs the service's action chain for one payment on its own thread. It starts from the service's
 * first action (getCcbAction), follows each HttpAction's next action, and draws from the
 * processor's action queue once a chain ends. The payment is saved after every step. The loop
 * stops on interruption, a stop request, a missing service or no action left, and a network error
 * also requests a stop. At the end a requested stop resets billing status to 0, and the waiter is
 * released.
 */
package mp.lib.model;

import java.util.Map;

import dialog.lib.NetworkException;
import dialog.lib.PredefinedAction;
import dialog.lib.NoOpLogger;

class ActionRunner extends Thread {
	final ServicePaymentProcessor processor;
	final PaymentMessage payment;
	final Map params;
	
	ActionRunner(ServicePaymentProcessor processor, PaymentMessage payment, Map params) {
		super();
		this.processor = processor;
		this.payment = payment;
		this.params = params;
	}

	@Override
	public void run() {
		ActionModel action = processor.service != null ? processor.service.getCcbAction() : null;
		while (!isInterrupted() && !processor.stopRequested && processor.service != null && action != null) {
			try {
				NoOpLogger.logDebug("Acting upon " + action.getName());
				if (action instanceof HttpAction) {
					action.execute(processor.service, payment, params, processor.listener);
					// Inform the listener of the HTTP result.
					if (processor.listener != null) {
						// The listener hears about the HTTP result only when the action produced a
						// response id or response text.
						if ((((HttpAction) action).getResponseId() != null)
								|| (((HttpAction) action).getResponseText() != null))
							processor.listener.onActionResult((HttpAction) action, null, 0);
					}
					action = ((HttpAction) action).getNextAction();
				}
				else if (action instanceof PredefinedAction) {
					processor.waiter.pause();
					action.execute(processor.service, payment, params, processor.listener);
					processor.waiter.resume();
					action = null;
				}
				else {
					action.execute(processor.service, payment, params, processor.listener);
					action = null;
				}
			}
			catch (NetworkException ex) {
				NoOpLogger.logError("Error at CreditCardProcessor", ex);
				if(processor.listener != null) processor.listener.onNetworkError(ex);
				processor.requestStop();
				break;
			}

			// Queued actions are taken only after the current chain ends, head first, so they run
			// in the order queueAction added them.
			if (action == null && processor.actionQueue.size() > 0) {
				action = (ActionModel) processor.actionQueue.poll();
			}

			// Saving inside the loop persists the payment after each action, not only at the end.
			if (payment.save(processor.database)) {
				NoOpLogger.logDebug("CC Payment persisted");
			}

		}
		
		NoOpLogger.logWarning("CC actions completed");
		// Switch billing status
		synchronized (payment) {
			if (processor.stopRequested) {
				payment.setBillingStatus(0);
				processor.onPaymentStopped(payment, processor.service);
			}
		}
		// Releasing the waiter unblocks PaymentCompletionTask, which waits in waiter.lock() before
		// reporting the payment.
		processor.waiter.release();
	}
	}
