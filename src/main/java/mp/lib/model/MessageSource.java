/*
 * Holds one payment service's configuration: ids, display and legal texts, support contacts,
 * prices, flags, a queue of dcb actions, an optional ccb action, a cancel action and an offer
 * trigger. It is built either from two ids or from a Bundle, and toBundle writes back the keys
 * that constructor reads, so it can move between Android components. Nested actions travel as
 * their own bundles and are rebuilt through ActionFactory. validate checks required fields in a
 * fixed order, and getPaymentMode returns 4 whenever a ccb action exists. toBundle empties the dcb
 * queue as it writes it.
 */
package mp.lib.model;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedList;

import dialog.lib.NetworkException;
import dialog.lib.NoOpLogger;
import dialog.lib.TriggerAction;

public class MessageSource {
    private String name;
    private String serviceId;
    private String appId;
    private boolean showHistory;
    private boolean virtualCreditSales;
    private String creditName;
    private String supportWebsite;
    private String supportEmail;
    private String supportPhone;
    private String englishInfo;
    private String localInfo;
    private String englishLegal;
    private String localLegal;
    /**
     * Used as a FIFO: addDcbAction appends, pollDcbAction removes from the head, and toBundle
     * writes them in order as DCB_0, DCB_1 and so on.
     */
    private LinkedList dcbActions; /// Keeps dcb actions chain
    private ArrayList prices;
    /**
     * A value of 1 with an empty action queue fails validate; getPaymentMode ignores this value
     * while a ccb action is set.
     */
    private int dcbMode = 0;

    private String vat;
    /**
     * Both constructors end up with 60 when nothing else is given: the field initializer and the
     * bundle default.
     */
    private long timeout = 60;
	private String englishPending;
	private String localPending;


    /**
     * Its presence alone switches getPaymentMode to 4.
     */
    private ActionModel ccbAction;
    /**
     * Gates getCcbEncKey; the key is returned only while this is true.
     */
    private boolean ccbEncEnabled;
    private String ccbEncKey;
    private ActionModel cancelAction;

    private String confirmationText = null;
    private String confirmationHtml = null;

    public boolean isSkipPaymentDialog() {
        return skipPaymentDialog;
    }

    public void setSkipPaymentDialog(boolean skipPaymentDialog) {
        this.skipPaymentDialog = skipPaymentDialog;
    }

    private boolean skipPaymentDialog;
    private String footer;
    private String footerLinkText;
    private String footerLinkUrl;

    private boolean enablePendingText;
    private boolean sandbox;

    public boolean isSandbox() {
        return sandbox;
    }

    public void setSandbox(boolean sandbox) {
        this.sandbox = sandbox;
    }

    public boolean isEnablePendingText() {
        return enablePendingText;
    }

    public void setEnablePendingText(boolean enable) {
        enablePendingText = enable;
    }

    public String getAlternativeFlow() {
        return alternativeFlow;
    }

    public void setAlternativeFlow(String alternativeFlow) {
        this.alternativeFlow = alternativeFlow;
    }

    private String alternativeFlow;

    private TriggerAction offerTrigger;

    public void setShowHistory(boolean showHistory) {
        this.showHistory = showHistory;
    }

