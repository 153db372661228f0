package com.evrotia.goscreenlock.theme.living.getjar;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric's Activity, with managed dialogs as Android has them: showDialog prepares a dialog
 * again each time it is shown, and removeDialog closes it (Robolectric's own prepare it only once,
 * and only forget it, leaving it on screen).
 */
@Implements(Activity.class)
public class DialogShadowActivity extends ShadowActivity {
  @Implementation
  @Override
  protected boolean showDialog(int id, Bundle args) {
    Dialog dialog = getDialogById(id);
    if (dialog == null) {
      return super.showDialog(id, args);
    }
    ReflectionHelpers.callInstanceMethod(Activity.class, realActivity, "onPrepareDialog",
        ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, args));
    dialog.show();
    return true;
  }

  @Implementation
  @Override
  protected void removeDialog(int id) {
    Dialog dialog = getDialogById(id);
    if (dialog != null) {
      dialog.dismiss();
    }
    super.removeDialog(id);
  }
}
