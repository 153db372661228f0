/*
 * Drives a purchase flow and reports its outcome. request stores the product id, also in
 * ProductState, and calls sendRequest. sendRequest signals the handler for type 0, builds a
 * "||"-separated record, encrypts it with buildPayload and posts it with the app id and optional
 * account, blocking until a response or timeout and ignoring the body. onSuccess broadcasts the
 * result, may run showDiscountNotification on discount-enabled instances, and posts
 * DisableComponentsTask five seconds later. isVerified and saveVerification keep an encrypted
 * app-id-plus-package marker on external storage, under a file name the constructor derives from
 * the package.
 */
package com.evrotia.goscreenlock.theme.living.getjar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.util.Log;

import com.evrotia.goscreenlock.theme.living.getjar.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EncodingUtils;

public final class RewardsController {
    /**
     * Package-visible so DisableComponentsTask can reach the package manager through it.
     */
    Context context = null;

    private Handler handler = null;

    private String serverUrl = "http://203.0.113.64:8081/gostore/webcontent/function/GetjarPrice.jsp?aid=";
    private String lanUrl = "http://192.168.215.121:8080/gostore/webcontent/function/GetjarPrice.jsp?aid=";
    private String backupUrl = "http://prices.example/gostore/webcontent/function/GetjarPrice.jsp?aid=";
    /**
     * Static and reset by every constructor to the package name plus ".txt", so all instances
     * share one file name.
     */
    public static String fileName = null;

    private SharedPreferences prefs = null;

    public int status = -1;

    String appId = null;
    private String gAccount = null;
    /**
     * Set from isOtaChannel; it enables the discount notification and makes DisableComponentsTask
     * keep the app alive.
     */
    boolean discountEnabled = false;
    private int requestType = -1;
    public String productId = null;
    int price;

    private String channel = null;

    public RewardsController(Context context, Handler handler, String appId, String email, String channel, boolean isOtaChannel) {
        this.context = context;
        this.handler = handler;
        this.appId = appId;
        this.gAccount = email;
        this.channel = channel;
        this.discountEnabled = isOtaChannel;
        fileName = context.getPackageName() + ".txt";
    }

    /**
     * Type 0 marks the initial request, so sendRequest signals the handler first and uses the
     * shorter 3-second timeout.
     */
    public final void request(String productId, int price) {
        this.productId = productId;
        ProductState.productId = productId;
        sendRequest(0, 0, price);
    }

    public final void onSuccess() {
        sendResult("success");
        // Posting with a delay on the handler means the components are disabled 5 seconds after
        // the result broadcast.
        this.handler.postDelayed(new DisableComponentsTask(this), 5000L);
    }

