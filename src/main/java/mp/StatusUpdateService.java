package mp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import dialog.lib.BillingStatusPoller;
import dialog.lib.DatabaseHelper;
import mp.lib.model.PaymentMessage;
import mp.lib.model.PendingPaymentQueue;

/**
 * Polls the server once for each payment still pending after the payment screen has gone,
 * broadcasts their statuses, rebuilds the pending queue and stops.
 */
public class StatusUpdateService extends Service implements Runnable {

	public static void start(Context context) {
		context.startService(new Intent(context, StatusUpdateService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The polls do network work, so they run off the main thread.
		new Thread(this).start();
		// If the service is killed, it is not restarted to repeat the polls.
		return START_NOT_STICKY;
	}

	@Override
	public void run() {
		PendingPaymentQueue queue = new PendingPaymentQueue(this);
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
		SQLiteDatabase db = dbHelper.getDatabase();
		for (PaymentMessage payment : queue.loadPending()) {
			// Null entries in the loaded list are skipped.
			if (payment != null) {
				new BillingStatusPoller(this, db).poll(payment);
				payment.broadcastStatusChange(this);
			}
		}
		// Every poller shares this database, so it closes only after the last poll.
		dbHelper.close();
		// The queue is rebuilt only after every status has been polled and broadcast.
		queue.rebuild();
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
