/*
 * Runs payment processing in a bound and started service. Each start command reads payment info
 * from a bundle extra and replaces any current processor with a new one chosen by payment mode,
 * then passes the carrier's mcc and mnc to it. Processor callbacks come back on the calling thread
 * and are forwarded to the main thread through mainHandler. The exception is onActionDialogReady,
 * which also blocks on notifyLock until setProcessorParams or setAction notifies it.
 * Non-consumable checks look in the local database first and ask the server only when no payment
 * is found there.
 */
package mp;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import dialog.lib.BillingStatusPoller;
import dialog.lib.DatabaseHelper;
import dialog.lib.DialogBuilderBase;
import dialog.lib.NetworkException;
import dialog.lib.NoOpLogger;
import dialog.lib.PhoneUtils;
import dialog.lib.CarrierInfo;
import dialog.lib.PurchaseQuery;
import mp.lib.model.ActionModel;
import mp.lib.model.DirectBillingProcessor;
import mp.lib.model.HttpAction;
import mp.lib.model.MessageSource;
import mp.lib.model.PaymentMessage;
import mp.lib.model.PaymentProcessor;
import mp.lib.model.PaymentProcessor.ResultCallback;
import mp.lib.model.PendingPaymentQueue;
import mp.lib.model.ServicePaymentProcessor;
import mp.lib.model.SmsMessageProcessor;

/**
 * Android service to process payment in background.
 */
public class MpService extends Service implements ResultCallback {

	/**
	 * Returned from every onBind call, so all clients share one binder tied to this service.
	 */
	private final Binder binder = new ServiceBinder(this);
	/**
	 * Bound to the main looper, so every notifier posted here runs on the UI thread whichever
	 * thread produced the result.
	 */
	final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Null until a start command carries at least one price; processPayment, setProcessorParams
	 * and setAction dereference it without a check.
	 */
	private PaymentProcessor processor = null;
	ResultCallback listener = null;
	Map extras = null;

	MessageSource paymentInfo;
	Object notifyLock = new Object();
	private Object updateLock = new Object();

	volatile int requestType = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		NoOpLogger.logDebug("service.onCreate");