    /**
     * Broadcasts any result string under the "state" extra. Only the exact string "success" on a
     * discount-enabled instance goes on to the discount notification.
     */
    public final void sendResult(String result) {
        Intent intent = new Intent("com.evrotia.goscreenlock.action.getJarResponse");
        intent.putExtra("state", result);
        this.context.sendBroadcast(intent);

        if (this.discountEnabled) {
            if ((result != null) && (result.equals("success"))) {
                showDiscountNotification();
            }
        }
    }
    public final void showDiscountNotification() {
        this.prefs = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_WORLD_READABLE);
        // The flag is saved before anything else, so later calls skip this block even if a step
        // below throws.
        if (!this.prefs.getBoolean("DISCOUNT_NOTIFICATION", false)) {
            this.prefs.edit().putBoolean("DISCOUNT_NOTIFICATION", true).commit();
            // If the discount package is already installed, the app's own process is killed
            // instead of showing a notification.
            if (ThemeHelper.isPackageInstalled(this.context.getString(R.string.discount_package_name), this.context.getApplicationContext())) {
                Process.killProcess(Process.myPid());
            } else {
                String discountPackageName = this.context.getString(R.string.discount_package_name);
                String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();

                // Dots become underscores and the name is lowercased before the suffix is added;
                // for example, "a.B.c" gives "a_b_c_half".
                String markerName = discountPackageName.replaceAll("\\.", "_").toLowerCase() + "_half";
                String filePath = sdPath + "/GO_THEME_DISCOUNT/" + markerName;

                // Marker file for the discounted theme
                File halfFile = new File(filePath);
                try {
                    halfFile.mkdirs();
                    halfFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Context context = this.context.getApplicationContext();
                Intent intent = new Intent("DISCOUNT_ACTION_PRE_" + context.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                String title = context.getString(R.string.discount_notification_title);
                String content = context.getString(R.string.discount_notification_content_title);
                String contentText = context.getString(R.string.discount_notification);
                // The application context's hash code is the notification id, so the id stays
                // fixed within one process.
                int notifyId = context.hashCode();
                try {
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                    Notification notification = new Notification(R.drawable.discount_icon, title, System.currentTimeMillis());
                    notification.setLatestEventInfo(context, content, contentText, pendingIntent);
                    // Auto-cancel removes the notification once the user taps it.
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(notifyId, notification);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the same "purchased" key that PrefStore.markPurchased sets, but can also store false.
     */
    public final void setPurchased(boolean bisSucess) {
        this.prefs = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("purchased", bisSucess);
        editor.commit();
    }

    /**
     * The record holds product id, country code, package name, type, customActionID, six fixed
     * "-1" fields and price; for example, sendType1WithFlag(99) yields
     * "pid||cc||a.b||1||1||-1||-1||-1||-1||-1||-1||99".
     */
    private void sendRequest(int type, int customActionID, int price) {
        this.requestType = type;

        if (type == 0) {
            // Only type 0 notifies the handler, with message code 0, before the network call.
            this.handler.sendEmptyMessage(0);
        }
        // Fields are separated by "||"
        StringBuffer sb = new StringBuffer();
        sb.append(productId).append("||");
        String cc = PriceLookup.getCountry(this.context);
        sb.append(cc).append("||");
        sb.append(this.context.getPackageName()).append("||");
        sb.append(type).append("||");
        sb.append(customActionID).append("||");
        sb.append("-1").append("||");
        sb.append("-1").append("||");
        sb.append("-1").append("||");
        sb.append("-1").append("||");
        sb.append("-1").append("||");
        sb.append("-1").append("||");
        sb.append(price);
        String value = sb.toString();
        String temp = buildPayload(value);

        try {
            // The app id follows aid= directly, and gaccount is added only for a non-null,
            // non-empty account.
            StringBuilder localStringBuilder = new StringBuilder(this.backupUrl);
            localStringBuilder.append(this.appId);
            if ((this.gAccount != null) && (!this.gAccount.equals(""))) {
                localStringBuilder.append("&gaccount=");
                localStringBuilder.append(this.gAccount);
            }
            Log.i("TEST", localStringBuilder.toString());
            long start = System.currentTimeMillis();
            StringEntity entity = new StringEntity(temp, "UTF-8");

            HttpPost http = new HttpPost(localStringBuilder.toString());

            http.setEntity(entity);
            int timeout = 8000;
            // Type 0 waits at most 3 seconds both to connect and for each read; other types wait 8
            // seconds.
            if (this.requestType == 0) {
                timeout = 3000;
            }
            http.getParams().setParameter("http.connection.timeout", timeout);
            http.getParams().setParameter("http.socket.timeout", timeout);

            DefaultHttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(http);
            int statusCode = response.getStatusLine().getStatusCode();
            // Non-200 responses and any exception are only logged, so the caller gets no signal
            // either way.
            if (statusCode == 200) {
                long end = System.currentTimeMillis();
                Logger.log("TEST", "\u53d1\u9001\u6570\u636e\u5230\u670d\u52a1\u5668\uff0c\u670d\u52a1\u5668\u4ea7\u751f\u5e94\u7b54\u7684\u65f6\u95f4\uff1a" + (end - start) + "ms");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The plain record is logged even when the request failed.
        Logger.log("TEST", "data:" + value);
    }

    /**
     * Encrypts with the fixed key that isVerified and saveVerification also use, then round-trips
     * the result through UTF-8 bytes.
     */
    private static String buildPayload(String value) {
        byte[] raw = null;
        if (value != null) {
            String str = XorCipher.encrypt(value, "PLACEHOLDER_KEY_");
            try {
                raw = str.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        String encoded = null;
        try {
            encoded = new String(raw, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encoded;
    }

    /**
     * These wrappers differ only in request type and in whether customActionID is 1.
     */
    public final void sendType4(int price) {
        sendRequest(4, 0, price);
    }

    public final void sendType3(int price) {
        sendRequest(3, 0, price);
    }

    public final void sendType1(int price) {
        sendRequest(1, 0, price);
    }

    public final void sendType1WithFlag(int price) {
        sendRequest(1, 1, price);
    }

    public final void sendType2(int price) {
        sendRequest(2, 0, price);
    }

    public final void sendType2WithFlag(int price) {
        sendRequest(2, 1, price);
    }
    
    /**
     * True only when external storage is mounted and the marker file decrypts to the app id
     * followed by the given context's package name; for example, "42" and "a.b" must give "42a.b".
     * Any missing piece gives false.
     */
    public final boolean isVerified(Context context) {
        boolean result = false;
        if (FileUtil.isSdCardMounted()) {
            String pathString = getFilePath(fileName);
            if (FileUtil.fileExists(pathString)) {
                String s = EncodingUtils.getString(FileUtil.readFileBytes(pathString), "UTF-8");
                if (XorCipher.decrypt(s, "PLACEHOLDER_KEY_").equals(appId + context.getPackageName())) {
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * Does nothing when storage is unmounted or appId is null; otherwise it writes the value
     * isVerified compares, encrypted with the same key.
     */
    public final void saveVerification(Context context) {
        if (FileUtil.isSdCardMounted()) {
            if (appId != null) {
                String result = appId + context.getPackageName();
                result = XorCipher.encrypt(result, "PLACEHOLDER_KEY_");
                FileUtil.writeFileBytes(result.getBytes(), getFilePath(fileName));
            }
        }
    }
    
    /**
     * Places the file in a GoTheme folder under the root directory that FileUtil returns.
     */
    public static String getFilePath(String fileName) {
        String result = FileUtil.getRootDir() + "/GoTheme/" + fileName;
        return result;
    }
}
