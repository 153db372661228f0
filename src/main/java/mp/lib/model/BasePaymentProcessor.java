/*
 * Shared base for payment processors that run each payment as a PaymentCompletionTask thread,
 * which blocks on a TimeoutLock until a subclass worker releases it or the timeout passes. init
 * must come before startPayment because it sets the database and context and registers receivers.
 * shutdown undoes this: it unregisters, cancels the current HTTP action, releases the waiter,
 * interrupts both threads and closes the helper. Payments in flight sit in a static list shared by
 * every processor. logPaymentEvent turns a finished payment into an analytics event.
 */
package mp.lib.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import mp.Analytics;
import dialog.lib.DatabaseHelper;
import dialog.lib.PhoneUtils;
import dialog.lib.NoOpLogger;
import dialog.lib.TimeoutLock;

public abstract class BasePaymentProcessor implements PaymentProcessor {
	protected SQLiteDatabase database;
	protected Context context;

	protected MessageSource service;

	private DatabaseHelper dbHelper;

	/**
	 * Static, so all processor instances share one list; the shown code locks it on itself before
	 * adding or removing.
	 */
	static protected List pendingPayments = new LinkedList();

	protected Thread paymentThread = null;
	protected Thread waitThread = null;
	protected ResultCallback listener = null;
	/**
	 * 60 * 1000 is on the same millisecond scale startPayment uses; startPayment replaces this
	 * lock for each payment.
	 */
	protected TimeoutLock waiter = new TimeoutLock(60 * 1000);

	/**
	 * Volatile because a runner thread sets it while shutdown reads it from another thread to
	 * cancel it.
	 */
	protected volatile HttpAction currentAction;

	@Override
	public final void setListener(ResultCallback l) {
		this.listener = l;
	}

	@Override
	public final void init(Context context, DatabaseHelper dbHelper) {
		this.dbHelper = dbHelper;
		this.context = context;
		// A database still open from an earlier init is reused; only a null or closed one is
		// fetched from the helper.
		if(this.database == null || !this.database.isOpen()) this.database = dbHelper.getDatabase();
		
		registerReceivers();
	}

	protected abstract void registerReceivers();
	   protected abstract void unregisterReceivers();

	@Override
	public final void setService(MessageSource service) {
		NoOpLogger.logDebug("BasePaymentProcessor.setService " + (service == null ? null : service.getServiceId()));
		this.service = service;
	}

	@Override
	public final void shutdown() {
		unregisterReceivers();
		
		if(this.currentAction != null) {
			this.currentAction.cancel();
		}
		
		try {
			// Releasing first lets the completion task go on; interrupting the threads makes their
			// loops see isInterrupted(). Up to 500 ms is spent joining paymentThread, and any
			// exception from this block is ignored.
			waiter.release();
			if(waitThread != null) waitThread.interrupt();
			if(paymentThread != null) {
				paymentThread.interrupt();
				// wait 500ms for paymentThread to finish its work
				paymentThread.join(500);				
			}
			
		} catch(Exception e) {
		}

		// This runs after the join whether or not paymentThread has finished.
		dbHelper.close();
		this.context = null;
	   }

	/**
	 * Implemented by payment processors that support action queueing (i.e.
	 * CreditCardProcessors)
	 * 
	 * @param action
	 *            An action to be queued.
	 */
	@Override
	public void queueAction(ActionModel action) {
	}

	/** Implemented by the processors that take extra request parameters. */
	@Override
	public void putParam(String key, String value) {
	}

	/** Implemented by the processors that read incoming messages. */
	@Override
	public void onMessage(String sender, String text) {
	}

	@Override
	public void startPayment(PaymentMessage payment, Map params) {
		NoOpLogger.logDebug("Starting payment, sending message");
		synchronized(pendingPayments) {
			pendingPayments.add(payment);
		}

		// A payment already in progress is only logged; the waiter and paymentThread fields are
		// then overwritten for the new payment.
		if(paymentThread != null && paymentThread.isAlive()) {
			NoOpLogger.logError("By now processor doesn't support concurent payment");
		}
		
		// init waiter with timeout
		if (service != null) {
			// The timeout is multiplied in long arithmetic, e.g. a service timeout of 90 gives a
			// 90000 lock.
			waiter = new TimeoutLock(service.getTimeout() * 1000L);
		} else {
			waiter = new TimeoutLock(60 * 1000);
			NoOpLogger.logWarning("Service is null");
		}
		// Subclasses start their worker after this returns, reading the waiter created just above.
		paymentThread = new Thread(new PaymentCompletionTask(this, payment));
		
		paymentThread.start();
	}

	void logPaymentEvent(PaymentMessage payment, MessageSource service) {
		HashMap params = new HashMap();
		int billingStatus = payment.getBillingStatus();
		// Example: 123456 ms elapsed gives 10 * (123456 / 10000) = 10 * 12 = 120 seconds.
		long tsDiff = System.currentTimeMillis() - payment.getCreatedAt();
		// seconds, rounded down to 10 seconds precision
		tsDiff = 10 * (tsDiff / 10000);

		params.put("time", String.valueOf(tsDiff));
		params.put("Double opt-in", Boolean.toString(payment.getOptinStatus() != 0));
		params.put("payment code", payment.getRequestId());
		params.put("credits multiplier", String.valueOf(payment.getMultiplier()));
		if (payment.getOptinStatus() != 0) {
			// Billing status 2 with opt-in status 3 is logged as opt-in status 0; any other
			// nonzero opt-in status is logged unchanged.
			if (billingStatus == 2 && payment.getOptinStatus() == 3) {
				params.put("Double opt-in status", Integer.toString(0));
			} else {
				params.put("Double opt-in status", Integer.toString(payment.getOptinStatus()));
			}
		}
		params.put("price", payment.getPriceAmount() + payment.getPriceCurrency());
		params.put("pricecode", payment.getPricecode());
		// Needs the context from init; shutdown sets it to null.
		String userId = PhoneUtils.getSubscriberId(context);
		params.put("user id", userId);

		// Only billing statuses 1, 2 and 3 produce an event; any other value logs nothing.
		switch (billingStatus) {
		case 1:
			Analytics.logEvent("Purchase pending", params);
			break;
		case 2:
			Analytics.logEvent("Purchase successful", params);
			break;
		case 3:
			Analytics.logEvent("Purchase failed", params);
			break;
		}
	}

}
