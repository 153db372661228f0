package com.evrotia.goscreenlock.theme.living.getjar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.evrotia.goscreenlock.theme.living.getjar.util.WidgetLifecycle;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import standin.StandInServer;

/**
 * The start command: runs the app under Robolectric, its host here (the class name does not match
 * surefire's test patterns, so plain `mvn test` skips it):
 *   mvn -q test -Dtest=ActivityRunner [-Dactivity=.PreviewTheme] [-Dextra.KEY=VALUE ...] [-Dsim=MCCMNC]
 *       [-Dbroadcast=ACTION [-Ddata=URI]] [-Dlog=TAG,TAG]
 *       [-Dsteps="click=TEXT;type=TEXT;tap=X,Y;drag=X,Y,DX,DY;monitor=TYPE,PARAM;sms=FROM,TEXT;page=CALL,ARGS;wait=MS;back"]
 * Extras "true"/"false" go in as booleans, whole numbers as ints, the rest as strings.
 * It plays the host and the user: an activity the app starts for a result runs in turn, and its
 * result goes back when it closes; each step clicks the view, button or list row showing TEXT,
 * types TEXT into the first empty field,
 * taps or drags the screen at X,Y (pixels), hands RootView an onMonitor bundle (for notifycation:
 * TITLE,CONTENT,PKG), has an SMS arrive, has the payment page call the app (FortumoAndroid.CALL),
 * waits, or presses back. It prints what the screen shows, the dialogs,
 * toasts, notifications, the log lines of the given tags, the broadcasts sent, the activities
 * started, the alarms set, the components switched and what the stand-in server got, and saves
 * target/screenshots/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ActivityRunner {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * stack and requestCodes are pushed and popped together, so entries at the same depth belong to
   * one activity.
   */
  private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
  private final Deque<Integer> requestCodes = new ArrayDeque<>();
  private Map<String, Integer> initialStates;

  @Test public void run() throws Exception {
    Host.start(app, System.getProperty("sim"));
    // Taken before the app runs, so report lists only the components the run itself enabled or
    // disabled.
    initialStates = componentStates();
    String broadcast = System.getProperty("broadcast");
    if (broadcast != null) {
      // ${package} stands for the app's package, so -Dbroadcast=${package}.X sends <app
      // package>.X.
      Intent intent = new Intent(broadcast.replace("${package}", app.getPackageName()));
      if (System.getProperty("data") != null) intent.setData(Uri.parse(System.getProperty("data")));
      putExtras(intent);
      // delivered as the system delivers it (Robolectric's sendBroadcast drops the system's own actions)
      for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(intent)) {
        System.out.println("== " + intent.getAction() + " to " + r.getClass().getName());
        r.onReceive(app, intent);
      }
      // Broadcast mode runs for 200 ms and reports, with no screen dump or screenshot.
      Host.run(app, 200);
      report();
      return;
    }
    String name = System.getProperty("activity", ".GOScreenLockInstallDialog");
    // A leading dot is relative to the app's package, as in the manifest.
    if (name.startsWith(".")) name = app.getPackageName() + name;
    Intent intent = new Intent(app, Class.forName(name));
    putExtras(intent);
    // -1 marks the root. settle never pops it, so it never gets an activity result.
    launch(intent, -1);
    settle(Long.getLong("runMillis", 1000L));
    for (String step : System.getProperty("steps", "").split(";")) {
      if (!step.isEmpty()) step(step.trim());
    }
    Activity top = top();
    System.out.println("== " + top.getClass().getName() + (top.isFinishing() ? " (finished)" : "")
        + " result=" + shadowOf(top).getResultCode() + extras(shadowOf(top).getResultIntent()));
    dump(top.getWindow().getDecorView(), "  ");
    for (Dialog d : ShadowDialog.getShownDialogs()) {
      // Dialogs owned by activities under the top one are left out.
      if (d.isShowing() && owner(d) == top) {
        System.out.println("== dialog");
        dump(d.getWindow().getDecorView(), "  ");
      }
    }
    report();
    screenshot(top);
  }

  private Activity top() {
    return stack.peek().get();
  }

  private void launch(Intent intent, int requestCode) throws Exception {
    Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    stack.push(Robolectric.buildActivity(cls, intent).setup());
    requestCodes.push(requestCode);
  }

  /** Runs the app for a while; an activity started for a result runs next, and a finished one hands its result back. */
  private void settle(long millis) throws Exception {
    Host.run(app, millis);
    // Repeats until a pass neither starts nor closes an activity. Each change runs the app for 500
    // ms more before the next check.
    for (boolean moved = true; moved; ) {
      moved = false;
      ShadowActivity.IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
      // Only activities of the app's own package run here. A result request for any other
      // component gets no answer.
      if (started != null && started.intent.getComponent() != null
          && started.intent.getComponent().getPackageName().equals(app.getPackageName())) {
        System.out.println("== runs " + started.intent.getComponent().getClassName() + extras(started.intent));
        launch(started.intent, started.requestCode);
        moved = true;
      } else if (top().isFinishing() && stack.size() > 1) {
        // Only reached with more than one entry, so the root is never popped and a finishing root
        // just ends the loop.
        ActivityController<? extends Activity> closed = stack.pop();
        Activity done = closed.get();
        System.out.println("== " + done.getClass().getName() + " finished result=" + shadowOf(done).getResultCode()
            + extras(shadowOf(done).getResultIntent()));
        // The result goes to the activity below, with the code it was started with, before the
        // closed one is destroyed.
        shadowOf(top()).callOnActivityResult(requestCodes.pop(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        closed.pause().stop().destroy();
        moved = true;
      }
      if (moved) Host.run(app, 500);
    }
  }

  private void step(String step) throws Exception {
    System.out.println("-- " + step);
    // Split at the first '=' only, so TEXT may itself contain '='.
    String[] kv = step.split("=", 2);
    String arg = kv.length > 1 ? kv[1] : "";
    switch (kv[0]) {
      case "click":
        if (!click(arg)) System.out.println("   nothing shows \"" + arg + "\"");
        break;
      case "tap":
        // Falls through to drag: tap=10,20 becomes a drag from 10,20 by 0,0.
        arg += ",0,0";
      case "drag": {
        String[] d = arg.split(",");
        drag(top().getWindow().getDecorView(), Float.parseFloat(d[0]), Float.parseFloat(d[1]),
            Float.parseFloat(d[2]), Float.parseFloat(d[3]));
        break;
      }
      case "monitor": {
        String[] m = arg.split(",");
        Bundle b = new Bundle();
        b.putString("type", m[0]);
        if (m[0].equals("notifycation")) {
          Bundle info = new Bundle();
          info.putInt("DRAG_TYPE_KEY", 6);
          info.putString("TITLE_KEY", m[1]);
          info.putString("CONTENT_KEY", m[2]);
          info.putString("PKG_KEY", m[3]);
          info.putLong("INFO_ID_KEY", SystemClock.uptimeMillis());
          b.putParcelable("INFO_BUNDLE_KEY", info);
        } else {
          // Any other type needs a whole-number PARAM.
          b.putInt("param", Integer.parseInt(m[1]));
        }
        // Only the first WidgetLifecycle view in the tree gets the bundle.
        for (View v : views(top().getWindow().getDecorView())) {
          if (v instanceof WidgetLifecycle) {
            ((WidgetLifecycle) v).onMonitor(b);
            break;
          }
        }
        break;
      }
      case "back":
        top().onBackPressed();
        break;
      case "type":
        if (!type(arg)) System.out.println("   no empty field");
        break;
      case "page": {
        // CALL,ARGS splits on every comma, so arguments cannot hold commas and all go in as
        // strings. Every public method with that name and argument count is invoked, on every web
        // view in the top activity's dialogs.
        String[] call = arg.split(",");
        for (Dialog d : ShadowDialog.getShownDialogs()) {
          if (!d.isShowing() || owner(d) != top()) continue;
          for (View v : views(d.getWindow().getDecorView())) {
            Object bridge = v instanceof WebView ? shadowOf((WebView) v).getJavascriptInterface("FortumoAndroid") : null;
            for (Method m : bridge == null ? new Method[0] : bridge.getClass().getMethods()) {
              if (m.getName().equals(call[0]) && m.getParameterCount() == call.length - 1) {
                m.invoke(bridge, (Object[]) Arrays.copyOfRange(call, 1, call.length));
              }
            }
          }
        }
        break;
      }
      case "sms": {
        // Split once, so the message text may contain commas.
        String[] m = arg.split(",", 2);
        Host.receiveSms(app, m[0], m[1]);
        break;
      }
      case "wait":
        break;
      default:
        System.out.println("   unknown step");
    }
    // Every step, unknown ones too, ends by settling for 1500 ms. wait=MS settles for MS instead.
    settle(kv[0].equals("wait") ? Long.parseLong(arg) : 1500);
  }

  /** The top activity's shown dialogs, topmost first, then its own window. */
  private List<View> roots() {
    List<View> roots = new ArrayList<>();
    // Inserting at the front puts later-shown dialogs first, ahead of the activity's own window.
    for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && owner(d) == top()) roots.add(0, d.getWindow().getDecorView());
    roots.add(top().getWindow().getDecorView());
    return roots;
  }

  private boolean click(String text) {
    for (View root : roots()) {
      for (View v : views(root)) {
        if (!(v instanceof TextView) || !text.contentEquals(((TextView) v).getText()) || !v.isShown()) continue;
        // Climbs from the text to the first ancestor that is a list row or clickable. The list
        // check comes first, so rows get performItemClick with their position.
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
          if (c.getParent() instanceof ListView) {
            ListView list = (ListView) c.getParent();
            int pos = list.getPositionForView(c);
            list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
            return true;
          }
          if (c.hasOnClickListeners() || c instanceof CompoundButton) {
            c.performClick();
            return true;
          }
        }
      }
    }
    return false;
  }

  /** Types into the first empty text field of the top dialog, or of the screen. */
  private boolean type(String text) {
    for (View root : roots()) {
      for (View v : views(root)) {
        // Only empty fields take text, so successive type steps fill successive fields.
        if (v instanceof EditText && v.isShown() && ((EditText) v).getText().length() == 0) {
          ((EditText) v).setText(text);
          return true;
        }
      }
    }
    return false;
  }

  private static void drag(View root, float x, float y, float dx, float dy) {
    long t = SystemClock.uptimeMillis();
    root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    // Ten moves 20 ms apart, then the up at 220 ms. With x=100 and dx=50 the moves go through 105,
    // 110 ... 150.
    for (int i = 1; i <= 10; i++) {
      root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
    }
    root.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
  }

  private static void putExtras(Intent intent) {
    for (String key : System.getProperties().stringPropertyNames()) {
      if (!key.startsWith("extra.")) continue;
      String v = System.getProperty(key);
      // 6 is the length of "extra.", so -Dextra.count=3 puts the int extra count=3.
      String k = key.substring(6);
      // Only lowercase true and false become booleans. Up to nine digits become ints, so parsing
      // never overflows, and 1234567890 stays a string.
      if (v.equals("true") || v.equals("false")) intent.putExtra(k, Boolean.parseBoolean(v));
      else if (v.matches("-?\\d{1,9}")) intent.putExtra(k, Integer.parseInt(v));
      else intent.putExtra(k, v);
    }
  }

  private Map<String, Integer> componentStates() throws Exception {
    PackageManager pm = app.getPackageManager();
    PackageInfo info = pm.getPackageInfo(app.getPackageName(),
        PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES);
    List<ComponentInfo> components = new ArrayList<>(Arrays.asList(info.activities));
    components.addAll(Arrays.asList(info.receivers));
    components.addAll(Arrays.asList(info.services));
    Map<String, Integer> states = new TreeMap<>();
    for (ComponentInfo c : components) {
      int state = pm.getComponentEnabledSetting(new ComponentName(c.packageName, c.name));
      // Every state but disabled collapses to 1, so default and explicitly enabled compare equal
      // and only real switches are reported.
      states.put(c.name, state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ? state : 1);
    }
    return states;
  }

  private void report() throws Exception {
    if (ShadowToast.getLatestToast() != null) System.out.println("== toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    for (Notification n : shadowOf(nm).getAllNotifications()) {
      System.out.println("== notification \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" \""
          + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
    }
    // Commas on both sides make -Dlog=Net match tag Net but not Network.
    String tags = "," + System.getProperty("log", "") + ",";
    for (ShadowLog.LogItem l : ShadowLog.getLogs()) if (tags.contains("," + l.tag + ",")) System.out.println("== log " + l.tag + ": " + l.msg);
    for (StandInServer.Request r : StandInServer.requests()) System.out.println("== server got " + r);
    for (Intent i : shadowOf(app).getBroadcastIntents()) System.out.println("== broadcast " + i.getAction() + extras(i));
    List<Intent> started = new ArrayList<>();
    // Taking them one by one and adding each at the front reverses the order they come out in.
    for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) started.add(0, i);
    for (Intent i : started) {
      System.out.println("== started " + (i.getComponent() != null ? i.getComponent().getClassName() : i.getAction())
          + (i.getData() != null ? " " + i.getData() : "") + extras(i));
    }
    Map<String, Integer> states = componentStates();
    for (Map.Entry<String, Integer> e : states.entrySet()) {
      if (!e.getValue().equals(initialStates.get(e.getKey()))) System.out.println("== component " + e.getKey()
          + (e.getValue() == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ? " disabled" : " enabled"));
    }
    AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    // Integer division truncates the minutes, so an alarm 90 seconds away shows as 1 min.
    for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
      System.out.println("== alarm in " + (a.triggerAtTime - System.currentTimeMillis()) / 60000 + " min: "
          + shadowOf(a.operation).getSavedIntent().getAction());
    }
  }

  private static void screenshot(Activity activity) throws Exception {
    View decor = activity.getWindow().getDecorView();
    // A view not yet laid out has no size, and then no file is written.
    if (decor.getWidth() == 0 || decor.getHeight() == 0) return;
    Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bmp);
    decor.draw(canvas);
    for (Dialog d : ShadowDialog.getShownDialogs()) {
      View dv = d.getWindow().getDecorView();
      if (!d.isShowing() || owner(d) != activity) continue;
      canvas.save();
      // Dialogs are drawn centred: a 1080-wide screen with an 800-wide dialog offsets the dialog
      // by 140.
      canvas.translate((bmp.getWidth() - dv.getWidth()) / 2f, (bmp.getHeight() - dv.getHeight()) / 2f);
      dv.draw(canvas);
      canvas.restore();
    }
    // Named after the activity, so a later run of the same activity overwrites the file.
    File out = new File("target/screenshots/" + activity.getClass().getSimpleName() + ".png");
    out.getParentFile().mkdirs();
    try (FileOutputStream fos = new FileOutputStream(out)) {
      bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
    }
    System.out.println("== screenshot " + out.getAbsolutePath());
  }

  private static Context owner(Dialog d) {
    // A dialog's context may wrap the activity, for example in a theme wrapper. Unwrapping stops
    // at the first Activity, or at a base that is not a wrapper.
    Context c = d.getContext();
    while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
    return c;
  }

  private static String extras(Intent i) {
    if (i == null || i.getExtras() == null) return "";
    StringBuilder sb = new StringBuilder(" {");
    for (String k : i.getExtras().keySet()) sb.append(' ').append(k).append('=').append(i.getExtras().get(k));
    return sb.append(" }").toString();
  }

  private static List<View> views(View v) {
    List<View> out = new ArrayList<>();
    // Pre-order with the root included, and hidden views too, so callers check isShown themselves.
    out.add(v);
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) out.addAll(views(g.getChildAt(i)));
    }
    return out;
  }

  private static void dump(View v, String indent) {
    // A view that is not VISIBLE hides its whole subtree. The indent stays flat at every depth.
    if (v.getVisibility() != View.VISIBLE) return;
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
      System.out.println(indent + v.getClass().getSimpleName() + " \"" + ((TextView) v).getText() + "\"");
    }
    if (v instanceof WebView) {
      ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) v).getLastLoadDataWithBaseURL();
      System.out.println(indent + "WebView " + (data != null ? data.data : shadowOf((WebView) v).getLastLoadedUrl()));
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent);
    }
  }
}