    /**
     * Text fields stay null and dcbMode 0; the lists are created so the count and add methods work
     * without null checks.
     */
    public MessageSource(String serviceId, String serviceAppId) {
        this.serviceId = serviceId;
        this.appId = serviceAppId;
        prices      = new ArrayList();
        dcbActions  = new LinkedList();
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getAppId() {
        return appId;
    }

    public String getName() {
        return name;
    }

    public MessageSource(Context context, Bundle extras) {
        // Created before the null check, so a null extras still leaves empty usable lists, though
        // validate then fails on the null serviceId.
        prices      = new ArrayList();
        dcbActions  = new LinkedList();

        if (extras != null) {
            serviceId = extras.getString("SERVICEID");
            appId     = extras.getString("APPID");
            name = extras.getString("NAME");
            sandbox = extras.getBoolean("IS_SANDBOX");
            showHistory = extras.getBoolean("SHOW_HISTORY", false);
            skipPaymentDialog = extras.getBoolean("SKIP_PAYMENT_DIALOG", false);
            virtualCreditSales = extras.getBoolean("VIRTUAL_CREDIT_SALES", false);
            vat = extras.getString("VAT");
            timeout = extras.getLong("TIMEOUT", 60);
            setCreditName(extras.getString("CREDIT_NAME"));
            supportWebsite = extras.getString("SUPPORTWEBSITE");
            supportEmail = extras.getString("SUPPORTEMAIL");
            supportPhone = extras.getString("SUPPORTPHONE");
            englishInfo = extras.getString("ENGLISHINFO");
            localInfo = extras.getString("LOCALINFO");
            englishLegal = extras.getString("ENGLISHLEGAL");
            localLegal = extras.getString("LOCALLEGAL");
            englishPending = extras.getString("ENGLISHPENDING");
            localPending = extras.getString("LOCALPENDING");

            footer = extras.getString("FOOTER");
            footerLinkText = extras.getString("FOOTER_LINK_TEXT");
            footerLinkUrl = extras.getString("FOOTER_LINK_URL");

            alternativeFlow = extras.getString("ALTERNATIVE_FLOW");
            // Defaults to true when the key is absent, unlike the other booleans read here, but
            // stays false when extras is null.
            enablePendingText = extras.getBoolean("ENABLE_PENDING_TEXT", true);

            confirmationText = extras.getString("KEY_CONFIRMATION_TEXT");
            confirmationHtml = extras.getString("KEY_CONFIRMATION_HTML");
            // A missing PRICES entry is replaced with an empty list so getPriceCount never hits
            // null.
            prices = (ArrayList)extras.getSerializable("PRICES");
            if (prices == null)
                prices = new ArrayList();

            if (extras.getBundle("KEY_OFFER_TRIGGER") != null) {
                // The factory result is cast to TriggerAction, so a bundle describing any other
                // action type throws ClassCastException here.
                offerTrigger = (TriggerAction) ActionFactory.createAction(context, this, extras.getBundle("KEY_OFFER_TRIGGER"));
            }

            Bundle bundle = extras.getBundle("KEY_CCB_ACTION");
            if (bundle != null) {
                // The factory may return null; that is only logged, and ccbAction stays null, so
                // getPaymentMode falls back to dcbMode.
                ccbAction = ActionFactory.createAction(context, this, bundle);
                if (ccbAction != null) {
                    NoOpLogger.logDebug("Setting "+ ccbAction.getName()+" to ccbAction");
                } else {
                    NoOpLogger.logDebug("Trying to deserialize CCB action but it is null");
                }
            } else {
                ccbAction = null;
            }
            ccbEncEnabled = extras.getBoolean("KEY_CCB_ENC_ENABLED", false);
            ccbEncKey = extras.getString("KEY_CCB_ENC_KEY");

            // toBundle writes the dcb action count under PRICE_COUNT, not the size of prices, so
            // this is the number of DCB_i bundles to read.
            int actionCount = extras.getInt("PRICE_COUNT", 0);
            bundle = extras.getBundle("DCB_CANCEL");
            if (bundle != null) {
                setCancelAction(ActionFactory.createAction(context, this, bundle));
            }
            NoOpLogger.logDebug("MpService reading "+ actionCount +" DCB actions");
            // Bundles are rebuilt in index order, preserving the queue order, and a null factory
            // result is skipped, so the queue may end up shorter than actionCount.
            for (int i = 0; i < actionCount; i++) {
                ActionModel action = ActionFactory.createAction(context, this, extras.getBundle("DCB_" + i));
                if (action != null) {
                    NoOpLogger.logDebug("Adding "+ action.getName()+" to dcbActions");
                    dcbActions.add(action);
                } else {
                    NoOpLogger.logDebug("Trying to deserialize DCB action but it is null");
                }
            }
            NoOpLogger.logDebug("DcbActions count: "+ getDcbActionCount());

            dcbMode = extras.getInt("IS_DCB", 0);
        }
    }

    public boolean isVirtualCreditSales() {
        return virtualCreditSales;
    }

    public void setVirtualCreditSales(boolean virtualCreditSales) {
        this.virtualCreditSales = virtualCreditSales;
    }


    public void setSupportWebsite(String supportWebsite) {
        this.supportWebsite = supportWebsite;
    }

    public void setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }

