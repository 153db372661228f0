/*
 * Builds and wires the web-based payment dialog. createDialog makes a title-less, transparent
 * Dialog holding a JavaScript-enabled WebView with id 1 and starts loading a signed widget URL
 * built from payment, price, carrier and phone data. bindDialog expects such a dialog, since it
 * finds the WebView by that id. It attaches the script bridge, the cancel listener and the web
 * clients, and the bridge and cancel listener share one new WidgetState.
 */
package mp.lib.model;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import mp.Analytics;
import mp.MpActivity;
import dialog.lib.CarrierInfo;
import dialog.lib.NetworkTask;
import dialog.lib.NoOpLogger;
import dialog.lib.PhoneUtils;
import dialog.lib.SignedUrlBuilder;

public class Widget {
	public static boolean debugMode = false;

	public static Dialog createDialog(Context context, PaymentMessage paymentMsg, String tcPrice, String tcCurrency, String displayString, double multiplier, int inappStatus) {
		Dialog widgetDialog = new Dialog(context);

		Window window = widgetDialog.getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		// A freshly created ARGB_8888 bitmap is fully transparent, so this 1x1 drawable removes
		// the default window background.
		window.setBackgroundDrawable(new BitmapDrawable(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));

		WebView webview = new WebView(context);

		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		enableDomStorage(webview);

		webview.setBackgroundColor(Color.TRANSPARENT);
		// Id 1 is how bindDialog and DialogCancelListener find this WebView later.
		webview.setId(1);
		webview.setPadding(0, 0, 0, 0);
		webview.setFocusable(true);
		webview.setOnTouchListener(new FocusTouchListener());

		LinearLayout layout = new LinearLayout(context);
		layout.addView(webview, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		widgetDialog.setContentView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Keeps the layout at least 180 pixels tall while the page is still loading and the
		// wrapped WebView may have no height.
		layout.setMinimumHeight(180);

		if (Build.VERSION.SDK_INT >= 11) { // Android 3.0 and higher
			// The window is hardware-accelerated while the WebView itself draws to a software
			// layer.
			window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			enableSoftwareLayer(webview);
		}

		String returnUrl = buildWidgetUrl(context, paymentMsg, multiplier, paymentMsg.getRequestId(), tcPrice, tcCurrency, displayString, inappStatus);

		NoOpLogger.logDebug(returnUrl);

		Analytics.logEvent("Starting to load widget");
		Analytics.addParam("widget", Boolean.toString(true));

		webview.loadUrl(returnUrl);
		return widgetDialog;
	}

	public static void bindDialog(Dialog widgetDialog, PaymentMessage paymentMsg, MpActivity activity, MessageSource service) {
		WidgetState state = new WidgetState();
		WebView webview = widgetDialog.findViewById(1);
		state.bridge = new FortumoAndroid(activity, service, paymentMsg, webview);
		webview.requestFocus();
		// The page reaches the bridge under the same name as its class.
		webview.addJavascriptInterface(state.bridge, "FortumoAndroid");

		widgetDialog.setOnCancelListener(new DialogCancelListener(state, activity, paymentMsg));

		webview.setWebChromeClient(new DialogChromeClient());
		webview.setWebViewClient(new WidgetWebViewClient(activity));
	}

	public static MessageSource createPaymentRequest(String serviceId, String productName) {
		MessageSource service = new MessageSource(serviceId, productName);
		service.setDcbMode(3);
		return service;
	}

	private static void enableDomStorage(WebView webview) {
		if (Build.VERSION.SDK_INT >= 7) { // Android 2.1 and higher
			webview.getSettings().setDomStorageEnabled(true);
		}
	}

	private static void enableSoftwareLayer(View webview) {
		if (Build.VERSION.SDK_INT >= 11) { // Android 3.0 and higher
			webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			NoOpLogger.logDebug("Software rendering enabled.");
		}
	}

	/**
	 * Signs with the payment's app id. tc_price and tc_currency are sent only as a pair, and
	 * display_string, msisdn and channel_id are sent only when present.
	 */
	private static String buildWidgetUrl(Context context, PaymentMessage paymentMsg, double multiplier, String paymentCode, String tcPrice, String tcCurrency, String displayString, int inappStatus) {
		SignedUrlBuilder urlBuilder = new SignedUrlBuilder(NetworkTask.buildUri("https://a.billing.example/"));
		urlBuilder.appendPath("mobile_widget");
		urlBuilder.setSigningKey(paymentMsg.getAppId());
		
		// 设置serviceId,uid,productName等信息；
		urlBuilder.addParam("service_id", paymentMsg.getServiceId());
		urlBuilder.addParam("user_id", paymentMsg.getUserId());
		if (!TextUtils.isEmpty(tcPrice) && !TextUtils.isEmpty(tcCurrency)) {
			urlBuilder.addParam("tc_price", tcPrice);
			urlBuilder.addParam("tc_currency", tcCurrency);
		}
		urlBuilder.addParam("product_name", paymentMsg.getProduct());
		if(!TextUtils.isEmpty(displayString)) {
			urlBuilder.addParam("display_string", displayString);
		}
		// Always two decimals, so a multiplier of 1.5 is sent as "1.50".
		urlBuilder.addParam("multiplier", String.format("%.2f", multiplier));
		urlBuilder.addParam("payment_code", paymentCode);
		urlBuilder.addParam("inapp", classifyInappStatus(inappStatus));

		// 设置mcc,mnc,msisdn（请求的手机号码）；
		CarrierInfo carrierInfo = PhoneUtils.getOperatorCode(context);
		urlBuilder.addParam("mcc", carrierInfo.getMcc());
		urlBuilder.addParam("mnc", carrierInfo.getMnc());
		
		String msisdn = PhoneUtils.getPhoneNumber(context);
		if (!TextUtils.isEmpty(msisdn)) {
			urlBuilder.addParam("msisdn", msisdn);
		}
		// 设置版本号
		urlBuilder.addParam("android", "9.1.2");
		String appChannelId = Analytics.getApkSource(context);
		if (appChannelId != null) {
			urlBuilder.addParam("channel_id", appChannelId);
		}

		return urlBuilder.build().toString();
	}

	/**
	 * Only the listed codes map to "not_supported" or "tablet"; any other code gives "unknown".
	 * For example, 31 gives not_supported, -71 gives tablet and 1 gives unknown.
	 */
	public static String classifyInappStatus(int inappStatus) {
		String inappString;
		switch(inappStatus){
			case 5:
			case 6:
			case 7:
			case 31:
			case 32:
			case 51:
			case 72:
				inappString = "not_supported";
				break;
			case -7:
			case 0:
			case -71:
			case -73:
				inappString = "tablet";
				break;
			default:
				inappString = "unknown";
				break;
		}
		return inappString;
	}
}
