package dialog.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A carrier-billing form goes on only when each of its panes holds a value its rule allows. */
@RunWith(RobolectricTestRunner.class)
public class FormRulesTest {
  @Test public void formIsSubmittedOnlyWhenEveryPaneIsValidAndHandsOnItsValues() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    DcbActionDialogBuilder form = new Builder()
        .addTextInput("Phone", "msisdn", "", "[0-9]{6,}", "Digits, please", 3, false, false)
        .addCheckBoxPane("Terms", "terms", false, 1, "Accept the terms", false)
        .addRadioGroup("plan", new Option[] {new Option("Month", "m"), new Option("Year", "y")}, 0, 1, "Pick the year", false)
        .build();
    List<Map> submitted = new ArrayList<>();
    // The listener runs only when the form is submitted as valid, and records the values at that
    // moment.
    form.setOnClickListener((dialog, which) -> submitted.add(form.getParams()));
    Dialog dialog = form.createDialog(activity, new DefaultDialogFactory(activity));
    // The form builds its own dialog here and then fills it in, as opposed to the second test,
    // where it only fills in a dialog given to it.
    form.configureDialog(activity, dialog, new DefaultDialogFactory(activity));
    dialog.show();

    // "12" fails the six-or-more-digits pattern, so nothing is submitted.
    first(dialog, EditText.class).setText("12");
    form.onSubmit();
    assertEquals(0, submitted.size());
    // Every failing pane shows its own message at once, not only the first one.
    assertTrue(shown(dialog).contains("Accept the terms"));
    assertTrue(shown(dialog).contains("Pick the year"));

    first(dialog, EditText.class).setText("5551234");
    first(dialog, CheckBox.class).setChecked(true);
    all(dialog, RadioButton.class).get(1).setChecked(true);
    form.onSubmit();
    assertEquals(1, submitted.size());
    // Values are keyed by each pane's key. The checkbox gives the string "true", and the radio
    // group gives the chosen option's value rather than its label.
    assertEquals("5551234", submitted.get(0).get("msisdn"));
    assertEquals("true", submitted.get(0).get("terms"));
    assertEquals("y", submitted.get(0).get("plan"));
  }

  @Test public void formShownInTheCallersDialogIsCheckedAndReadThereAndAnUncheckedChoiceGivesNoValue() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    DcbActionDialogBuilder form = new Builder()
        .addTextInput("Phone", "msisdn", "", "[0-9]{6,}", "Digits, please", 3, false, false)
        .addRadioGroup("plan", new Option[] {new Option("Month", "m"), new Option("Year", "y")}, -1, -1, null, false)
        .build();
    List<Map> submitted = new ArrayList<>();
    form.setOnClickListener((dialog, which) -> submitted.add(form.getParams()));
    // A plain dialog from the caller. Only configureDialog fills it, and checking and reading
    // happen in it.
    Dialog dialog = new Dialog(activity);
    form.configureDialog(activity, dialog, new DefaultDialogFactory(activity));
    dialog.show();

    first(dialog, EditText.class).setText("12");
    form.onSubmit();
    assertEquals(0, submitted.size());
    first(dialog, EditText.class).setText("5551234");
    form.onSubmit();
    assertEquals("5551234", submitted.get(0).get("msisdn"));
    // With no choice made, the key is absent altogether, not mapped to an empty value.
    assertFalse(submitted.get(0).containsKey("plan"));
  }

  private static <T extends View> T first(Dialog d, Class<T> type) {
    return all(d, type).get(0);
  }

  /**
   * Views are listed depth-first from the decor view, so "first" means first in layout order.
   */
  private static <T extends View> List<T> all(Dialog d, Class<T> type) {
    List<T> found = new ArrayList<>();
    collect(d.getWindow().getDecorView(), type, found);
    return found;
  }

  private static <T extends View> void collect(View v, Class<T> type, List<T> found) {
    if (type.isInstance(v)) found.add(type.cast(v));
    if (v instanceof ViewGroup) {
      // Walks the children recursively, so views nested at any depth are found.
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, found);
    }
  }

  private static List<String> shown(Dialog d) {
    List<String> texts = new ArrayList<>();
    for (android.widget.TextView t : all(d, android.widget.TextView.class)) {
      // Checkboxes, radio buttons and edit fields are TextViews too, so their texts count. Hidden
      // error messages do not.
      if (t.getVisibility() == View.VISIBLE) texts.add(t.getText().toString());
    }
    return texts;
  }
}