    public void setSupportPhone(String supportPhone) {
        this.supportPhone = supportPhone;
    }

    public String getEnglishInfo() {
        return englishInfo;
    }

    public void setEnglishInfo(String englishInfo) {
        this.englishInfo = englishInfo;
    }

    public String getLocalInfo() {
        return localInfo;
    }

    public void setLocalInfo(String localInfo) {
        this.localInfo = localInfo;
    }

    public String getEnglishLegal() {
        return englishLegal;
    }

    public void setEnglishLegal(String englishLegal) {
        this.englishLegal = englishLegal;
    }

    public String getLocalLegal() {
        return localLegal;
    }

    public void setLocalLegal(String localLegal) {
        this.localLegal = localLegal;
    }

    /**
     * Only the first failing check is reported, in this order: serviceId, appId, info text, legal
     * text, dcb actions. Either language's info or legal text is enough. Example: serviceId "s",
     * appId "a" and englishInfo "x" with no legal text throw the legal-text message with code -4.
     */
    public void validate() throws NetworkException {
        String errorText = "";
        boolean invalid = false;

        if (TextUtils.isEmpty(serviceId)) {
            errorText = "Service validation error: service field serviceId is empty";
            invalid = true;
        } else if (TextUtils.isEmpty(appId)) {
            errorText = "Service validation error: service field inAppSecret is empty";
            invalid = true;
        } else if (TextUtils.isEmpty(localInfo) && TextUtils.isEmpty(englishInfo)) {
            errorText = "Service validation error: service info text should be specified";
            invalid = true;
        } else if (TextUtils.isEmpty(localLegal) && TextUtils.isEmpty(englishLegal)) {
            errorText = "Service validation error: service legal text should be specified";
            invalid = true;
        } else if ((dcbMode == 1) && dcbActions.isEmpty()) {
            errorText = "Service validation error: if dcb active, service dcb actions can't be empty";
            invalid = true;
        }

        if (invalid) { throw  new NetworkException(true, -4, errorText); }
    }

    public int getPriceCount() { return prices.size(); }
    public void addPrice(PaymentInfo pItm) { prices.add(pItm);  }
    /**
     * Casts the stored element; an index outside 0 to getPriceCount()-1 throws
     * IndexOutOfBoundsException.
     */
    public PaymentInfo getPrice(int idx) { return (PaymentInfo) prices.get(idx); }


    public ActionModel getCcbAction() {
        return ccbAction;
    }

    public void setCcbAction(ActionModel ccbAction) {
        this.ccbAction = ccbAction;
    }

    /**
     * Setting a key is not enough; setCcbEncEnabled(true) is also needed before the key is
     * returned.
     */
    public String getCcbEncKey() {
        return (ccbEncEnabled ? ccbEncKey : null);
    }

    public void setCcbEncEnabled(boolean ccbEncEnabled) {
        this.ccbEncEnabled = ccbEncEnabled;
    }

    public void setCcbEncKey(String ccbEncKey) {
        this.ccbEncKey = ccbEncKey;
    }

    public int getDcbActionCount() { return dcbActions.size();	}

    public void addDcbAction(ActionModel action) { dcbActions.add(action); }

    /**
     * Removes and returns the head, or null when the queue is empty.
     */
    public ActionModel pollDcbAction() {	return (ActionModel)dcbActions.poll(); }

    public void setDcbMode(int mode) { dcbMode = mode;	}

    /**
     * HttpAction.execute uses mode 4 to decide whether a parsed code replaces the message's
     * request id.
     */
    public int getPaymentMode() { return (ccbAction != null) ? 4 : dcbMode; }

    public String getVat() {
        return vat;
    }

    public void setVat(String vat) { this.vat = vat;	}

