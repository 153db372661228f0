/*
 * Sends one outgoing SMS with fixed content to a short code when executed. Its name, short code
 * and content are saved to a Bundle tagged mo, which the three-argument constructor reads back.
 */
package dialog.lib;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

import mp.lib.model.ParamEntry;
import mp.lib.model.ActionModel;
import mp.lib.model.PaymentProcessor.ResultCallback;
import mp.lib.model.MessageSource;
import mp.lib.model.PaymentMessage;

public class MoMessageAction implements ActionModel {

	private final String name;
	private final String shortcode;
	private final String content;

	public MoMessageAction(String name, String shortcode, String content) {
		this.name = name;
		this.shortcode = shortcode;
		this.content = content;
	}
	
	public MoMessageAction(Context context, MessageSource source, Bundle data) {
		this(
			data.getString("com.fortumo.android.bundle.NAME"),
			data.getString("com.fortumo.android.bundle.SHORTCODE"),
			data.getString("com.fortumo.android.bundle.CONTENT")
		);
	}

	@Override
	public void execute(MessageSource service, PaymentMessage message, Map externals, ResultCallback callback) {
		NoOpLogger.logDebug("Sending message to number: " + shortcode + " with content: " + content);
		// The callback is not invoked, so nothing reports the send back through it; the last two
		// arguments are passed as null.
		SmsSender.sendSms(shortcode, content, null, null);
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
		data.putString("com.fortumo.android.bundle.SHORTCODE", shortcode);
		data.putString("com.fortumo.android.bundle.CONTENT", content);
		data.putString("com.fortumo.android.bundle.TYPE", "mo");
		return data;
	}
}
