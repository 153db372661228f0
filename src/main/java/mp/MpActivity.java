/*
 * Runs a payment flow as a translucent activity. onCreate restores state from the saved bundle or
 * from RetainedState, binds MpService, and shows the loading dialog until a MessageSource arrives.
 * The fetch callbacks onBundleFetched and onFetchFailed then pick the next step: the cart,
 * processing or widget dialog, or finishing with a failure result. Numeric dialog ids are built in
 * onCreateDialog and refreshed in onPrepareDialog. Listener objects created with this activity
 * call back into the package-visible methods. Outcomes leave through setResult plus
 * PaymentMessage.broadcastStatusFor, and requestId links each asynchronous action result to this
 * instance.
 */
package mp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import dialog.lib.ActionDialogFactory;
import dialog.lib.CardState;
import dialog.lib.CarrierInfo;
import dialog.lib.CheckedListAdapter;
import dialog.lib.DatabaseHelper;
import dialog.lib.NoOpLogger;
import dialog.lib.DefaultDialogFactory;
import dialog.lib.DialogBuilderBase;
import dialog.lib.DialogFactory;
import dialog.lib.NetworkException;
import dialog.lib.NetworkTask;
import dialog.lib.PhoneUtils;
import dialog.lib.PrefsUtils;
import dialog.lib.ResourceLoader;
import dialog.lib.DebugLog;
import dialog.lib.StringUtils;
import mp.lib.model.CachingListener;
import mp.lib.model.Fetcher;
import mp.lib.model.HttpAction;
import mp.lib.model.MessageBuilder;
import mp.lib.model.MessageSource;
import mp.lib.model.PaymentInfo;
import mp.lib.model.PaymentMessage;
import mp.lib.model.PaymentProcessor;
import mp.lib.model.PendingPaymentQueue;
import mp.lib.model.FallbackServiceFetcher;
import mp.lib.model.Widget;

public class MpActivity extends Activity implements PaymentProcessor.ResultCallback, CachingListener {
	public static final String EXTRA_SERVICE_ID = "com.fortumo.android.extra.SERVICE_ID";
	public static final String EXTRA_RESOURCE_PATH = "com.fortumo.android.extra.RESOURCE_PATH";
	public static final String EXTRA_ICON_RESOURCE_ID = "com.fortumo.android.extra.LOGO_RESOURCE_ID";
	public static final String EXTRA_IN_APP_SECRET = "com.fortumo.android.extra.APP_SECRET";
	public static final String EXTRA_DISPLAY_STRING = "com.fortumo.android.extra.DISPLAY_STRING";
	public static final String EXTRA_PRICE_AMOUNT = "com.fortumo.android.extra.PRICE_AMOUNT";
	public static final String EXTRA_PRICE_CURRENCY = "com.fortumo.android.extra.PRICE_CURRENCY";
	public static final String EXTRA_PRODUCT_NAME = "com.fortumo.android.extra.PRODUCT_NAME";
	public static final String EXTRA_PRODUCT_TYPE = "com.fortumo.android.extra.PRODUCT_TYPE";
	public static final String EXTRA_CREDITS_MULT = "com.fortumo.android.extra.CREDITS_MULT";
	public static final String EXTRA_UI_FINISH_KEY = "com.fortumo.android.extra.UI_FINISH_KEY";
	public static final String RESULT_SERVICE_ID = "com.fortumo.android.result.SERVICE_ID";
	public static final String RESULT_MESSAGEID = "com.fortumo.android.result.MESSAGEID";
	public static final String RESULT_USER_ID = "com.fortumo.android.result.USER_ID";
	public static final String RESULT_PRODUCT_NAME = "com.fortumo.android.result.PRODUCT_NAME";
	public static final String RESULT_CREDIT_NAME = "com.fortumo.android.result.CREDIT_NAME";
	public static final String RESULT_CREDIT_AMOUNT = "com.fortumo.android.result.CREDIT_AMOUNT";
	public static final String RESULT_PRICE_AMOUNT = "com.fortumo.android.result.PRICE_AMOUNT";
	public static final String RESULT_PRICE_CURRENCY = "com.fortumo.android.result.PRICE_CURRENCY";
	public static final String RESULT_BILLINGSTATUS = "com.fortumo.android.result.BILLINGSTATUS";
	public static final String RESULT_PAYMENT_CODE = "com.fortumo.android.result.PAYMENT_CODE";

	/**
	 * Static, so the counter is shared by every instance in the process. Each onCreate takes the
	 * current value as its requestId and then increments it, so the first instance gets 1 and the
	 * next gets 2, unless retained state overrides the value.
	 */
	private static int instanceCounter = 1;

	/**
	 * One shared listener serves both onKeyDown and every dialog that onCreateDialog builds, so
	 * key handling is the same inside and outside dialogs.
	 */
	static final DialogInterface.OnKeyListener keyListener = new BackKeyListener();

