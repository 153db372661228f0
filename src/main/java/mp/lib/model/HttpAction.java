/*
 * Represents one HTTP request step of a payment flow: a URL, method, response type and named
 * parameters that can be saved to and rebuilt from an Android Bundle. execute first fills empty
 * parameters from the payment message, the service, the device and an optional externals map. It
 * then drops empty values, optionally adds a "sig" hash, and sends the request through the
 * inherited network task. For response types 1 and 3 it parses the body into the response text,
 * response id and next action. A parsed code replaces the message's request id when the service's
 * payment mode is 4.
 */
package mp.lib.model;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import mp.Analytics;
import dialog.lib.HashUtils;
import dialog.lib.NetworkException;
import dialog.lib.NetworkTask;
import dialog.lib.Request;
import dialog.lib.Response;
import dialog.lib.PaymentResponseParser;
import dialog.lib.PhoneUtils;
import dialog.lib.DebugLog;
import dialog.lib.NoOpLogger;

/**
 * Implements single http action with its parameters list
 *
 */
public class HttpAction extends NetworkTask implements ActionModel {
	private String url;
	private String method;
	private String name;
	private int responseType;
	private boolean signed;
	
	/**
	 * Set only around executeRequest, so cancel() forwards to the network task only while a
	 * request is in flight; volatile makes the write visible to a cancel() call on another thread.
	 */
	private volatile boolean executing;
	private String responseText;
	private String responseId;
	private ActionModel nextAction;
	
	/**
	 * Case-insensitive keys mean "Device_ID" and "device_id" collapse to one entry; this ordering
	 * is also the order in which computeSignature concatenates pairs.
	 */
	private TreeMap params;
	private Context context;

	public String getResponseText() {
		return responseText;
	}

	public String getResponseId() {
		return responseId;
	}

	public ActionModel getNextAction() {
		return nextAction;
	}

    /**
     * Creates an Http action object
     * */
	public HttpAction(Context context, MessageSource service, String url, 
			String method, String name, int responseType) {
		super(context);
		signed = false;
		responseText = null;
		responseId = null;
		nextAction = null;
		executing = false;
		params = new TreeMap(String.CASE_INSENSITIVE_ORDER);

		NoOpLogger.logDebug("New httpAction[" + method + ", " + url + "]");
		this.url = url;
		this.method = method;
		this.context = context;
		this.name = name;
		this.responseType = responseType;
        // Type 3 registers device_id and payment_code entries with null values up front, because
        // autoFillParam only fills entries that already exist.
        if (responseType == 3) {
            addParam(new ParamEntry("device_id", null, true, null));
            addParam(new ParamEntry("payment_code", null, false, null));
        }
	}

    /**
     * Reconstructs an Http action object implementing action from bundle
     * */
	@SuppressWarnings("unchecked")
	public HttpAction(Context context, MessageSource service, Bundle action) {
		// A missing RESPONSE_TYPE defaults to 1; the delegated constructor runs first, so for type
		// 3 the default entries exist before bundle params overwrite them.
		this(context, service, action.getString("com.fortumo.android.bundle.URL"), 
				action.getString("com.fortumo.android.bundle.METHOD"), 
				action.getString("com.fortumo.android.bundle.NAME"), 
				action.getInt("com.fortumo.android.bundle.RESPONSE_TYPE", 
						1));
		signed = action.getBoolean("com.fortumo.android.bundle.SIGNATURE", false);
		
		// PARAMS must be present, or the loop throws NullPointerException; entries go straight
		// into params, bypassing addParam, while the signed flag is restored separately from
		// SIGNATURE.
		HashMap<String, ParamEntry> paramsmap = (HashMap<String, ParamEntry>)
				action.getSerializable("com.fortumo.android.bundle.PARAMS");
		
		for (String key: paramsmap.keySet()) {
			params.put(key, paramsmap.get(key));
		}
	}
	
	public ParamEntry getParam(String name) {
		return (ParamEntry) params.get(name);
	}
	

	@Override
	public final void addParam(ParamEntry param) {
		NoOpLogger.logDebug("trying to add param " + param.getName() + " = " + param.getValue());
		/// signature parameter processed separately
		if ("sig".equalsIgnoreCase(param.getName())) {
			NoOpLogger.logDebug("For this action should be computed signature.");
			signed = true;
		} else {
			NoOpLogger.logDebug("Added param "+param.getName()+" = "+param.getValue());
			params.put(param.getName(), param);
		}
	}

	@Override
	public Bundle toBundle() {
		Bundle action = new Bundle();
		action.putString("com.fortumo.android.bundle.URL", url);
		action.putString("com.fortumo.android.bundle.METHOD", method);
		action.putString("com.fortumo.android.bundle.NAME", name);
		action.putString("com.fortumo.android.bundle.TYPE", "http_request");
		action.putInt("com.fortumo.android.bundle.RESPONSE_TYPE", responseType);
		action.putBoolean("com.fortumo.android.bundle.SIGNATURE", signed);
		
		// Copied into a HashMap, the type the Bundle constructor casts PARAMS back to.
		HashMap<String, ParamEntry> paramsmap =
				new HashMap<String, ParamEntry> (params.size());
		for (Iterator it = params.keySet().iterator(); it.hasNext(); ) {
			String key = (String)it.next();
			paramsmap.put(key, (ParamEntry) params.get(key));
		}
		
		action.putSerializable("com.fortumo.android.bundle.PARAMS", paramsmap);
		return action;
	}


	@Override
	public String getName() {
		return name;
	}


