package mp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;
import com.evrotia.goscreenlock.theme.living.getjar.DialogActivity;
import com.evrotia.goscreenlock.theme.living.getjar.Host;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The payment screen as its tests drive it: opened from row 6, or with a given intent, and its dialogs. */
final class Screens {
  /** The app of the running test (each test has its own). */
  static Application app() {
    // Each test has a fresh application, so this is looked up each time, never cached.
    return RuntimeEnvironment.getApplication();
  }

  private Screens() {}

  /** The purchase screen as the host starts it; row 6 asks for the payment screen, whose intent is returned. */
  static Intent fromRowSix(ActivityController<DialogActivity>[] purchase) throws Exception {
    purchase[0] = Robolectric.buildActivity(DialogActivity.class, new Intent().putExtra("id", "living")).setup();
    // Gives the purchase screen 500 ms to show its dialogs before they are searched.
    Host.run(app(), 500);
    for (Dialog d : ShadowDialog.getShownDialogs()) {
      // Clicks the phone-bill option in every showing dialog that has it.
      if (d.isShowing() && texts(d).contains("Pay with your phone bill")) clickIn(d, "Pay with your phone bill");
    }
    ShadowActivity.IntentForResult started = shadowOf(purchase[0].get()).getNextStartedActivityForResult();
    // Row 6 has to start the payment screen with request code 6. That same code is used to return
    // the result.
    if (started.requestCode != 6) throw new AssertionError(started.requestCode);
    return started.intent;
  }

  static Intent paymentIntent(String secret) {
    return new Intent(app(), MpActivity.class).putExtra(MpActivity.EXTRA_SERVICE_ID, "living-theme")
        .putExtra(MpActivity.EXTRA_IN_APP_SECRET, secret).putExtra(MpActivity.EXTRA_PRODUCT_NAME, "living_getjar")
        .putExtra(MpActivity.EXTRA_DISPLAY_STRING, "Living Lock Theme");
  }

  /** Opens the payment screen and waits for its cart, or for its end. */
  static ActivityController<MpActivity> open(Intent intent) throws Exception {
    ActivityController<MpActivity> screen = Robolectric.buildActivity(MpActivity.class, intent).setup();
    // Waits up to 100 × 50 ms, stopping at the cart or when the screen finishes.
    for (int i = 0; i < 100 && cart() == null && !screen.get().isFinishing(); i++) Host.run(app(), 50);
    return screen;
  }

  static void disconnect() {
    // No active network means no data for the payment screen.
    shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
  }

  /** The shown dialog with the cart's price text (id 8), or null. */
  static Dialog cart() {
    for (Dialog d : ShadowDialog.getShownDialogs()) {
      if (d.isShowing() && d.findViewById(8) != null) return d;
    }
    return null;
  }

  static Dialog top() {
    // The latest dialog created, which may already be dismissed.
    return ShadowDialog.getLatestDialog();
  }

  static void clickIn(Dialog d, String text) throws Exception {
    for (View v : views(d.getWindow().getDecorView())) {
      if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
        while (!v.hasOnClickListeners() && !(v instanceof CompoundButton)) v = (View) v.getParent();
        v.performClick();
        // Lets work posted by the click run for 100 ms.
        Host.run(app(), 100);
        return;
      }
    }
    // Fails with the text that no view showed.
    throw new AssertionError(text);
  }

  /** Buys from the cart (its buy button, id 4, whose text a downloaded translation may change). */
  static void buyFromCart() throws Exception {
    cart().findViewById(4).performClick();
    Host.run(app(), 100);
  }

  /** The HTML that the dialog's web view shows. */
  static String page(Dialog d) {
    // The data of the last loadDataWithBaseURL call, not a URL load.
    return shadowOf((WebView) find(d, WebView.class)).getLastLoadDataWithBaseURL().data;
  }

  static View find(Dialog d, Class<?> type) {
    for (View v : views(d.getWindow().getDecorView())) if (type.isInstance(v)) return v;
    return null;
  }

  static List<String> texts(Dialog d) {
    List<String> out = new ArrayList<>();
    for (View v : views(d.getWindow().getDecorView())) {
      // Only views that are shown and hold text, in layout order.
      if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
        out.add(((TextView) v).getText().toString());
      }
    }
    return out;
  }

  static List<View> views(View v) {
    List<View> out = new ArrayList<>();
    // Pre-order: the root comes first, then each subtree in child order.
    out.add(v);
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i)));
    }
    return out;
  }
}
