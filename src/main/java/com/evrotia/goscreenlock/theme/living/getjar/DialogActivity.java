/*
 * Decides whether the theme is already paid for and, if it is not, leads the user through one of
 * several payment routes. `onCreate` loads the config, starts loading an interstitial ad, and
 * builds `RewardsController` and `RewardsReceiver` around one shared `DialogHandler`. It then
 * either finishes at once when the theme is already paid, or starts `GetJarInitTask` on a
 * background thread. Later steps (`ensureUserAuth`, `checkForLicenses`, `launchRewardsPage2`, the
 * payment list dialog with id 1) are reached through callback objects that hold this activity.
 * These steps share the `price`, `priceToUse`, `signingIn` and `startTime` fields. The success
 * paths shown here call `rewardsController.onSuccess()` and then `finish()`.
 */
package com.evrotia.goscreenlock.theme.living.getjar;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.getjar.sdk.GetJarContext;
import com.getjar.sdk.GetJarPage;
import com.getjar.sdk.LicensableProduct;
import com.getjar.sdk.License;
import com.getjar.sdk.Licensing;
import com.getjar.sdk.Localization;
import com.getjar.sdk.Pricing;
import com.getjar.sdk.Product;
import com.getjar.sdk.RecommendedPrices;
import com.getjar.sdk.UserAuth;
import com.getjar.sdk.listener.EnsureUserAuthListener;
import com.getjar.sdk.utilities.StringUtility;
import com.google.ads.AdRequest;
import com.evrotia.goscreenlock.theme.living.getjar.billing.BillingCallback;
import com.evrotia.goscreenlock.theme.living.getjar.billing.BillingHelper;
import com.evrotia.goscreenlock.theme.living.getjar.billing.PurchaseCallback;
import com.evrotia.goscreenlock.theme.living.getjar.util.Logger;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;

