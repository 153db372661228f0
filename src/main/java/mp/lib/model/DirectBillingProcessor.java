/*
 * Payment processor for direct carrier billing. startPayment starts the base completion task and
 * then a DirectBillingRunner that works through the service's DCB actions. It registers a receiver
 * for incoming SMS broadcasts on the application context. The runner hooks that receiver to the
 * trigger listener when a trigger action has to wait for a message. Parameters put here reach the
 * runner, and a stop requested during a confirm step makes the runner call onPaymentStopped.
 */
package mp.lib.model;

import android.content.IntentFilter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import mp.Analytics;
import dialog.lib.NoOpLogger;

public class DirectBillingProcessor extends BasePaymentProcessor {

	 public DirectBillingProcessor() {
		      super();
		   }

		   /**
		    * The runner waits on this monitor once only pending triggers remain.
		    */
		   final Object lock = new Object();
		   /**
		    * A Vector is synchronized; the runner adds trigger actions here while they wait for an
		    * SMS.
		    */
		   List pendingTriggers = new Vector();
		   SmsBroadcastReceiver smsReceiver = null;
		   /**
		    * The runner iterates this map's key set while holding the map's own monitor, as
		    * synchronizedMap requires for iteration.
		    */
		   Map params = Collections.synchronizedMap(new HashMap());
		   SmsBroadcastReceiver.SmsListener triggerListener = new DirectBillingTriggerListener(this);
		   
		   @Override
		   public void startPayment(PaymentMessage payment, Map params) {
		      super.startPayment(payment, params);
		      waitThread = new DirectBillingRunner(this, payment);
		      waitThread.start();
		   }

		   @Override
		   public void unregisterReceivers() {
			      NoOpLogger.logDebug("DirectBillingProcessor unRegisterReceiver");
			      
			      if (smsReceiver != null) {
				         try {
				            // Android throws IllegalArgumentException for a receiver that is not
				            // registered; it is logged and the field is cleared anyway.
				            this.context.getApplicationContext().unregisterReceiver(smsReceiver);
				         }
				         catch (IllegalArgumentException ex) {
				            NoOpLogger.logError("Unexpected exception occurs.", ex);
				         }
				         smsReceiver = null;
				      }
			   }
		   
			@Override
			public void registerReceivers() {
				NoOpLogger.logDebug("DirectBillingProcessor RegisterReceiver");
				
				// A second call while registered only logs and keeps the existing receiver.
				if (smsReceiver != null) {
		            NoOpLogger.logError("Receiver is already registered.");
		         }
		         else {
		            smsReceiver = new SmsBroadcastReceiver();

		            IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");

		            this.context.getApplicationContext().registerReceiver(smsReceiver, intentFilter);
		         }
			}

		

		   @Override
		   public void putParam(String key, String value) {
		      params.put(key, value);
		   }

		   /**
		    * Volatile because requestStop or the runner sets it while the runner's loop reads it.
		    */
		   volatile boolean stopRequested;

		   public void requestStop() {
		      this.stopRequested = true;
		   }

		   void onPaymentStopped(PaymentMessage payment, MessageSource service) {
		      // The stop handling runs on a new thread, so the runner goes on to save the payment
		      // and release the waiter.
		      new Thread(new DirectBillingActionTask(this, service, payment)).start();
		   }

		   final void logAction(ActionModel action) {
			      HashMap parameters = new HashMap();
			      parameters.put("name", action.getName());
			      parameters.put("type", action.getClass().getName());
			      Analytics.logEvent("DCB action", parameters);
			   }
	}