    public String getConfirmationText() {
        return confirmationText;
    }
    public void setConfirmationText(String confirmationText) {
        this.confirmationText = confirmationText;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();

        bundle.putString("SERVICEID", serviceId);
        bundle.putString("APPID", appId);
        bundle.putString("NAME", name);
        bundle.putBoolean("IS_SANDBOX", sandbox);
        bundle.putBoolean("SHOW_HISTORY", showHistory);
        bundle.putBoolean("SKIP_PAYMENT_DIALOG", skipPaymentDialog);
        bundle.putBoolean("VIRTUAL_CREDIT_SALES", virtualCreditSales);
        bundle.putString("VAT", vat);
        bundle.putString("CREDIT_NAME", creditName);
        bundle.putLong("TIMEOUT", timeout);
        bundle.putString("SUPPORTWEBSITE", supportWebsite);
        bundle.putString("SUPPORTEMAIL", supportEmail);
        bundle.putString("SUPPORTPHONE", supportPhone);
        bundle.putString("ENGLISHINFO", englishInfo);
        bundle.putString("LOCALINFO", localInfo);
        bundle.putString("ENGLISHLEGAL", englishLegal);
        bundle.putString("LOCALLEGAL", localLegal);
        bundle.putString("ENGLISHPENDING",englishPending );
        bundle.putString("LOCALPENDING",localPending );

        bundle.putString("FOOTER", footer);
        bundle.putString("FOOTER_LINK_TEXT", footerLinkText);
        bundle.putString("FOOTER_LINK_URL", footerLinkUrl);

        bundle.putString("ALTERNATIVE_FLOW", alternativeFlow);
        bundle.putBoolean("ENABLE_PENDING_TEXT", enablePendingText);

        bundle.putString("KEY_CONFIRMATION_TEXT", confirmationText);
        bundle.putString("KEY_CONFIRMATION_HTML", confirmationHtml);
        bundle.putSerializable("PRICES", prices);

        bundle.putBoolean("KEY_CCB_ENC_ENABLED", ccbEncEnabled);
        bundle.putString("KEY_CCB_ENC_KEY", ccbEncKey);

        if (ccbAction != null) {
            NoOpLogger.logDebug("MpService persisting the CCB action");
            bundle.putBundle("KEY_CCB_ACTION", ccbAction.toBundle());
        }

        if (offerTrigger != null) {
            bundle.putBundle("KEY_OFFER_TRIGGER", offerTrigger.toBundle());
        }



        if(cancelAction!=null){
        	bundle.putBundle("DCB_CANCEL", cancelAction.toBundle());
        }
        
        bundle.putInt("IS_DCB", dcbMode);
        // Written before the queue is drained, so it holds the original count that the Bundle
        // constructor loops over.
        bundle.putInt("PRICE_COUNT", getDcbActionCount());

        NoOpLogger.logDebug("MpService persisting "+ getDcbActionCount() +" DCB actions");
        // The loop stops on the queue size, not on i: each pass polls one action, so after this
        // call the object holds no dcb actions, and a second call writes a count of 0.
        for (int i = 0; getDcbActionCount() > 0; i++) {
            bundle.putBundle("DCB_"+ i,	pollDcbAction().toBundle());
        }

        return bundle;
    }

    public void clearPrices() {
        prices.clear();
    }

    @Override
    public String toString() {
        return null;
    }

    public void setCreditName(String creditName) {
        this.creditName = creditName;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getTimeout() {
        return timeout;
    }

	public void setEnglishPending(String pending) {
		englishPending = pending;
		
	}
	public String getEnglishPending(){
		return englishPending;
	}

	public void setLocalPending(String pending) {
		localPending = pending;
		
	}
	public String getLocalPending(){
		return localPending;
	}
	public void setCancelAction(ActionModel action){
		this.cancelAction = action;
	}
	public ActionModel getCancelAction(){
		return cancelAction;
	}
    public void setConfirmationHtml(String html) {
        this.confirmationHtml = html;
    }

    public String getConfirmationHtml() {
        return confirmationHtml;
    }

    public String getFooterLinkText() {
        return footerLinkText;
    }

    public void setFooterLinkText(String footerLinkText) {
        this.footerLinkText = footerLinkText;
    }

    public String getFooterLinkUrl() {
        return footerLinkUrl;
    }

    public void setFooterLinkUrl(String footerLinkUrl) {
        this.footerLinkUrl = footerLinkUrl;
    }
    public void setFooter(String footer) {
        this.footer=footer;
    }
    public String getFooter(){
        return footer;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }
    /**
     * Not written by toBundle, so an object rebuilt from a bundle starts with closed false.
     */
    private boolean closed;
}
