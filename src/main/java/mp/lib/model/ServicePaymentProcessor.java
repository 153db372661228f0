package mp.lib.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Runs the service's action chain on an ActionRunner thread, next to the base completion wait.
 */
public class ServicePaymentProcessor extends BasePaymentProcessor {


	   public ServicePaymentProcessor() {
	      super();
	   }

	   private Map params = Collections.synchronizedMap(new HashMap());
	   /**
	    * Filled by queueAction and drained by ActionRunner once the current chain ends.
	    */
	   LinkedList actionQueue = new LinkedList();

	   @Override
	   public void putParam(String key, String value) {
	      params.put(key, value);
	   }

	   @Override
	   public void queueAction(ActionModel action) {
	      actionQueue.add(action);
	   }

	   @Override
	   public void startPayment(PaymentMessage payment, Map params) {
	      super.startPayment(payment, params);
	      // The base call has already replaced the waiter, and the runner releases it when its
	      // actions finish. The runner gets the parameters put here, with the given ones added.
	      if (params != null)
	         this.params.putAll(params);
	      waitThread = new ActionRunner(this, payment, this.params);
	      waitThread.start();
	   }

	   /**
	    * Set by requestStop, including on an action error, and checked on every runner iteration.
	    */
	   volatile boolean stopRequested;

	   public void requestStop() {
	      this.stopRequested = true;
	   }

	   @Override
	   protected void registerReceivers() {
	   }

	   @Override
	   protected void unregisterReceivers() {
	   }

	   void onPaymentStopped(PaymentMessage payment, MessageSource service) {
	   }
	}
