/*
 * Groups named child actions under a single name and passes them on together as one dialog step.
 * It round-trips through an Android Bundle: toBundle writes a type marker, the name, a count and
 * one nested bundle per child under indexed keys, and the Bundle constructor reads them back
 * through ActionFactory. When execute runs, it hands the callback a ServiceActions built from the
 * name, the parameters collected by addParam and a name-to-action map of the children.
 */
package dialog.lib;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mp.lib.model.ActionFactory;
import mp.lib.model.ActionModel;
import mp.lib.model.MessageSource;
import mp.lib.model.ParamEntry;
import mp.lib.model.PaymentMessage;
import mp.lib.model.PaymentProcessor.ResultCallback;

public class PredefinedAction implements ActionModel {

    private final String name;
    /**
     * Null when built from a bundle with no children, so each method that reads it first maps null
     * to a size of 0.
     */
    private final List actions;
    /**
     * Keyed by parameter name; a later entry with the same name replaces the earlier value.
     */
    private Map params;

    public PredefinedAction(final String name, final List actions) {
        this.name = name;
        // Keeps the caller's list reference, so later changes to that list show up in this action.
        this.actions = actions;
        this.params = new HashMap();
    }

    public PredefinedAction(final Context context, final MessageSource serviceInfo,
                            final Bundle bundle) {
        // A missing count reads as 0 and leaves actions null rather than empty.
        final int actionCount = bundle.getInt("com.fortumo.android.bundle.ACTION_COUNT", 0);
        this.name = bundle.getString("com.fortumo.android.bundle.NAME");
        this.params = new HashMap();

        if (actionCount > 0) {
            this.actions = new ArrayList();
            for (int i = 0; i < actionCount; i++) {
                // ActionFactory may return null; such entries are skipped, so the list can be
                // shorter than the count. With a count of 3 and a null result for ACTION_1, the
                // list holds 2 actions, and toBundle later writes them as ACTION_0 and ACTION_1
                // with a count of 2.
                ActionModel action = ActionFactory.createAction(context, serviceInfo,
                    bundle.getBundle("com.fortumo.android.bundle.ACTION_" + i));
                if (action != null) {
                    NoOpLogger.logDebug("Adding " + action.getName() + " to predefined actions");
                    actions.add(action);
                } else {
                    NoOpLogger.logDebug("Trying to deserialize CCB action but it is null");
                }
            }
        } else {
            this.actions = null;
        }
    }

    /**
     * A fresh map is built on every call. Children that share a name collapse to the last one:
     * children a, b, a give a map of two entries in which "a" points to the third child.
     */
    private Map buildActionMap() {
        final int actionNum = (actions != null) ? actions.size() : 0;
        Map actionMap = new HashMap();
        for (int i = 0; i < actionNum; i++) {
            ActionModel action = (ActionModel) actions.get(i);
            actionMap.put(action.getName(), action);
        }
        return actionMap;
    }

    @Override
    public Bundle toBundle() {
        final int actionNum = (actions != null) ? actions.size() : 0;
        Bundle bundle = new Bundle();
        // The Bundle constructor here does not read the type value back.
        bundle.putString("com.fortumo.android.bundle.TYPE", "ui_predefined");
        bundle.putString("com.fortumo.android.bundle.NAME", name);
        // With no children the count key is left out, which the Bundle constructor reads back as
        // 0, giving null actions.
        if (actionNum > 0) {
            bundle.putInt("com.fortumo.android.bundle.ACTION_COUNT", actionNum);

            for (int i = 0; i < actionNum; i++) {
                bundle.putBundle("com.fortumo.android.bundle.ACTION_" + i,
                    ((ActionModel) actions.get(i)).toBundle());
            }
        }
        NoOpLogger.logDebug("bundle: " + bundle.toString());

        return bundle;
    }

    @Override
    public void addParam(ParamEntry entry) {
        // Entries with a null name or value are dropped silently, and so is a null entry.
        if (entry != null && entry.getName() != null && entry.getValue() != null) {
            params.put(entry.getName(), entry.getValue());
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        final int actionNum = (actions != null) ? actions.size() : 0;
        // Builds a comma-joined list of child names; name "pack" with children a and b gives "pack
        // actions: [a,b]", and no children give "pack actions: []".
        String actionNames = "";
        for (int i = 0; i < actionNum; i++) {
            if (actionNames.length() != 0) actionNames += ",";
            actionNames += ((ActionModel) actions.get(i)).getName();
        }
        return getName() + " actions: [" + actionNames + "]";
    }

    @Override
    public void execute(MessageSource service, PaymentMessage message, Map externals, ResultCallback callback) {
        // The message and externals arguments are not used; the callback gets the dialog data
        // directly, without any payment being made here.
        callback.onActionDialogReady(new ServiceActions(service, name, params, buildActionMap()));
    }
}