		super.onCreate();
	}

	public synchronized void setExtras(Map extras) {
		this.extras = extras;
	}

	public synchronized void setListener(ResultCallback listener) {
		this.listener = listener;
	}

	public ResultCallback getListener() {
		return this.listener;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		handleCommand(intent);
	}

	/**
	 * Because super is not called, the framework does not also route this start through onStart,
	 * so handleCommand runs once per start.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleCommand(intent);
		// Tells the system not to recreate the service with this intent after it is killed.
		return Service.START_NOT_STICKY;
	}

	/**
	 * Does nothing without the bundle extra. A bundle with zero prices only replaces paymentInfo
	 * and keeps the current processor.
	 */
	private void handleCommand(Intent intent) {
		NoOpLogger.logDebug("service.handleCommand()");

		Bundle bundle = intent
				.getBundleExtra("com.fortumo.android.extra.SERVICE");

		if (bundle == null) {
			NoOpLogger.logWarning("service bundle is null in handleCommand");
			return;
		}

		paymentInfo = new MessageSource(this, bundle);

		if (paymentInfo.getPriceCount() > 0) {

			NoOpLogger.logDebug("Service is DCB? "
					+ (paymentInfo.getPaymentMode() == 1));

			// Stops and drops the previous processor, so the null check that follows always
			// succeeds and each command gets a fresh processor.
			if (processor != null) {
				NoOpLogger.logError("handleCommand(): Removed old processor");
				stopProcessor();
			}

			if (processor == null) {
				// Mode 1 selects direct billing and mode 4 the service processor; every other
				// mode, including 0, falls back to SMS.
				if (paymentInfo.getPaymentMode() == 1) {
					processor = new DirectBillingProcessor();
				} else if (paymentInfo.getPaymentMode() == 4) {
					processor = new ServicePaymentProcessor();
				} else {
					processor = new SmsMessageProcessor();
				}

				NoOpLogger.logDebug("payment processor: "
						+ processor.getClass().getSimpleName());

				// init, setService and setListener run in this order before any payment starts;
				// setListener registers this service for the ResultCallback methods below.
				processor.init(this, DatabaseHelper.getInstance(
						getApplicationContext()));
				processor.setService(paymentInfo);
				processor.setListener(this);
			}

			// Queried on every command, so the carrier codes reflect the current network even when
			// the processor was just created.
			CarrierInfo carrier = PhoneUtils.getOperatorCode(this);
			processor.putParam("mcc", carrier.getMcc());
			processor.putParam("mnc", carrier.getMnc());
		}
	}

	/**
	 * Requires an earlier start command with prices; otherwise processor is null. Uses whatever
	 * extras map was set last.
	 */
	public void processPayment(PaymentMessage message) {
		processor.startPayment(message, extras);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NoOpLogger.logDebug("service.onDestroy");
		stopProcessor();
	}

	/**
	 * Clears the listener before dropping the reference, so callbacks from the old processor no
	 * longer reach this service.
	 */
	private void stopProcessor() {
		if (processor != null) {
			processor.shutdown();
			processor.setListener(null);
			processor = null;
		}
	}

	public void abortPayment(PaymentMessage message) {
		// Modes 1 and 4 reset the message's billing status to 0 while holding the message's lock;
		// other modes leave the status as it is.
		synchronized (message) {
			if (paymentInfo.getPaymentMode() == 1
					|| paymentInfo.getPaymentMode() == 4)
				message.setBillingStatus(0);
		}
		// Unlike stopProcessor, this keeps the processor reference and its listener after
		// shutdown.
		if (processor != null) {
			if (processor instanceof DirectBillingProcessor) {
				((DirectBillingProcessor) processor).requestStop();
			} else if (processor instanceof ServicePaymentProcessor) {
				((ServicePaymentProcessor) processor).requestStop();
			}
			processor.shutdown();
		}
	}

	@Override
	public void onPaymentProcessed(PaymentMessage paymentMessage) {
		NoOpLogger.logDebug("MpService : onPaymentProcessed");
		paymentMessage.broadcastStatusChange(this);

		// Rebuilt from storage after every processed payment; if anything is still pending, the
		// status update service is started before the caller is notified.
		PendingPaymentQueue paymentQueue = new PendingPaymentQueue(this);
		paymentQueue.rebuild();
		if (paymentQueue.getPendingCount() > 0) {
			// Payments are still pending: start the status update service.
			StatusUpdateService.start(this);
		}
		mainHandler.post(new PaymentProcessedNotifier(this, paymentMessage));
	}

	/**
	 * Checks whether a non-consumable product was purchased. A payment found
	 * in the local db is used first; otherwise the server will be asked.
	 * 
	 * @param productName
	 *            name of non-consumable product id
	 * @param serviceId
	 *            service Id of a payment service.
	 * @param consumer
	 *            consumer id.
	 * @return true if non-consumable product was purchased before or its
	 *         payment is still pending.
	 */
	public boolean isNonConsumablePurchased(String productName,
			String serviceId, String consumer) {
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
		SQLiteDatabase db = dbHelper.getDatabase();
		PaymentMessage prevpayment;
		boolean retval;
		NoOpLogger.logDebug("Asking local db about non-consumable purchase");
		// A payment found locally skips the server query, and the database helper is closed before
		// the found payment is handled.
		if ((prevpayment = PaymentMessage.findByServiceAndProduct(db, serviceId,
				productName)) != null) {
			NoOpLogger.logDebug("Non-consumable found in local db");
			dbHelper.close();
			retval = handleExistingPayment(prevpayment, true);
		} else {
			NoOpLogger
					.logDebug("Asking server about non-consumable purchase");

			// The server query is expected to store any purchase it finds, so the same local
			// lookup is repeated; a null result then makes handleExistingPayment return false.
			new PurchaseQuery(this, db).request(serviceId, consumer,
					productName);
			prevpayment = PaymentMessage.findByServiceAndProduct(db, serviceId,
					productName);
			dbHelper.close();
			retval = handleExistingPayment(prevpayment, false);
		}
		return retval;
	}

	/**
	 * Returns true for status 2 at once. Status 1 is polled first, and only if the payment was
	 * created less than three hours ago; for example, one created two hours ago is polled, while
	 * one created four hours ago returns false without polling. The checkServer argument is not
	 * read here.
	 */
	private boolean handleExistingPayment(PaymentMessage prevpayment,
			boolean checkServer) {
		if (prevpayment != null) {
			// A successful previous payment is reported right away.
			if (prevpayment.getBillingStatus() == 2) {
				prevpayment.broadcastStatusChange(this);
				mainHandler.post(new NonConsumableFoundNotifier(this,
						prevpayment));
				return true;
			} else if (prevpayment.getBillingStatus() == 1
					&& System.currentTimeMillis()
							- prevpayment.getCreatedAt() < TimeUnit.HOURS
								.toMillis(3)) {
				// A recent pending payment is polled from the server and
				// reported if it is pending or successful afterwards.
				DatabaseHelper dbHelper = DatabaseHelper
						.getInstance(getApplicationContext());
				// The poll can update the message's billing status in place, and the check below
				// reads that new value.
				new BillingStatusPoller(this, dbHelper.getDatabase())
						.poll(prevpayment);
				if ((prevpayment.getBillingStatus() == 1)
						|| (prevpayment.getBillingStatus() == 2)) {
					dbHelper.close();
					prevpayment.broadcastStatusChange(this);
					mainHandler
							.post(new NonConsumableCheckedNotifier(this,
									prevpayment));
					return true;
				}
				// Reached when polling leaves a status other than 1 or 2; the method then falls
				// through to false.
				dbHelper.close();
			}
		}
		return false;
	}

	/**
	 * Every key and value in the map must be a String, or the casts throw ClassCastException.
	 */
	public void setProcessorParams(Map additionalParams) {
		for (String key : (Set<String>) additionalParams.keySet()) {
			processor.putParam(key, (String) additionalParams.get(key));
		}
		// Releases a thread blocked in onActionDialogReady, after the parameters have been passed
		// to the processor.
		synchronized (notifyLock) {
			notifyLock.notify();
		}
	}

	public void setAction(ActionModel action) {
		processor.queueAction(action);
		synchronized (notifyLock) {
			notifyLock.notify();
		}
	}

	/**
	 * Blocks the calling processor thread until setProcessorParams or setAction calls notify. It
	 * must not run on the main thread, or the posted DialogShower could never run. An interrupt
	 * just ends the wait.
	 */
	@Override
	public void onActionDialogReady(DialogBuilderBase dialog) {
		mainHandler
				.post(new DialogShower(this, dialog));
		synchronized (notifyLock) {
			try {
				notifyLock.wait();
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	public void onNetworkError(NetworkException exception) {
		mainHandler.post(new ErrorNotifier(this, exception));
	}

	@Override
	public void onActionResult(HttpAction action, PaymentMessage message, int requestId) {
		mainHandler.post(new ActionResultNotifier(this, action, message, requestId));
	}
}