	String serviceId;
	String appSecret;
	MpService payService;
	MessageSource service;
	String displayString;
	PaymentMessage message = null;
	/**
	 * onActionResult compares this against the id delivered with each result and ignores results
	 * that do not match. reportPaymentAccepted resets it to 0 before processing starts.
	 */
	int requestId;
	/**
	 * Index into the service's price list. For virtual credit sales, onBundleFetched sets it to
	 * priceCount - 2, floored at 0; for example, 5 prices give index 3.
	 */
	int creditPriceIndex = 0;
	Fetcher serviceFetcher;
	/**
	 * Cleared by both fetch callbacks and saved across recreation. In onDestroy, while it is still
	 * true and a fetcher exists, the processing dialog is removed.
	 */
	volatile boolean fetching = false;
	/**
	 * Error code of the last failed fetch, handed to Widget.createDialog for dialog 13. It is
	 * reset to 0 when a fetch succeeds.
	 */
	private int fetchingErrorCode = 0;
	/**
	 * Keeps finishPurchased and cancelPayment from broadcasting a status twice. startPayment may
	 * set it ahead of time.
	 */
	private boolean resultSent = false;
	private String priceAmount;
	private String priceCurrency;
	String productName;
	int productType;
	private double creditsMultiplier;
	private DialogFactory dialogFactory;
	/**
	 * When this is non-null, finish() stores true under this key in the private preferences file.
	 */
	private String uiFinishKey;
	private ServiceConnection serviceConnection = new ServiceConnectionListener(this);
	private View.OnClickListener dialogClickListener = new DialogClickListener(this);
	private View.OnClickListener cartClickListener = new CartClickListener(this);
	private Handler handler;
	/**
	 * Built lazily by scheduleProcessingMessages the first time the processing dialog is created.
	 */
	String[] processingMessages;
	/**
	 * Restored from the saved bundle in onCreate, or replaced by onActionDialogReady.
	 */
	DialogBuilderBase actionDialogBuilder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme and window background are applied before super.onCreate so the translucent
		// no-title style is in place when the window is set up. The background is black with alpha
		// 0xc1, about 76% opaque.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		getWindow().setBackgroundDrawable(new ColorDrawable(0xc1000000));

		super.onCreate(savedInstanceState);
		NoOpLogger.logDebug("MpActivity.onCreate");
		Analytics.startSession(this);

		// Post-increment: this instance keeps the old value and the counter moves on for the next
		// one.
		requestId = instanceCounter++;

		ResourceLoader.restoreResourcePath(this);
		ResourceLoader.loadTranslationVersion(this);

		dialogFactory = new DefaultDialogFactory(this);

		try {
			handler = new Handler();
			// The display string prefers the saved-state value and falls back to the intent extra
			// only when none was saved.
			if (savedInstanceState != null)
				displayString = savedInstanceState.getString(EXTRA_DISPLAY_STRING);
			if (displayString == null)
				displayString = getIntent().getStringExtra(EXTRA_DISPLAY_STRING);
			priceAmount = getIntent().getStringExtra(EXTRA_PRICE_AMOUNT);
			priceCurrency = getIntent().getStringExtra(EXTRA_PRICE_CURRENCY);
			productName = getIntent().getStringExtra(EXTRA_PRODUCT_NAME);
			productType = getIntent().getIntExtra(EXTRA_PRODUCT_TYPE, 0);
			creditsMultiplier = getIntent().getDoubleExtra(EXTRA_CREDITS_MULT, 1.0);
			uiFinishKey = getIntent().getStringExtra(EXTRA_UI_FINISH_KEY);
			// These values exist only when the activity is being recreated; on a first launch the
			// field defaults stay.
			if (savedInstanceState != null) {
				fetching = savedInstanceState.getBoolean("com.fortumo.android.key.FETCHING");
				fetchingErrorCode = savedInstanceState.getInt("com.fortumo.android.key.FETCHING_ERROR_CODE", 0);
				serviceId = savedInstanceState.getString(EXTRA_SERVICE_ID);
				appSecret = savedInstanceState.getString(EXTRA_IN_APP_SECRET);
				Bundle b = savedInstanceState.getBundle("com.fortumo.android.bundle.SERVICE");
				if (b != null)
					service = new MessageSource(this, b);
				creditPriceIndex = savedInstanceState.getInt("com.fortumo.android.key.CREDIT_PRICE_INDEX");
				b = savedInstanceState.getBundle("com.fortumo.android.bundle.ACTION_DIALOG_BUILDER");
				// Rebuilding the action dialog builder needs the service, which is why the service
				// bundle is restored first. If no service bundle was saved, null is passed.
				if (b != null)
					actionDialogBuilder = ActionDialogFactory.create(this, service, b);
			}
			Analytics.addParam("product name", productName);
			Analytics.addParam("product type", productType == 0 ? "consumable" : "non-consumable");
			Analytics.addParam("price amount", priceAmount);
			Analytics.addParam("price currency", priceCurrency);
			Analytics.addParam("display string", displayString);
			Analytics.addParam("multiplier", Double.toString(creditsMultiplier));
			// Binding is asynchronous, so every method that uses payService checks it for null
			// first.
			bindService(new Intent(this, MpService.class), serviceConnection, Context.BIND_AUTO_CREATE);

			Object lastInstance = getLastNonConfigurationInstance();
			// After a configuration change, the retained fetcher, message and requestId carry
			// over. The fetcher's listener is pointed at this new instance so later fetch
			// callbacks reach it instead of the old one.
			if (lastInstance != null && lastInstance instanceof RetainedState) {
				RetainedState retained = (RetainedState) lastInstance;
				NoOpLogger.logDebug("Resuming from lastNonConfInstance: ");
				NoOpLogger.logDebug("serviceFetcher null? "
						+ (retained.serviceFetcher == null));
				NoOpLogger.logDebug("message null? " + (retained.message == null));
				if (retained.serviceFetcher != null) {
					serviceFetcher = retained.serviceFetcher;
					serviceFetcher.setListener(this);
				}
				message = retained.message;
				requestId = retained.requestId;
			} else {
				// Without retained state, fetching is forced false and the credentials are re-read
				// from the intent, overwriting any values restored from the saved bundle.
				fetching = false;
				serviceId = getIntent().getStringExtra(EXTRA_SERVICE_ID);
				appSecret = getIntent().getStringExtra(EXTRA_IN_APP_SECRET);
			}
		} catch (Exception e) {
			// Any setup failure is logged and then reported through onPaymentProcessed with the
			// current message, which may still be null here.
			DebugLog.logUnhandled(e);
			onPaymentProcessed(message);
		}

		// The user agent string comes from a freshly created WebView, which must be constructed on
		// the UI thread.
		NetworkTask.userAgent = new WebView(this).getSettings()
				.getUserAgentString();

