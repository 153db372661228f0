package dialog.lib;

import android.content.Context;
import android.os.Bundle;

import mp.lib.model.MessageSource;

/** Rebuilds a saved form dialog builder: a carrier-billing form or a card form. */
public final class ActionDialogFactory {
    public static DialogBuilderBase create(Context context, MessageSource service, Bundle bundle) {
        // Only an ATYPE of exactly "DCB" picks the carrier form. A missing key or any other value
        // gives the card form.
        if ("DCB".equals(bundle.getString("com.fortumo.android.key.ATYPE"))) {
            return new DcbActionDialogBuilder(bundle);
        }
        return new ServiceActions(context, service, bundle);
    }
}