import mp.MpActivity;
import mp.MpUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class DialogActivity extends Activity implements com.google.ads.AdListener
{
		ProgressDialog progressDialog;
		com.google.ads.InterstitialAd adView;
		BillingHelper billingHelper;
		UserAuth userAuth;
		PrefStore prefStore;
	GetJarContext getJarContext = null;
	GetJarPage getJarPage = null;
	SharedPreferences sharedPrefs = null;
	RewardsReceiver rewardsReceiver = null;
	private HashMap priceMap = null;
	/**
	 * Filled lazily by `resolvePrice` from `PriceLookup.loadPrices`. It is keyed by country and
	 * has an "others" entry used as the fallback.
	 */
	private HashMap priceLookupMap = null;
	/**
	 * Stays -1 until `resolvePrice` or `startPurchaseFlow` assigns it. While it is -1,
	 * `startPurchaseFlow` passes -1 to `rewardsController.request`.
	 */
	int price = -1;

	private String androidId = null;

	String aibKey = null;
	int priceToUse = 0;
	
	protected ArrayList purchases = new ArrayList();
	protected Pricing pricing = null;
	protected RecommendedPrices recommendedPrices = null;
	private PaymentListDialog dialog = null;
	private Handler handler = null;
	Context context = null;
	private String accountName = "";
	boolean fromGolocker = false;
	boolean fromDetail = false;
	private ProgressBar progressBar = null;
	private boolean devMode = false;
	boolean adsEnabled=false;
	private boolean isPaid = false;
	RewardsController rewardsController = null;

	/**
	 * Static, so the product built by the latest `getLicensableProduct` call outlives this
	 * instance. Each call replaces it.
	 */
	private static LicensableProduct licensableProduct = null;
	private static Localization localization = null;

	PurchaseCallback purchaseCallback = new BillingConfigListener(this);
	BillingCallback billingCallback = new BillingPurchaseListener(this);

	/**
	 * When set, it is keyed by package name with `ProductPrice` values, and `resolvePrice` prefers
	 * it over the country lookup.
	 */
	private HashMap sdPrices = null;
	/**
	 * 以毫秒为单位的
	 */
	long startTime = 0;
	/**
	 * 以毫秒为单位的
	 */
	long lastTime = 0;
	EnsureUserAuthListener userAuthListener = new AuthCompleteListener(this);
	/**
	 * While true, `ensureUserAuth` and `launchRewardsPage2` do nothing. `setSigningIn` also hides
	 * the progress dialog.
	 */
	boolean signingIn = false;
	
	boolean adReceived=false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		
		// The spinning bar stays visible until the payment dialog (id 1) is built, which hides it.
		setContentView(R.layout.progress_layout);
			progressBar = findViewById(R.id.progressBar);
			progressBar.setVisibility(View.VISIBLE);
			// `devMode` is later passed to `PriceLookup.loadPrices`.
			if (PackageUtil.isDevPackage(getApplicationContext().getPackageName())) {
				devMode = true;
			}
			

			
			context = this;
			
			AdRequest adRequest = new AdRequest();
		    adView = new com.google.ads.InterstitialAd(this, "YOUR_ADMOB_UNIT_ID");
		    adView.setAdListener(this);
		    adView.loadAd(adRequest);
		    
	        // Resets these SDK components to the enabled state declared in the manifest, without
	        // killing the app.
	        PackageManager pm = context.getPackageManager();
	        String[] classNames = {"com.getjar.sdk.data.metadata.PackageMonitor", "com.getjar.sdk.rewards.GetJarService" };
	        for(String className : classNames){
	            pm.setComponentEnabledSetting(new ComponentName(context.getPackageName(), className), 
	                    PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
	        }
		    
		    // These loads must run before `AppConfig.isDiscount` and `AppConfig.logEnabled` are
		    // read just below.
		    ConfigXmlLoader.loadConfig(this);
		    ConfigXmlLoader.loadProperties(this);
		    ConfigXmlLoader.loadCountryPayType(this);
		    
		    adsEnabled = AppConfig.isDiscount;
		    if(AppConfig.logEnabled)
		    {
		    	//调试模式，开启日志
		    	Logger.enabled = true;
		    	// `captureLogcat` blocks while reading logcat, so it runs on its own thread.
		    	new Thread(new LogcatCaptureTask(this)).start();
		    }
			handler = new DialogHandler(this);

			AccountManager accountManager = AccountManager.get(this);
			Account[] accounts = accountManager.getAccountsByType("com.google");
			if (accounts != null && accounts.length > 0) {
				// Takes the first Google account's name; with no accounts, `accountName` stays "".
				accountName = accounts[0].name;
			}
			Context mContext = this.getApplicationContext();
			androidId = mContext != null ? Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID) : null;

			prefStore = new PrefStore(this.getApplicationContext());

			String themeShortName = this.getIntent().getStringExtra("uid");
			rewardsController = new RewardsController(this.getApplicationContext(),handler,androidId,accountName,themeShortName,adsEnabled);
			rewardsReceiver = new RewardsReceiver(handler, this, rewardsController,prefStore);
			// The stored paid flag is checked before the "is_paid" extra. The return skips
			// everything else in `onCreate`.
			if (prefStore.isThemePaid(androidId)) {
				rewardsController.setPurchased(true);
				rewardsController.onSuccess();
				this.finish();
				return;
			}

			isPaid = this.getIntent().getBooleanExtra("is_paid", false);
			// There is no return here, but nothing follows the if/else, so `finish()` is the last
			// step. `fromGolocker` and `fromDetail` are only read on the unpaid path.
			if (isPaid){
				progressBar.setVisibility(View.GONE);
				rewardsController.onSuccess();
				this.finish();
					
			}else{
				new Thread(new GetJarInitTask(this)).start();
				fromGolocker = this.getIntent().getBooleanExtra("is_from_golocker", false);
				fromDetail = this.getIntent().getBooleanExtra("is_from_detail", false);
			}
	}
	
	/**
	 * Runs logcat and copies each line into a file named "<millis>_locker_log.txt" under
	 * `RewardsController.getFilePath`. Copying stops at a line containing "END_LOG_TAG" (which
	 * `onDestroy` logs) or at the end of the stream. Without an SD card nothing is written. In
	 * both cases the `finally` block destroys the logcat process.
	 */
	protected final void captureLogcat() {
		Process p = null;
		FileWriter fileWriter = null;
		try
		{
			 p = Runtime.getRuntime().exec("logcat");
		      BufferedReader reader;
			reader = new BufferedReader(new InputStreamReader(
			p.getInputStream()));
		      if (FileUtil.hasSdCard())
		      {
		        long l = System.currentTimeMillis();
		        String path = l + "_locker_log.txt";
		        path = RewardsController.getFilePath(path);
		        File file = new File(path);
		        if (!file.exists())
		          file.createNewFile();
		      
		        fileWriter = new FileWriter(file);
		        
		        String str = null;
		        
		        while ((str = reader.readLine()) != null)
		          {
		            fileWriter.write(str + "\n");
		            // Flushing each line keeps what was captured so far on disk even if the
		            // process dies mid-read.
		            fileWriter.flush();
		            if (str.contains("END_LOG_TAG"))
		              break;
		          }
		        reader.close();
		        fileWriter.close();
		        return;
		      }
		   }catch (Exception e)
			{
			    e.printStackTrace();
			  } finally {
			    if (p != null) p.destroy();
			    try {
			      if (fileWriter != null) fileWriter.close();
			    } catch (IOException e) {
			      e.printStackTrace();
			    }
			  }
	}

	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * If the pref says not purchased and the controller is not verified, it either reopens the
	 * saved rewards product at its saved price or asks the controller to request one for the "id"
	 * extra. Otherwise it marks the theme purchased and finishes.
	 */
	final void startPurchaseFlow() {
		sharedPrefs = getSharedPreferences(getPackageName(), 1);
		if (!sharedPrefs.getBoolean("purchased", false) && !rewardsController.isVerified(getApplicationContext())) {
			String savedProductId = prefStore.getRewardsProdId();
			if (savedProductId != null && !savedProductId.equals("")) {
				price = prefStore.getRewardsPrice();
				// The saved product and price come from `launchRewardsPage2`. `setLoaded(false)`
				// is called before `showPage`, the same order used there.
				getJarPage.setProduct(getLicensableProduct(price));
				prefStore.setLoaded(false);
				getJarPage.showPage();
			} else {
				rewardsController.request(getIntent().getStringExtra("id"), price);
			}
		} else {
			rewardsController.setPurchased(true);
			rewardsController.onSuccess();
			finish();
		}
	}

	protected void onPause()
	{
		super.onPause();

	}

	protected void onDestroy()
	{
		super.onDestroy();
		// This is the marker `captureLogcat` waits for, so it ends the capture loop when logging
		// is on.
		Logger.info("TEST","END_LOG_TAG");
		
		// The billing helper is disposed and nulled so a later `onActivityResult` no longer routes
		// to it.
		if (this.billingHelper != null)
		{
			this.billingHelper.dispose();
			this.billingHelper = null;
		}
		
		if (adView!=null){
			adView.stopLoading();
			adView = null;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	protected Dialog onCreateDialog(int id)
	{
		Dialog result = null;
        switch(id) {
        case 1:
            dialog = new PaymentListDialog(this,this);
            dialog.setContentView(R.layout.dialog_layout);
            LinearLayout layout = dialog.findViewById(R.id.dialog_content);  
            if(rewardsReceiver != null){
            	String clientsName = AppConfig.payTypes;
            	// `AppConfig.payTypes` is a list of integers separated by "#". For example,
            	// "4#1#6" gives [4, 1, 6]. An entry that fails to parse stays 0 and is skipped
            	// below.
            	String[] clientsList = clientsName.split("#");
            	int[] clients = new int[clientsList.length];
            	for(int i = 0; i < clientsList.length; i++){
            		try {
						clients[i] = Integer.parseInt(clientsList[i]);
					} catch (Exception e) {
						e.printStackTrace();
					}
            	}
            	for (int i = 0; i < clients.length; i++) {
					if (clients[i] == 0 || buildPaymentItem(clients[i]) == null) {
						continue;
					}
					layout.addView(buildPaymentItem(clients[i]));
					// A divider follows each added item unless the item came from the last entry
					// of the list.
					if(i < clients.length - 1){
						ImageView iv = new ImageView(this);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
						iv.setLayoutParams(lp);
						iv.setBackgroundResource(R.drawable.dialog_line);
						layout.addView(iv);
					}
				}
      
            }
            progressBar.setVisibility(View.GONE);   
            result = dialog;
            break;
        default:
            result = null;
        }
        return result;
	}

	/**
	 * Builds one clickable row: an icon, a title that takes the spare width, and, for type 6 only,
	 * a "new" tag. Types 4, 1, 2, 3 and 6 pick their icon and text. Any other type gives a row
	 * with no icon image or text, which still gets a `ButtonClickListener` for that type.
	 */
	private View buildPaymentItem(int paymentType) {
		
		LinearLayout item = new LinearLayout(this);
		item.setOrientation(LinearLayout.HORIZONTAL);
		item.setGravity(Gravity.CENTER_VERTICAL);
		item.setClickable(true);
		
		ImageView icon = new ImageView(this);
		TextView title = new TextView(this);
		ImageView newTag = new ImageView(this);
		
		int width = (int)getResources().getDimension(R.dimen.dialog_pic_width);
		int height = (int)getResources().getDimension(R.dimen.dialog_pic_height);
		int left = (int)getResources().getDimension(R.dimen.dialog_pic_margin_left);
		int tHeight = (int)getResources().getDimension(R.dimen.dialog_item_text_height);
		int tleft = (int)getResources().getDimension(R.dimen.dialog_item_text_margin_left);
		int size = (int)getResources().getDimension(R.dimen.dialog_item_text_size);
		
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(width,height);
		iconParams.setMargins(left, 0, 0, 0);
		icon.setLayoutParams(iconParams);
		item.addView(icon);
		
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, tHeight, 1);
		titleParams.setMargins(tleft, 0, 0, 0);
		title.setLayoutParams(titleParams);
		title.setTextSize(size);
		title.setTextColor(Color.parseColor("#6e6e6e"));
		title.setGravity(Gravity.CENTER_VERTICAL);
		item.addView(title);
		
		LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(
			(int)getResources().getDimension(R.dimen.dialog_item_new_width),
			(int)getResources().getDimension(R.dimen.dialog_item_new_height));
		tagParams.gravity = Gravity.TOP;
		newTag.setLayoutParams(tagParams);
		
		switch (paymentType) {
		case 4:
			icon.setBackgroundResource(R.drawable.getjar_icon);
			title.setText(R.string.payment_list_item1);
			break;
		case 1:
			icon.setBackgroundResource(R.drawable.appbilling_icon);
			title.setText(R.string.payment_list_item2);
			break;
		case 2:
			icon.setBackgroundResource(R.drawable.sponsorpay);
			title.setText(R.string.payment_list_item3);
			break;
		case 3:
			icon.setBackgroundResource(R.drawable.tap);
			title.setText(R.string.payment_list_item4);
			break;
		case 6:
			icon.setBackgroundResource(R.drawable.fortumo_icon);
			title.setText(R.string.payment_list_item6);
			newTag.setBackgroundResource(R.drawable.new_tag);
			item.addView(newTag);
			break;
		default:
			break;
		}
		item.setOnClickListener(new ButtonClickListener(this, paymentType));
		
		return item;
	}

	final void startPaymentThread() {
		new Thread(new PaymentTask(this)).start();
	}

	final void startSponsorPay() {
		// Request code 255 is not special-cased in `onActivityResult`; that result goes to the
		// billing helper when one exists.
		startActivityForResult(SponsorPayPublisher.getIntentForOfferWallActivity(getApplicationContext(), rewardsController.appId, AppConfig.sponsorPayAppId), 255);
	}

	final void startTapjoy() {
		com.tapjoy.sdk.android.publisher.Logger.enableLogging();
		com.tapjoy.sdk.android.publisher.TapjoyConnect.requestTapjoyConnect(getApplicationContext(), AppConfig.tapjoyAppId, AppConfig.tapjoyToken);
		com.tapjoy.sdk.android.publisher.TapjoyConnect.getTapjoyConnectInstance();
		com.tapjoy.sdk.android.publisher.TapjoyConnect.showOffers();
	}

	/** Pays by phone bill through the payment library; its result comes back to onActivityResult. */
	final void startFortumo() {
		MpUtils.enablePaymentBroadcast(this, getPackageName() + ".PAYMENT_BROADCAST_PERMISSION");
		Intent intent = new Intent(this, MpActivity.class);
		intent.putExtra(MpActivity.EXTRA_SERVICE_ID, AppConfig.fortumoServiceId);
		intent.putExtra(MpActivity.EXTRA_IN_APP_SECRET, AppConfig.fortumoSecret);
		intent.putExtra(MpActivity.EXTRA_PRODUCT_NAME, getProductId());
		intent.putExtra(MpActivity.EXTRA_DISPLAY_STRING, getString(R.string.app_name));
		intent.putExtra(MpActivity.EXTRA_PRICE_AMOUNT, String.valueOf(AppConfig.fortumoPrice));
		intent.putExtra(MpActivity.EXTRA_ICON_RESOURCE_ID, R.drawable.icon);
		startActivityForResult(intent, 6);
	}

	final void setupInAppBilling() {
		String billingKey = AppConfig.securityKey;
		String packageName = getPackageName();
		String key = PackageUtil.getAibKey(packageName);
		// without a configured key the package name is used
		aibKey = key == null ? packageName.replaceAll("\\.", "_").toLowerCase() : key;
		Log.i("TEST", billingKey);
		Log.i("TEST", "mAibKey = " + aibKey);
		Log.i("TEST", "Creating IAB helper.");
		// The helper is built with `AppConfig.securityKey`. The setup result arrives at
		// `BillingSetupListener`.
		billingHelper = new BillingHelper(this, billingKey);
		billingHelper.enableDebugLogging();
		Log.i("TEST", "Starting setup.");
		billingHelper.startSetup(new BillingSetupListener(this));
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.i("TEST", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Only a result for request 6 with a billing status of 2 counts as a phone-bill purchase.
		// Any other result of request 6 falls through to the billing helper.
		if (requestCode == 6 && data != null && data.getIntExtra(MpActivity.RESULT_BILLINGSTATUS, 0) == 2) {
			handlePurchased();
			return;
		}
		
		if (this.billingHelper != null)
		{
			if (!this.billingHelper.handleActivityResult(requestCode, resultCode, data))
				super.onActivityResult(requestCode, resultCode, data);
			else
				Log.i("TEST", "onActivityResult handled by IABUtil.");
		}
	}

	/**
	 * Records the purchase only once. If it is not already marked, it sets purchased, saves
	 * verification and reports type 1 with the current price. `onSuccess` and `finish` run in
	 * every case.
	 */
	final void handlePurchased() {
		Logger.debug("TEST", "PURCHASED");
		sharedPrefs = getSharedPreferences(getPackageName(), 1);
		if (!sharedPrefs.getBoolean("purchased", false) && !rewardsController.isVerified(getApplicationContext())) {
			rewardsController.setPurchased(true);
			rewardsController.saveVerification(getApplicationContext());
			rewardsController.sendType1WithFlag(price);
		}
		rewardsController.onSuccess();
		finish();
	}

	public boolean onKeyUp(int keyCode, KeyEvent event)
	{

			return super.onKeyUp(keyCode, event);
		
	}

	/**
	 * Picks the price in a fixed order. First come the SD data for this package, where
	 * `priceToUse` 0 selects `relaPrice` and anything else selects `price`. Next comes the country
	 * entry, then the "others" entry raised to at least 10. The two lookup paths set `priceToUse`
	 * to 1.
	 */
	final void resolvePrice() {
		String pkgName = getPackageName();
		if (sdPrices != null && sdPrices.get(pkgName) != null) {
			ProductPrice pp = (ProductPrice) sdPrices.get(pkgName);
			Logger.debug("TEST", "使用SD卡中的数据，pricetouse = " + pp.priceToUse + ",price = " + pp.price + ",relaprice="+ pp.relaPrice);
			priceToUse = pp.priceToUse;
			if (priceToUse == 0) {
				price = pp.relaPrice;
			}else {
				price = pp.price;
			}
		} else {
			Logger.debug("TEST", "SD卡没有数据");
			String country = PriceLookup.getCountry(getApplicationContext());
			// The map is loaded only on first use, or again if the previous load came back empty.
			if(priceLookupMap == null || priceLookupMap.size() == 0){
				priceLookupMap = PriceLookup.loadPrices(DialogActivity.this,
						devMode);
			}
			if (priceLookupMap != null && priceLookupMap.get(country) != null) {
				price = (Integer) priceLookupMap.get(country);
				priceToUse = 1;
				Logger.debug("TEST", "使用绝对金币 " + price);
			} else {
				price = (Integer) priceLookupMap.get("others");
				// For example, an "others" value of 5 becomes 10, while 25 stays 25.
				price = minPrice(price);
				priceToUse = 1;
				Logger.debug("TEST", "使用others金币 " + price);
			}
		}
		
	}

	/**
	 * Resolves the price and appends a `Pricing` for it to `purchases`, the list later sent for
	 * recommended prices. It then marks the store loaded and starts asynchronous sign-in. The
	 * result comes back to `AuthCompleteListener`.
	 */
	final void ensureUserAuth() {
		if (!signingIn) {
			showProgressOnUi("Signing in");
			resolvePrice();
			pricing = new Pricing(price);
			purchases.add(pricing);
			startTime = System.currentTimeMillis();
			EnsureUserAuthListener listener = userAuthListener;
			Logger.debug("TEST", "ensureUserAuth");
			if (StringUtility.isNullOrEmpty("Pick an account to use with theme")) {
				throw new IllegalArgumentException("theTitle cannot be null");
			}
			if (listener == null) {
				throw new IllegalArgumentException("listener cannot be null");
			}
			prefStore.setLoaded(true);
			userAuth = new UserAuth(getJarContext);
			userAuth.ensureUserAsync("Pick an account to use with theme", listener);
		}
	}

	/**
	 * Raises any price below 10 to 10.
	 */
	static int minPrice(int price) {
		if (price < 10) {
			price = 10;
		}
		return price;
	}

	final void checkForLicenses() {
		showProgressOnUi("Looking for past purchases");
		Logger.debug("TEST", "checkForLicenses true");
		startTime = System.currentTimeMillis();
		// Asks the licensing SDK asynchronously whether the product id is already licensed.
		// `LicenseCheckCallback` gets the answer; `startTime` marks when the request began.
		new Licensing(getJarContext).isUnmanagedProductLicensedAsync(getProductId(), new LicenseCheckCallback(this));
	}

	/**
	 * Takes the text after the first "theme." (only when it is not at index 0), keeps at most the
	 * last 36 characters, and swaps dots for underscores. For example,
	 * "com.evrotia.goscreenlock.theme.living.getjar" gives "living_getjar". A package without such
	 * a "theme." gives "".
	 */
	final String getProductId() {
		String name = "";
		String pkgName = getPackageName();
		int index1 = pkgName.indexOf("theme.");
		if (index1 > 0) {
			name = pkgName.substring(index1 + "theme.".length());
		}
		int length = name.length();
		if(length > 36){
			name = name.substring(length-36, length);
		}
		String getjarName = name.replace(".", "_");
		Logger.debug("TEST", "productId = " + getjarName);
		return getjarName;
	}

	protected final LicensableProduct getLicensableProduct(int price) {
		Logger.debug("TEST", "最终价格为 ： " + price);
		// `RewardsReceiver` reports a successful purchase with this stored price.
		rewardsController.price = price;
		licensableProduct = new LicensableProduct(getProductId(), getResources().getString(R.string.app_name),
				"A wonderful getjar theme specially designed for GO Locker!", price, R.drawable.icon, License.LicenseScope.USER);
		return licensableProduct;
	}

	/**
	 * Throws on a null product and does nothing while signing in. With `priceToUse` 0 it fetches
	 * recommended prices for `purchases` and lets `PriceCallback` continue with the product.
	 * Otherwise it shows the rewards page directly.
	 */
	protected final void launchRewardsPage2(Product product, int priceToUse) {
		Logger.debug("TEST", "launchRewardsPage() -- START");
		if (product == null) {
			throw new IllegalArgumentException("product cannot be null");
		}
		if (!this.signingIn) {
			if (priceToUse == 0) {
				Logger.debug("TEST", "getjar推荐--- " + product.getAmount());
				showProgressOnUi("Checking the latest deals");
				startTime = System.currentTimeMillis();
				new Localization(getJarContext).getRecommendedPricesAsync(this.purchases, new PriceCallback(this, product));
			} else {
				Logger.debug("TEST", "非getjar推荐--- " + product.getAmount());
				hideProgress();
				getJarPage.setProduct(product);
				prefStore.setLoaded(false);
				getJarPage.showPage();
				
				// Saving the product id and price lets `startPurchaseFlow` reopen this page later,
				// until a close response clears them.
				prefStore.saveRewards(product.getProductId(), price);
			}

			Logger.debug("TEST", "launchRewardsPage() -- DONE");
		}
	}

	/**
	 * One dialog is created lazily and reused, with only its message changing. It is not shown
	 * while the activity is finishing, so no window is attached to a closing activity.
	 */
	final void showProgress(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			 progressDialog.setIndeterminate(true);
			 progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,"Cancel", new DialogOkListener(this));
			 progressDialog.setOnCancelListener(new CancelListener(this));
		}
		progressDialog.setMessage(message);
		if (!progressDialog.isShowing()) {
			if (!this.isFinishing()) {
				progressDialog.show();
			}
		}

	}

	final void showProgressOnUi(String message) {
		// Background tasks call this, so it posts to the UI thread whenever it is called from any
		// other thread.
		if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
			runOnUiThread(new ShowProgressTask(this, message));
		} else {
			showProgress(message);
		}
	}

	final void hideProgress() {
		if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
			runOnUiThread(new DialogDismissTask(this));
		} else {
			if (progressDialog != null && progressDialog.isShowing()) {
				if (!this.isFinishing()) {
					progressDialog.dismiss();
				}
			}
		}
	}

	protected final void setSigningIn(boolean signingIn) {
		this.signingIn = signingIn;
		hideProgress();
	}

	

	/**
	 * Closing the interstitial ends the whole activity.
	 */
	public final void onDismissScreen() {
		finish();
		Logger.verbose("Test", "onDismissScreen adm!!!");
	}

	public final void onFailedToReceiveAd() {
		Logger.verbose("Test", "onFailedToReceiveAd adm!!!");
		// `adReceived` records whether the most recent ad load succeeded.
		adReceived = false;
	}

	public final void onLeaveApplication() {
		Logger.verbose("Test", "onLeaveApplication adm!!!");
	}

	public final void onPresentScreen() {
		Logger.verbose("Test", "onPresentScreen adm!!!");
	}

	public final void onReceiveAd() {
		adReceived = true;
		Logger.verbose("Test", "onReceiveAd adm!!!");
	}
}
