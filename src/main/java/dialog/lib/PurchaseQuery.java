package dialog.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

import mp.lib.model.PaymentMessage;

/**
 * Asks the server whether a user bought a non-consumable product of a service, and saves the
 * confirmed payment it finds. Synchronous: never run it on the main thread.
 */
public class PurchaseQuery extends NetworkTask {
    private final SQLiteDatabase database;
    private String serviceId;
    private String userId;
    private String productName;

    public PurchaseQuery(Context context, SQLiteDatabase database) {
        super(context);
        this.database = database;
    }

    /**
     * The arguments are kept in fields for onResponse, so one instance handles one query at a
     * time.
     */
    public void request(String serviceId, String userId, String productName) {
        this.serviceId = serviceId;
        this.userId = userId;
        this.productName = productName;
        // One try with a 10 s timeout. The builder URL-encodes the query values.
        Request request = new Request(buildUri("https://api.fortumo.com/").appendPath("api")
                .appendPath("in-app-payments").appendPath("list.xml")
                .appendQueryParameter("service_id", serviceId).appendQueryParameter("user_id", userId)
                .appendQueryParameter("product_name", productName).build().toString(), 1, 10 * 1000);
        executeRequest(request);
    }

    @Override
    protected void onResponse(Response response) throws IOException {
        // Any other status, or an empty body, saves nothing and raises no error.
        if (response.statusCode == 200 && response.body != null) {
            PaymentMessage payment = new PaymentListXmlParser(serviceId, userId, productName,
                    ProductNames.normalize(productName)).parse(response.body);
            // Null means no confirmed purchase was found.
            if (payment != null) {
                payment.save(database);
            }
        }
    }
}