	/**
	 *Sets the value of a param only if it is empty or null
	 *@param p name of the param
	 *@param s value to set if required
	 */
	private void autoFillParam(String p, String s) {
		// Only an existing entry whose value is null or empty is changed; an unregistered name is
		// ignored and a preset value wins. Example: user_id="" becomes the message's user id,
		// while an absent user_id stays absent.
		ParamEntry pe = (ParamEntry) params.get(p);
		if (pe != null && TextUtils.isEmpty(pe.getValue())) {
			pe.setValue(s);
		}

	}

	@Override
	public void execute(MessageSource service, PaymentMessage message,
            Map externals, PaymentProcessor.ResultCallback callback)
			throws NetworkException {
		NoOpLogger.logDebug("HttpAction act()");

		autoFillParam("network_type",
				PhoneUtils.getNetworkType(context));
		autoFillParam("service_id", message.getServiceId());
		autoFillParam("payment_code", message.getRequestId());
		autoFillParam("price_code", message.getPricecode());
		autoFillParam("product_name", message.getProduct());
		autoFillParam("service_name", service.getName());

		autoFillParam("user_id", message.getUserId());
		// Fixed two decimals in an English locale, so 1.5 is sent as "1.50" whatever the device
		// locale's decimal separator.
		autoFillParam("multiplier", String.format(Locale.ENGLISH, "%.2f", message.getMultiplier()));
		autoFillParam("channel_id", Analytics.getApkSource(context));
		autoFillParam("device_id", PhoneUtils.getAndroidId(context));
        autoFillParam("price_amount", message.getPriceAmount());
        autoFillParam("price_currency", message.getPriceCurrency());

        // Externals run after the built-in fills, so they can only fill entries those left empty,
        // such as one whose message getter returned null.
        if (externals != null) {
            for (Iterator it = externals.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry pair = (Map.Entry) it.next();
                String key = (String) pair.getKey();
                String value = (String) pair.getValue();
                this.autoFillParam(key, value);
            }
        }
				

		// A plain TreeMap, so the sent keys are ordered case-sensitively; only non-empty values
		// are sent, and an empty required param is logged but still omitted while the request
		// proceeds.
		TreeMap requestParams = new TreeMap();
		for (Iterator it = params.values().iterator(); it.hasNext(); ) {
			ParamEntry pe = (ParamEntry) it.next();
			String val = pe.getValue();

			NoOpLogger.logDebug("extra param: "+ pe.getName() +
					" - value: " + pe.getValue());

			if (!TextUtils.isEmpty(val)) {
				pe.setValue(val);
				requestParams.put(pe.getName(), val);
			} else if (pe.isRequired()) {
				NoOpLogger.logError("Required param (" + pe.getName()
						+ ") left empty.");
			}
		}

		// The signature is computed over params with the same non-empty filter, so it covers
		// exactly the pairs placed in requestParams.
		if (signed) {
			requestParams.put("sig",
					this.computeSignature(service));
		}
		Request request = new Request(url, requestParams,
				1, 20000,
                1, this.method);

		/// start the flag for cancel possibility check
		executing = true;
		Response response = executeRequest(request);
		NoOpLogger.logDebug("response received, statusCode " + response.statusCode);
		String pCode = null;
		
		// Only types 1 and 3 read the body; other types send the request and leave the response
		// fields untouched. A non-200 status or null body raises NetworkException code 8, and an
		// IOException in this block is rethrown as code 8 "Timeout".
		if (responseType == 1
				|| responseType == 3) {
            PaymentResponseParser parser = new PaymentResponseParser(context, service, message);
			try {
                if (response.error != null) {
                    throw response.error;
                }
                else if (response.statusCode == HttpURLConnection.HTTP_OK && response.body != null){
                    parser.parse(response.body);
                    pCode = parser.getCode();
                    nextAction = parser.getCreditCardAction();
                    responseText = parser.getError();
                    responseId = parser.getText();
                } else{
                    DebugLog.logDebug("Server didn't return code 200 OK.");
                    throw new NetworkException(true, 8, "Server didn't return code 200 OK");
                }

            } catch (IOException e) {
				NoOpLogger.logDebug("Unknown io exception while parsing RESPONSE_" +
					(responseType == 1 ? 
							"DCB" : "CCB") + "_XML", e);
                throw new NetworkException(true, 8, "Timeout");
			}
		}
		// MessageSource reports payment mode 4 whenever it holds a ccb action.
		if (!TextUtils.isEmpty(pCode)
				&& service.getPaymentMode() == 4)	{
			message.setRequestId(pCode);
		}

        //// response received, execution finished
		executing = false;
	}

	/**
	 * Concatenates the non-empty params as name=value in key order,
	 * appends the service secret and hashes the resulting string.
	 */
	private String computeSignature(MessageSource service) {
		// Example: params {amount="5", user_id="u1", x=""} with appId "k" give
		// "amount=5user_id=u1k", with no separators between pairs, and that string is hashed.
		StringBuilder plain = new StringBuilder();
		for (Iterator it = params.entrySet().iterator(); it.hasNext(); ) {
			ParamEntry pe = (ParamEntry)((Map.Entry)it.next()).getValue();
			String val = pe.getValue();
			if (!TextUtils.isEmpty(val)) {
				plain.append(pe.getName()).append('=').append(pe.getValue());
			}
		}
		// The service appId is appended last as the secret part; MessageSource.validate reports
		// this field as inAppSecret.
		plain.append(service.getAppId());

		String hashed = HashUtils.hash(plain.toString());
		NoOpLogger.logDebug("hash: " + hashed);
		
		return hashed;
	}

	@Override
	public synchronized void cancel() {
		if (this.executing) {
			super.cancel();
		}
	}

}