		// With no restored service, the loading dialog (id 0) stays up until a fetch callback
		// replaces it.
		if (service == null) {
			showDialog(0);
		}
	}

	// State kept across configuration changes
	private static class RetainedState {
		/**
		 * Holder returned by onRetainNonConfigurationInstance and read back in the next instance's
		 * onCreate.
		 */
		PaymentMessage message;
		int requestId;
		Fetcher serviceFetcher;

		RetainedState(MpActivity activity, Fetcher serviceFetcher, PaymentMessage message,
				int requestCount) {
			this.serviceFetcher = serviceFetcher;
			this.message = message;
			this.requestId = requestCount;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		NoOpLogger.logDebug("MpActivity.onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		NoOpLogger.logDebug("MpActivity.onResume");
	}

	@Override
	protected void onPause() {
		NoOpLogger.logDebug("MpActivity.onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		NoOpLogger.logDebug("MpActivity.onStop");
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		NoOpLogger.logDebug("MpActivity.onRestart");
	}

	@Override
	protected void onDestroy() {
		NoOpLogger.logDebug("MpActivity.onDestroy");

		try {
			// Full teardown happens only when the activity is really finishing, not when it is
			// recreated for a configuration change.
			if (isFinishing()) {
				tearDown();
				new Thread(new TearDownRunnable(this)).start();
			}
			// The pending queue is rebuilt on every destroy, and the status update service is
			// started whenever at least one payment is still pending.
			PendingPaymentQueue ppq = new PendingPaymentQueue(this);
			ppq.rebuild();
			if (ppq.getPendingCount() > 0) {
				StatusUpdateService.start(this);
			}
			unbindService(serviceConnection);
			// The listener is detached so a fetch result arriving after destruction does not call
			// back into this instance.
			if (serviceFetcher != null) {
				serviceFetcher.setListener(null);
				if (fetching) {
					removeDialog(3);
				}
			}
		} catch (Exception e) {
			DebugLog.logUnhandled(e);
		}
		super.onDestroy();
	}

	protected boolean startServiceFetch() {
		// Always replaces the fetcher and attaches this activity as its listener, even when the
		// credentials are invalid. It returns false if serviceId or appSecret is null or empty.
		// The code shown here does not start a request.
		serviceFetcher = new FallbackServiceFetcher();
		NoOpLogger.logDebug("new fetcher: " + serviceFetcher.getClass().getSimpleName());
		serviceFetcher.setListener(this);
		boolean valid = true;
		if (TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(appSecret)) {
			valid = false;
			DebugLog.logError("No valid serviceId/appsecret found in bundled res or intent extras");
		}
		return valid;
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false stops the search key from opening search over the payment UI.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The shared key listener gets the first chance at the key. The default handling runs only
		// when that listener does not consume it; a null dialog is passed because no dialog is
		// involved.
		return keyListener.onKey(null, keyCode, event) || super.onKeyDown(keyCode, event);
	}


	@Override
	public Object onRetainNonConfigurationInstance() {
		NoOpLogger.logDebug("onRetainNonConfigurationInstance");
		// Preserves the in-flight fetcher, message and requestId across a configuration change
		// without going through a Bundle.
		return new RetainedState(this, serviceFetcher, message, requestId);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Maps each managed dialog id to its builder. Id 5 opens the legal dialog with 4 recorded
		// as the previous dialog. Unknown ids fall through to the default implementation. Every
		// dialog built here gets the shared key listener and ignores touches outside its window.
		Dialog dialog = null;
		if (id == 0) {
			dialog = createLoadingDialog();
		} else if (id == 2) {
			dialog = createCartDialog();
		} else if (id == 3) {
			dialog = createProcessingDialog();
		} else if (id == 4) {
			dialog = createTermsDialog();
		} else if (id == 5) {
			dialog = createAcceptDialog(4);
		} else if (id == 6) {
			dialog = createProductDialog();
		} else if (id == 7) {
			dialog = createHtmlDialog();
		} else if (id == 8) {
			dialog = createTextDialog(getPaymentPendingMessage());
		} else if (id == 9) {
			dialog = createMessageDialog("payment_failed");
		} else if (id == 1) {
			dialog = createActionDialog();
		} else if (id == 13) {
			dialog = Widget.createDialog(this, message, priceAmount,
					priceCurrency, displayString, creditsMultiplier,
					fetchingErrorCode);
		} else if (id == 16) {
			dialog = createCardStateDialog();
		}

		if (dialog != null) {
			dialog.setOnKeyListener(keyListener);
			dialog.setCanceledOnTouchOutside(false);
		} else {
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// The platform calls this each time a managed dialog is shown, so the cart, action and
		// widget dialogs are refreshed with current data even when a cached dialog is reused.
		if (id == 2) {
			setupPaymentDialog(dialog);
		} else if (id == 1) {
			prepareActionDialog(dialog);
		} else if (id == 13) {
			Widget.bindDialog(dialog, message, this, service);
		} else {
			super.onPrepareDialog(id, dialog);
		}
	}

	private void setupPaymentDialog(Dialog dialog) {
		((TextView) dialog.findViewById(8)).setText(getPriceText(this,
				service, creditPriceIndex));
		// The info button is hidden only when both the English and the local info texts are blank.
		if (StringUtils.isBlank(service.getEnglishInfo()) && StringUtils.isBlank(service.getLocalInfo())) {
			Button btn = dialog.findViewById(6);
			if (btn != null)
				btn.setVisibility(View.GONE);
		}

		Button virtualSwitch = ((Button) dialog
				.findViewById(7));
		// For virtual credit sales, button 7 shows the formatted message of the currently selected
		// price.
		if (service.isVirtualCreditSales()) {
			virtualSwitch.setVisibility(View.VISIBLE);
			PaymentInfo pi = service.getPrice(creditPriceIndex);
			String text = pi.getFormattedMessage();

			virtualSwitch.setText(text);

		}
	}

	private void prepareActionDialog(Dialog dialog) {
		// The action dialog layout comes entirely from the builder. Without one, the dialog is
		// left unconfigured and only a warning is logged.
		if (actionDialogBuilder != null) {
			actionDialogBuilder.configureDialog(this, dialog, dialogFactory);
			if (service != null) {
				// In payment mode 4, once a message exists, view 2 shows the display string when
				// that view is a TextView.
				if (service.getPaymentMode() == 4) {
					if (message != null && displayString != null ) {
						View progressText = dialog.findViewById(2);
						if (progressText != null && progressText instanceof TextView) {
							((TextView)progressText).setText(displayString);
							progressText.setVisibility(View.VISIBLE);
						}						
					}
				}
			}
			
			// Listeners are attached on every prepare, so the current builder always routes events
			// back to this activity.
			actionDialogBuilder.setOnCancelListener(new ActionCancelListener(this));
			actionDialogBuilder.setOnClickListener(new ActionClickListener(this));
			actionDialogBuilder.setDelegate(new ActionResultListener(this));
		} else
			NoOpLogger.logWarning("actionDialog is null.");
	}

	private String getPaymentPendingMessage() {
		// Fallback chain: the local pending text, then the English one, then the bundled
		// "payment_pending" string. An empty string counts as missing at each step.
		String msg = null;
		if (service != null) {
			msg = service.getLocalPending();
			if (TextUtils.isEmpty(msg))
				msg = service.getEnglishPending();
		}
		if (TextUtils.isEmpty(msg))
			msg = ResourceLoader.getString(this, "payment_pending");
		return msg;
	}

	private Dialog createActionDialog() {
		NoOpLogger.logDebug("activity.createActionDialog()");
		// Returns null when no builder exists yet, and onCreateDialog then defers to the default
		// implementation.
		return actionDialogBuilder != null ? actionDialogBuilder
				.createDialog(this, dialogFactory) : null;
	}

	private static String getPriceText(Context ctx, MessageSource service, int priceIndex) {
		// The price label uses the price's app id when one is set; otherwise it is amount and
		// currency, for example "0.99 EUR".
		PaymentInfo tmp = service.getPrice(priceIndex);
		String price = tmp.getAppId();
		if (TextUtils.isEmpty(price))
			price = tmp.getPriceAmount() + " " + tmp.getPriceCurrency();
		// The template is chosen from whether price 0 is enabled, even when priceIndex points
		// elsewhere. "pay" takes only the price, while "pay_vat" also takes the service VAT.
		String text = (service.getPrice(0).isEnabled()
				? String.format(ResourceLoader.getString(ctx, "pay"), price)
				: String.format(ResourceLoader.getString(ctx, "pay_vat"), price, service.getVat()));
		return text;
	}

	private Dialog createLoadingDialog() {
		Dialog dialog = dialogFactory.createProgressDialog(ResourceLoader.getString(this,
				"loading"));
		// Cancelling the loading dialog is allowed and handled by LoadingCancelListener.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new LoadingCancelListener(this));
		return dialog;
	}

	private Dialog createProcessingDialog() {
		Dialog dialog = dialogFactory.createProgressDialog(ResourceLoader.getString(this,
				"processing1"));
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new ProcessingCancelListener(this));
		// Starts the rotating-message chain at index 0 as soon as the processing dialog is built.
		scheduleProcessingMessages(dialog, 0);
		return dialog;
	}

	final void scheduleProcessingMessages(Dialog dialog, int i) {
		// The message list is built once per activity. It is empty in payment mode 4 and holds the
		// two bundled texts otherwise.
		if (processingMessages == null) {
			if (service != null
					&& service.getPaymentMode() == 4) {
				processingMessages = new String[] {};
			} else {
				processingMessages = new String[] {
						ResourceLoader.getString(this, "processing2"),
						ResourceLoader.getString(this, "processing3") };
			}
		}
		// Each call posts one ProcessingRunnable five seconds later on the handler created in
		// onCreate.
		handler.postDelayed(new ProcessingRunnable(this, dialog, i),
				5000L);

	}

	private Dialog createHtmlDialog() {
		// The button slots are positive, neutral and negative; a null slot means that button is
		// not shown.
		String[] buttons = new String[] { ResourceLoader.getString(this, "ok"), null,
				ResourceLoader.getString(this, "no") };
		String confirmationPage = service.getConfirmationHtml();
		// HTML confirmation text is preferred, with the plain confirmation text as the fallback.
		if (TextUtils.isEmpty(confirmationPage)) {
			confirmationPage = service.getConfirmationText();
		}

		WebView confWebView = new WebView(this);
		confWebView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		confWebView.setBackgroundColor(0x00000000);

		if (confirmationPage != null) {
			// The page is wrapped in a div coloured with the platform's primary dark text colour
			// as rgb(r,g,b), so it stays readable on the transparent WebView background.
			int color = getResources().getColor(android.R.color.primary_text_dark);

			confWebView.loadDataWithBaseURL("", "<div style=\"color: rgb("
					+ Color.red(color) + "," + Color.green(color) + ","
					+ Color.blue(color) + ")\">" + confirmationPage + "</div>",
					"text/html", "UTF-8", "");
		}

		// Link navigation inside the confirmation page is handled by TermsLinkClient.
		confWebView.setWebViewClient(new TermsLinkClient(this));

		FrameLayout confWebHolder = new FrameLayout(this);
		// A minimum width of 260 dp, converted to pixels, stops a wrap_content WebView from
		// collapsing to nothing.
		confWebView.setMinimumWidth(ResourceLoader.dpToPixels(this, 260.0F));
		confWebHolder.addView(confWebView);

		Dialog dialog = dialogFactory.createButtonsDialog(
				null, buttons, confWebHolder, dialogClickListener);
		dialog.setOnCancelListener(new HtmlCancelListener(this));
		return dialog;
	}

	private Dialog createMessageDialog(String msgId) {
		return createTextDialog(ResourceLoader.getString(this, msgId));
	}

	private Dialog createTextDialog(String textPage) {
		final MessageClickListener clickListener = new MessageClickListener(
				this);
		Dialog dialog = dialogFactory.createMessageDialog(
				textPage, clickListener);
		dialog.setOnCancelListener(new MessageCancelListener(this));
		return dialog;
	}

	private Dialog createCartDialog() {
		// Footer and alternative-button texts are set as factory features before
		// createPaymentDialog runs, so the dialog it builds picks them up.
		dialogFactory
				.setFeature("DialogFactory.FEATURE_FOOTER_TEXT", service.getFooter());
		dialogFactory.setFeature("DialogFactory.FEATURE_ALT_BUTTON_TEXT",
				service.getAlternativeFlow());
		Drawable icon = null;
		// -1 marks that no custom icon was passed, in which case the bundled "cart" drawable is
		// used.
		int resId = getIntent().getIntExtra(EXTRA_ICON_RESOURCE_ID, -1);
		if (resId != -1) {
			icon = getResources().getDrawable(resId);
			Analytics.addParam("custom icon", true);
		} else {
			icon = ResourceLoader.getDrawable(this, "cart");
			Analytics.addParam("custom icon", false);
		}
		Dialog dialog = dialogFactory
				.createPaymentDialog(displayString, icon, cartClickListener);
		dialog.setOnCancelListener(new CartCancelListener(this));
		return dialog;
	}

	private Dialog createTermsDialog() {
		TermsClickListener clickListener = new TermsClickListener(this);
		// The positive button reads "back" in payment mode 4 and "accept_and_buy" otherwise.
		String pos = ResourceLoader.getString(this, service != null
				&& service.getPaymentMode() == 4 ? "back"
				: "accept_and_buy");
		String neut = ResourceLoader.getString(this, "terms_and_conditions");
		String ntr = null;
		String[] buttons = new String[] { pos, neut, ntr };

		String text = service.getLocalInfo();
		String lang = getResources().getConfiguration().locale.getLanguage();

		// English info replaces the local text when the local text is null or the device language
		// is "en", but only if English info exists.
		if (service.getEnglishInfo() != null && (text == null || "en".equals(lang)))
			text = service.getEnglishInfo();

		Dialog dialog = dialogFactory.createWebViewDialog(
				text, buttons, clickListener);
		dialog.setOnCancelListener(new TermsCancelListener(this));

		return dialog;
	}

	Dialog createAcceptDialog(int previousDialog) {
		// previousDialog is handed to the cancel listener. A value of -1 builds the dialog with no
		// buttons at all.
		AcceptClickListener clickListener = new AcceptClickListener(this);
		String pos = ResourceLoader.getString(this, service != null
				&& service.getPaymentMode() == 4 ? "ok"
				: "accept_and_buy");
		String neut = null;
		// The back button is added only when the dialog factory reports a compact layout.
		String nter = dialogFactory.isCompact() ? ResourceLoader.getString(this, "back") : null;
		String[] buttons = new String[] { pos, neut, nter };

		if (previousDialog == -1) {
			buttons = new String[] { null, null, null };
		}

		String text = service.getLocalLegal();
		String lang = getResources().getConfiguration().locale.getLanguage();

		// Same language rule as the terms dialog, applied to the legal texts.
		if (service.getEnglishLegal() != null && (text == null || "en".equals(lang)))
			text = service.getEnglishLegal();

		Dialog dialog = dialogFactory.createWebViewDialog(
				text, buttons, clickListener);
		dialog.setOnCancelListener(new AcceptCancelListener(this, previousDialog));

		return dialog;
	}

	private Dialog createCardStateDialog() {

		CardState[] states = CardState.getAll();
		String currentState = null;
		if (actionDialogBuilder != null) {
			currentState = actionDialogBuilder.getParam("__state__");
		}
		// The list holds one more entry than there are card states: entry 0 is the "not available"
		// item, and states fill entries 1..N.
		String[] names = new String[states.length + 1];
		String[] descriptions = new String[states.length + 1];

		names[0] = ResourceLoader.getString(this, "cc_card_state_na");
		int checked = -1;
		int charge = 0;
		// checked is set to the first state whose code equals the current "__state__" value,
		// ignoring case. For example, states [A, B] with a current value of "b" give 2.
		for (CardState state : states) {
			names[++charge] = state.getName();
			if (checked == -1 && currentState != null
					&& currentState.equalsIgnoreCase(state.code)) {
				checked = charge;
			}
		}

		// An empty state value selects entry 0; a null value leaves -1, so no item is checked.
		if (checked == -1 && currentState != null && currentState.equals("")) {
			checked = 0;
		}

		CheckedListAdapter cardListAdapter = new CheckedListAdapter(this, names,
				descriptions);

		AlertDialog dialog = new AlertDialog.Builder(this)
				.setSingleChoiceItems(cardListAdapter, checked,
						new CardClickListener(this))
				.setOnCancelListener(new CardCancelListener(this)).create();
		// requestFeature must run before the dialog's content is created, which is why it is
		// called right after create().
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	private Dialog createProductDialog() {
		// Each row shows a price's formatted message, with its opt-in message underneath.
		int count = service.getPriceCount();
		String[] names = new String[count];
		String[] descriptions = new String[count];
		for (int i = 0; i < count; i++) {
			PaymentInfo tmp = service.getPrice(i);
			names[i] = tmp.getFormattedMessage();
			descriptions[i] = tmp.getOptinMessage();
		}

		// The default selection is the second-to-last price, floored at 0: 3 prices select index 1
		// and a single price selects 0. This matches the creditPriceIndex rule in onBundleFetched.
		int checked = Math.max(0, service.getPriceCount() - 2);
		CheckedListAdapter productListAdapter = new CheckedListAdapter(this, names,
				descriptions);

		AlertDialog dialog = new AlertDialog.Builder(this)
				.setSingleChoiceItems(productListAdapter, checked,
						new ProductClickListener(this))
				.setOnCancelListener(new ProductCancelListener(this)).create();
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onFetchFailed(IOException exception) {
		NoOpLogger.logDebug("MpActivity.onServiceFetchFailure");
		fetching = false;
		// Stays -1 for a plain IOException; only a NetworkException supplies its own code.
		int errorCode = -1;
		String errorMessage;
		Map params = new HashMap();
		if (exception instanceof NetworkException) {
			NetworkException ne = (NetworkException) exception;
			errorCode = ne.getErrorCode();
			params.put("Reason", ne.getMessage());
			// Each code picks a user message and usually an analytics event. Codes 1, 2 and 21
			// show the exception's message, -9 shows its reason, and unknown codes get the generic
			// text.
			switch (errorCode) {
			case -74:
				errorMessage = ResourceLoader.getString(this, "fetching_fail_no_data");
				break;
			case -72:
				Analytics.logEvent("Fetching failed (airplane mode)", params);
				errorMessage = ResourceLoader.getString(this, "fetching_fail_airplane_mode_enabled");
				break;
			case -9:
				Analytics.logEvent("Fetching failed (disabled country)", params);
				errorMessage = ne.getReason();
				break;
			case -2:
				params.put("Reason", ne.getReason());
				Analytics.logEvent("Fetching failed (no data)", params);
				errorMessage = ResourceLoader.getString(this, "fetching_fail_no_data");
				break;
			case 1:
				errorMessage = ne.getMessage();
				break;
			case 2:
				errorMessage = ne.getMessage();
				break;
			case 5:
			case 6:
			case 31:
			case 51:
				Analytics.logEvent("Fetching failed (unsupported country)",
						params);
				errorMessage = ResourceLoader.getString(this, "fetching_fail_unsupported_country");
				break;
			case 7:
			case 72:
				Analytics.logEvent("Fetching failed (unsupported network)",
						params);
				errorMessage = ResourceLoader.getString(this, "fetching_fail_unsupported_network");
				break;
			case 21:
				Analytics.logEvent("Fetching failed (forced widget fallback)", params);
				errorMessage = ne.getMessage();
				break;
			default:
				params.put("Reason", ne.getReason());
				Analytics.logEvent("Fetching failed (generic)", params);
				errorMessage = ResourceLoader.getString(this, "fetching_fail_generic");
				break;
			}
			DebugLog.logDebug("Service fetch failed: " + ne.getReason(), ne);
		} else {
			params.put("Reason", "IO error: " + exception.getMessage());
			Analytics.logEvent("Fetching failed (generic)", params);
			errorMessage = ResourceLoader.getString(this, "fetching_fail_generic");
			DebugLog.logError("Service fetch failed", exception);
		}
		NoOpLogger.logDebug("onServiceFetchFailure wutlar: " + params.toString());

		// The widget fallback runs only when the network is connected, Widget.debugMode is on and
		// the PhoneUtils device check returns false. In every other case the failure is shown in a
		// toast and the activity finishes.
		if (PhoneUtils.isNetworkConnected(this) && Widget.debugMode
				&& !PhoneUtils.isNook()) {
			// The fallback replaces service with a widget payment request, and showWidgetPayment
			// needs that service to be non-null.
			service = Widget.createPaymentRequest(serviceId, appSecret);
			fetchingErrorCode = errorCode;
			showWidgetPayment();
		} else {
			removeDialog(0);
			Toast.makeText(this, errorMessage,
					Toast.LENGTH_SHORT).show();
			params.put("Error message", "no widget fallback + "
					+ errorMessage);
			Analytics.logEvent("Fetching failed", params);
			finishWithFailure();
		}
	}

	@Override
	public void onBundleFetched(MessageSource value) {
		NoOpLogger.logDebug("MpActivity.onServiceFetched");
		service = value;
		fetching = false;
		fetchingErrorCode = 0;
		removeDialog(0);

		// Payment mode 3 skips multiplier, price selection and service start, and goes straight to
		// the widget flow.
		if (value.getPaymentMode() == 3) {
			showWidgetPayment();
			return;
		}

		// The multiplier is applied to every price whenever it is not exactly 1.0, the intent
		// extra's default.
		if (creditsMultiplier != 1) {
			DebugLog.logDebug(String.format("Set credits multiplier to %.2f",
					creditsMultiplier));
			for (int i = 0; i < value.getPriceCount(); i++) {
				value.getPrice(i).setMultiplier(creditsMultiplier);
			}
		}
		// The fetched service is passed to MpService as a bundle through startService, alongside
		// the existing binding.
		startService(new Intent(this, MpService.class).putExtra(
				"com.fortumo.android.extra.SERVICE", value.toBundle()));
		if (value.isVirtualCreditSales()) {
			creditPriceIndex = Math.max(0, value.getPriceCount() - 2);
		}
		// A non-consumable product (type 1) cannot be combined with virtual credit sales, so the
		// flow reports a processed payment whose message may be null.
		if (value.isVirtualCreditSales() && productType == 1) {
			DebugLog.logError("Could not make payment since non-consumable payments are not supported for services with virtual credit sales");
			onPaymentProcessed(message);
		} else {
			if (value.getPriceCount() > 0) {
				// In mode 4 the processing dialog shows, the message is built, and
				// ServiceFetchRunnable runs after 500 ms. When isSkipPaymentDialog is true,
				// PaymentRunnable runs after the same delay. Otherwise the cart dialog (id 2)
				// opens with button order reversed according to isClosed.
				if (value.getPaymentMode() == 4) {
					showDialog(3);
					createPaymentMessage();
					handler.postDelayed(new ServiceFetchRunnable(this), 500);
				} else if (value.isSkipPaymentDialog()) {
					showDialog(3);
					handler.postDelayed(new PaymentRunnable(this), 500);
				} else {
					DebugLog.logDebug("Show payment dialog");
					dialogFactory.setFeature("DialogFactory.FEATURE_REVERSE_BUTTON_ORDER",
							String.valueOf(value.isClosed()));
					removeDialog(0);
					showDialog(2);
					Analytics.logEvent("Payment dialog displayed",
							getAnalyticsParams());
				}
			} else {
				// With zero prices only a warning is logged. The loading dialog is already gone
				// and nothing else is shown.
				NoOpLogger.logWarning("Price count is " + value.getPriceCount());
			}
		}
	}

	@Override
	public void finish() {
		// The finish flag is written before super.finish, so the caller can find it in preferences
		// once the UI closes.
		if (uiFinishKey != null) {
			SharedPreferences.Editor edit = getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE).edit();
			edit.putBoolean(uiFinishKey, true);
			PrefsUtils.save(edit);
		}
		super.finish();
	}

	private void showWidgetPayment() {
		// A placeholder price (zero amount, EUR, "unknown" keyword and shortcode) is added to the
		// service so MessageBuilder has price info for the widget message.
		PaymentInfo info = new PaymentInfo();
		info.setPricecode("0");
		info.setRawCreditAmount("0");
		info.setPriceCurrency("EUR");
		info.setPriceAmount("0.00");
		info.setEnabled(true);
		info.setKeyword("unknown");
		info.setShortcode("unknown");
		service.addPrice(info);

		MessageBuilder builder = new MessageBuilder(service);
		builder.withUserId(PhoneUtils.getSubscriberId(this));
		builder.withProduct(productName, productType);
		builder.withInfo(info);
		message = builder.build();

		// The message is saved to the database before the widget dialog opens, and the helper is
		// closed right afterwards.
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(this.getApplicationContext());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		message.save(db);
		dbHelper.close();

		showDialog(13);
	}

	@Override
	public void onPaymentProcessed(PaymentMessage msg) {
		NoOpLogger.logDebug("activity.onPaymentProcessed(message)");
		// The processing dialog is removed right away. The remaining handling goes through
		// runOnUiThread, which runs immediately when already on the UI thread and is posted
		// otherwise.
		removeDialog(3);
		if (msg != null)
			Analytics.addParam("message status",
					Integer.toString(msg.getBillingStatus()));
		runOnUiThread(new PaymentProcessedRunnable(this, msg));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys mirror the ones read back in onCreate. The service and price index are stored
		// only when a service exists.
		outState.putBoolean("com.fortumo.android.key.FETCHING", fetching);
		outState.putInt("com.fortumo.android.key.FETCHING_ERROR_CODE", fetchingErrorCode);
		outState.putString(EXTRA_SERVICE_ID, serviceId);
		outState.putString(EXTRA_IN_APP_SECRET, appSecret);
		outState.putString(EXTRA_DISPLAY_STRING, displayString);
		if (service != null) {
			outState.putBundle("com.fortumo.android.bundle.SERVICE", service.toBundle());
			outState.putInt("com.fortumo.android.key.CREDIT_PRICE_INDEX", creditPriceIndex);
		}
		if (actionDialogBuilder != null) {
			Bundle b = actionDialogBuilder.getArguments();
			outState.putBundle("com.fortumo.android.bundle.ACTION_DIALOG_BUILDER", b);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		NoOpLogger.logDebug("configuration changed");
	}

	public void finishPurchased() {
		removeDialog(13);
		Intent data = new Intent();
		// Billing status 4 is returned with RESULT_OK. The broadcast is skipped when resultSent is
		// already set.
		data.putExtra(RESULT_BILLINGSTATUS, 4);
		data.putExtra(RESULT_PRODUCT_NAME, productName);
		data.putExtra(RESULT_SERVICE_ID, serviceId);
		setResult(RESULT_OK, data);
		if (!resultSent) {
			PaymentMessage.broadcastStatusFor(this, 4, serviceId, productName);
			resultSent = true;
		}
		finish();
	}

	public void cancelPayment() {
		removeDialog(13);
		Intent data = new Intent();
		// Billing status 0 is returned with RESULT_CANCELED, and the broadcast is guarded by
		// resultSent.
		data.putExtra(RESULT_BILLINGSTATUS, 0);
		data.putExtra(RESULT_PRODUCT_NAME, productName);
		data.putExtra(RESULT_SERVICE_ID, serviceId);
		setResult(RESULT_CANCELED, data);
		NoOpLogger.logDebug("activity.cancel()");
		if (!resultSent) {
			PaymentMessage.broadcastStatusFor(this, 0, serviceId, productName);
			resultSent = true;
		}
		finish();
	}

	public void finishWithFailure() {
		removeDialog(13);
		// Returns RESULT_OK with status 0 and no service id, and broadcasts without checking
		// resultSent.
		setResult(
				RESULT_OK,
				new Intent().putExtra(RESULT_PRODUCT_NAME, productName).putExtra(
						RESULT_BILLINGSTATUS, 0));
		PaymentMessage.broadcastStatusFor(this, 0, serviceId, productName);
		finish();
	}

	final void startPayment() {
		// Needs both a built message and a bound service; otherwise it cancels. Without a finish
		// key, resultSent is set first, so a later cancelPayment sends no second broadcast.
		if (message != null && payService != null) {
			if (uiFinishKey == null) 
				resultSent = true;
			payService.abortPayment(message);
		} else {
			cancelPayment();
		}
	}

	final void tearDown() {
		NoOpLogger.logDebug("MpActivity.tearDown()");
		removeDialog(0);
		if (serviceFetcher != null) {
			serviceFetcher.setListener(null);
			serviceFetcher = null;
		}
		// The bound service is detached and stopped only when its listener is this activity,
		// judged by equal hash codes.
		if (payService != null && payService.getListener() != null
				&& payService.getListener().hashCode() == hashCode()) {
			payService.setListener((PaymentProcessor.ResultCallback) null);
			payService.stopSelf();
			payService = null;
		}
	}

	@Override
	public void onActionResult(HttpAction action, PaymentMessage message, int requestId) {
		// Results for any other requestId are ignored, including those tagged with a previous
		// instance's id.
		if (this.requestId == requestId) {
			removeDialog(0);
			// Branches are checked in order: a next action, a response id, response text, then a
			// non-null message. In every branch except response text the builder's params are
			// reset and the action dialog is removed first.
			if (action.getNextAction() != null) {
				if (actionDialogBuilder != null)
					actionDialogBuilder.onParamChanged(null);
				removeDialog(1);
				payService.setAction(action.getNextAction());
			} else if (action.getResponseId() != null) {
				if (actionDialogBuilder != null)
					actionDialogBuilder.onParamChanged(null);
				removeDialog(1);
				// The message parameter shadows the field, so this.message is used for the billing
				// status check. At status 2 the success value is stored under "__success__" and
				// the action dialog is shown again.
				if (this.message.getBillingStatus() == 2) {
					if (actionDialogBuilder != null) {
						actionDialogBuilder.getParams().put("__success__",
								action.getResponseId());
						showDialog(1);
					}
				} else {
					Toast.makeText(this, action.getResponseId(),
							Toast.LENGTH_LONG).show();
					finish();
				}

			} else if (action.getResponseText() != null) {
				if (actionDialogBuilder != null)
					actionDialogBuilder.onParamRemoved(action.getResponseText());
				Toast.makeText(this, action.getResponseText(), Toast.LENGTH_LONG)
						.show();
			} else if (message != null) {
				if (actionDialogBuilder != null)
					actionDialogBuilder.onParamChanged(null);
				finish();
			} else {
				// No action data and no message at all is reported to the builder as a "network"
				// problem.
				if (actionDialogBuilder != null)
					actionDialogBuilder.onParamRemoved("network");
			}
		}
	}

	@Override
	public void onNetworkError(NetworkException exception) {
		String errorStringKey = "cc_unknown_error";
		// Codes -73 and -2 map to the connection-error text, -72 to the airplane-mode text, and
		// every other code to the unknown-error text.
		switch (exception.getErrorCode()) {
		case -73:
		case -2:
			errorStringKey = "cc_connection_error";
			break;
		case -72:
			errorStringKey = "fetching_fail_airplane_mode_enabled";
			break;
		default:
			break;
		}
		Toast.makeText(this, ResourceLoader.getString(this, errorStringKey), Toast.LENGTH_LONG)
				.show();
	}

	@Override
	public void onActionDialogReady(DialogBuilderBase builder) {
		this.actionDialogBuilder = builder;
		// A custom icon id passed in the intent is forwarded to the new builder.
		int resId = getIntent().getIntExtra(EXTRA_ICON_RESOURCE_ID, -1);
		if (resId != -1)
			this.actionDialogBuilder.onStateChanged(resId);
		if (service.getPaymentMode() == 4)
			removeDialog(3);
		// Removing the dialog before showing it forces onCreateDialog to rebuild it from the new
		// builder instead of reusing the cached dialog.
		removeDialog(1);
		showDialog(1);
	}

	final Map getAnalyticsParams() {
		// A new map is returned on each call, so callers can add their own entries without
		// touching shared state.
		Map map = new HashMap();
		map.put("service id", serviceId);
		return map;
	}

	private void createPaymentMessage() {
		// Builds the message only while the service is bound; otherwise message keeps its previous
		// value.
		if (payService != null) {
			MessageBuilder builder = new MessageBuilder(service);
			builder.withInfoAt(creditPriceIndex);
			builder.withUserId(PhoneUtils.getSubscriberId(this));
			builder.withProduct(productName, productType);
			// When no display string was supplied, it defaults to the product of the selected
			// price.
			if (displayString == null) {
				displayString = service.getPrice(creditPriceIndex)
						.getProduct();
			}
			// In payment mode 4, the caller's price overrides the service price whenever either
			// the amount or the currency was given.
			if (service.getPaymentMode() == 4
					&& (priceAmount != null || priceCurrency != null)) {
				builder.withPrice(priceAmount, priceCurrency);
			}
			message = builder.build();
		}
	}

	final void reportPaymentAccepted() {
		if (payService != null && message != null) {
			// Resetting requestId to 0 means later action results must carry 0 to pass the check
			// in onActionResult.
			requestId = 0;
			payService.processPayment(message);
			Analytics.addParam("currency", message.getPriceCurrency());
			Analytics.addParam("user id", message.getUserId());
			Analytics.addParam("virtual credits", service.isVirtualCreditSales());
			CarrierInfo operator = PhoneUtils.getOperatorCode(this);
			Map params = getAnalyticsParams();
			params.put("Double opt-in", Boolean.toString(message.getOptinStatus() != 0));
			params.put("mcc", operator.getMcc());
			params.put("mnc", operator.getMnc());

			// The "Payment accepted" event is not logged in payment mode 4.
			if (service.getPaymentMode() != 4) {
				Analytics.logEvent("Payment accepted", params);
			}
		}
	}

	final void preparePayment() {
		// The order matters: reportPaymentAccepted does nothing when message is null, so the
		// message has to be built first.
		createPaymentMessage();
		reportPaymentAccepted();
	}

}
