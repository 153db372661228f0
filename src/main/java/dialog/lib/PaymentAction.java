/*
 * Applies a fixed payment status to the current message when executed. Name and status are kept as
 * strings and round-trip through a Bundle tagged payment.
 */
package dialog.lib;

import android.os.Bundle;

import java.util.Map;

import mp.lib.model.ParamEntry;
import mp.lib.model.ActionModel;
import mp.lib.model.PaymentProcessor.ResultCallback;
import mp.lib.model.MessageSource;
import mp.lib.model.PaymentMessage;

public class PaymentAction implements ActionModel {

	private String name;
	private String status;
	
	public PaymentAction(Bundle data) {
		this(
			data.getString("com.fortumo.android.bundle.NAME"),
			data.getString("com.fortumo.android.bundle.STATUS")
		);
	}

	public PaymentAction(String name, String status) {
		this.name = name;
		this.status = status;
	}

	@Override
	public void execute(MessageSource service, PaymentMessage message, Map externals, ResultCallback callback) {

		// The stored status string is converted by PaymentResponseParser.mapStatus at execute
		// time, not at construction. message must be non-null, since it is dereferenced here.
		message.applyStatus(PaymentResponseParser.mapStatus(status));
	}
	
	@Override
	public void addParam(ParamEntry param) {
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Bundle toBundle() {
		Bundle data = new Bundle();
		data.putString("com.fortumo.android.bundle.NAME", name);
		data.putString("com.fortumo.android.bundle.STATUS", status);
		data.putString("com.fortumo.android.bundle.TYPE", "payment");
		
		return data;
	}
}
