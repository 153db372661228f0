package com.getjar.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.getjar.sdk.response.CloseResponse;
import com.getjar.sdk.response.PurchaseSucceededResponse;

/**
 * Stand-in for the GetJar rewards page: shows the product and its price in gold; closing it sends
 * a CloseResponse to the app's result receiver. No purchase can be made on it: only a test's own
 * call of purchaseSucceeded() sends a PurchaseSucceededResponse.
 */
public final class GetJarPage implements Runnable, DialogInterface.OnClickListener,
        DialogInterface.OnCancelListener {
    private final GetJarContext context;
    private Product product;
    private AlertDialog page;

    public GetJarPage(GetJarContext context) {
        this.context = context;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public void showPage() {
        context.main.post(this);
    }

    @Override
    public void run() {
        page = new AlertDialog.Builder(context.context)
                .setTitle(product.getName())
                .setMessage("Earn " + product.getAmount() + " gold to unlock " + product.getProductId())
                .setNegativeButton("Close", this)
                .setOnCancelListener(this)
                .show();
    }

    public void purchaseSucceeded() {
        if (page != null) {
            page.dismiss();
        }
        send("purchase", new PurchaseSucceededResponse(product.getProductId()));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        send("close", new CloseResponse());
    }

    private void send(String key, java.io.Serializable response) {
        Bundle b = new Bundle();
        b.putSerializable(key, response);
        context.receiver.send(0, b);
    }
}
