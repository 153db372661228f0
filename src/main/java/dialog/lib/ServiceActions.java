package dialog.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import mp.lib.model.ActionFactory;
import mp.lib.model.ActionModel;
import mp.lib.model.HttpAction;
import mp.lib.model.MessageSource;
import mp.lib.model.ParamEntry;

/**
 * The card form of a card-billing service (ui_predefined): one field for each parameter with a
 * pattern that its HTTP actions ask for, a chooser for the card's state (param "state", dialog 16),
 * and a button for each action. A button checks the fields, fills its action's parameters with
 * them, and hands the action on. Its params map lasts as long as the builder: "__state__" holds the
 * chosen state, "__success__" the server's success text, which the form then shows instead.
 */
public class ServiceActions extends DialogBuilderBase implements View.OnClickListener,
        DialogInterface.OnCancelListener {
    /**
     * The name of the state parameter, and also the tag of its chooser button.
     */
    static final String STATE = "state";

    private final MessageSource service;
    private final String name;
    /**
     * A HashMap copy of the given map, so the form's edits never reach the caller's map and the
     * Serializable cast in getArguments holds.
     */
    private final HashMap params;
    /**
     * TreeMaps keep actions and fields in name order, so buttons and submitted fields follow a
     * sorted order.
     */
    private final Map actions = new TreeMap();
    private final Map fields = new TreeMap(); // param name -> EditText
    private final Map patterns = new HashMap(); // param name -> Pattern
    private int iconId = -1;
    private Button stateButton;
    private Dialog dialog;

    public ServiceActions(MessageSource service, String name, Map params, Map actionsByName) {
        this.service = service;
        this.name = name;
        this.params = params == null ? new HashMap() : new HashMap(params);
        // actionsByName must not be null.
        this.actions.putAll(actionsByName);
    }

    ServiceActions(Context context, MessageSource service, Bundle bundle) {
        // Rebuilds the form from the bundle made by getArguments. The actions come back from the
        // numbered sub-bundles.
        this(service, bundle.getString("com.fortumo.android.bundle.NAME"),
                (Map) bundle.getSerializable("com.fortumo.android.bundle.PARAMS"), new HashMap());
        iconId = bundle.getInt("com.fortumo.android.key.ICON_ID_KEY", -1);
        // A missing count means there are no actions.
        int count = bundle.getInt("com.fortumo.android.bundle.ACTION_COUNT", 0);
        for (int i = 0; i < count; i++) {
            ActionModel action = ActionFactory.createAction(context, service,
                    bundle.getBundle("com.fortumo.android.bundle.ACTION_" + i));
            // If two actions share a name, the last one read wins.
            actions.put(action.getName(), action);
        }
    }

    @Override
    public Dialog createDialog(Context context, DialogFactory factory) {
        // Kept so that onClick can dismiss it.
        dialog = factory.createBaseDialog();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setMinimumWidth(ResourceLoader.dpToPixels(context, 280.0F));
        if (iconId != -1) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconId);
            content.addView(icon);
        }
        // Fields are rebuilt each time, so views from an earlier dialog are dropped. Patterns keep
        // their entries and are overwritten by name.
        fields.clear();
        String success = (String) params.get("__success__");
        // After a success only the message and an OK button show. OK has no tag, so onClick
        // dismisses the dialog.
        if (success != null) {
            TextView text = factory.createLinkTextView();
            text.setText(success);
            content.addView(text);
            Button ok = factory.createPrimaryButton();
            ok.setText(ResourceLoader.getString(context, "ok"));
            content.addView(ok);
            ok.setOnClickListener(this);
        } else {
            // All fields come first, then all buttons. Each button is labelled and tagged with its
            // action's name.
            for (Object a : actions.values()) {
                addFields(context, factory, content, (ActionModel) a);
            }
            for (Object actionName : actions.keySet()) {
                Button button = factory.createPrimaryButton();
                button.setText((String) actionName);
                button.setTag(actionName);
                button.setOnClickListener(this);
                content.addView(button);
            }
        }
        factory.setScrollableContent(dialog, true, content);
        dialog.setOnCancelListener(this);
        return dialog;
    }

    private void addFields(Context context, DialogFactory factory, LinearLayout content, ActionModel action) {
        // Only HTTP actions declare fields.
        if (!(action instanceof HttpAction)) {
            return;
        }
        Bundle bundle = action.toBundle();
        Map declared = (Map) bundle.getSerializable("com.fortumo.android.bundle.PARAMS");
        // Copied into a TreeMap so the params are visited in key order.
        for (Object o : new TreeMap(declared).values()) {
            ParamEntry entry = (ParamEntry) o;
            // Only one state chooser is made, even when several actions ask for the state, and the
            // state never gets a text field, even with a pattern.
            if (STATE.equalsIgnoreCase(entry.getName()) && stateButton == null) {
                stateButton = factory.createDropdownButton();
                stateButton.setTag(STATE);
                stateButton.setOnClickListener(this);
                content.addView(stateButton);
            } else if (entry.getPattern() != null && !fields.containsKey(entry.getName())) {
                EditText field = factory.createEditField();
                field.setHint(entry.getName());
                field.setId(DcbActionDialogBuilder.nextId());
                // Prefilled from earlier input kept in params. A missing value leaves the field
                // empty.
                field.setText((String) params.get(entry.getName()));
                field.setOnFocusChangeListener(new FocusValidator(this, action, entry.getName()));
                fields.put(entry.getName(), field);
                patterns.put(entry.getName(), entry.getPattern());
                content.addView(field);
            }
        }
    }

    @Override
    public void configureDialog(Context context, Dialog dialog, DialogFactory factory) {
        if (stateButton != null) {
            // Shows the chosen state's name, or the cc_card_state_na string when no code matches.
            String code = (String) params.get("__state__");
            String label = ResourceLoader.getString(context, "cc_card_state_na");
            for (CardState state : CardState.getAll()) {
                if (state.code.equals(code)) {
                    label = state.getName();
                }
            }
            stateButton.setText(label);
        }
    }

    /** Marks a field whose text breaks the pattern (an empty one too, when asked); true when it is fine. */
    public boolean highlightIf(EditText field, Pattern pattern, boolean emptyIsError) {
        String text = field.getText().toString();
        // Empty text is judged by emptyIsError, not by the pattern. Other text must match the
        // whole pattern: \d{3} fails "1234".
        boolean wrong = text.length() == 0 ? emptyIsError : !pattern.matcher(text).matches();
        field.setTextColor(wrong ? Color.RED : Color.WHITE);
        return !wrong;
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag == null) {
            // Only the OK button shown after a success has no tag.
            dialog.dismiss();
        } else if (STATE.equals(tag)) {
            ((Activity) view.getContext()).showDialog(16);
        } else {
            // The tag is the action's name.
            submit((ActionModel) actions.get(tag));
        }
    }

    private void submit(ActionModel action) {
        boolean valid = true;
        for (Object n : fields.keySet()) {
            // highlightIf runs first, so every field is checked and marked even after one fails.
            valid = highlightIf((EditText) fields.get(n), (Pattern) patterns.get(n), true) && valid;
        }
        if (!valid) {
            return;
        }
        for (Object n : fields.keySet()) {
            String value = ((EditText) fields.get(n)).getText().toString();
            // Saved in params, so a rebuilt form shows the same input.
            params.put(n, value);
            fill(action, (String) n, value);
        }
        // The state is sent only when one was chosen.
        if (params.get("__state__") != null) {
            fill(action, STATE, (String) params.get("__state__"));
        }
        handleAction(action);
    }

    private static void fill(ActionModel action, String param, String value) {
        // Only params the action declares are filled, keeping their required flag and pattern. The
        // others still stay in params.
        ParamEntry declared = action instanceof HttpAction ? ((HttpAction) action).getParam(param) : null;
        if (declared != null) {
            action.addParam(new ParamEntry(declared.getName(), value, declared.isRequired(), declared.getPattern()));
        }
    }

    @Override
    public void onCancel(DialogInterface d) {
        if (cancelListener != null) {
            cancelListener.onCancel(d);
        }
    }

    @Override
    public Map getParams() {
        return params;
    }

    @Override
    public Bundle getArguments() {
        Bundle bundle = new Bundle();
        bundle.putString("com.fortumo.android.key.ATYPE", "CCB");
        bundle.putString("com.fortumo.android.bundle.NAME", name);
        // Params travels whole in the bundle, so every value in it must be serializable.
        bundle.putSerializable("com.fortumo.android.bundle.PARAMS", (Serializable) params);
        bundle.putInt("com.fortumo.android.key.ICON_ID_KEY", iconId);
        // Actions are saved in name order with their count, which the bundle constructor reads
        // back.
        List list = new ArrayList(actions.values());
        bundle.putInt("com.fortumo.android.bundle.ACTION_COUNT", list.size());
        for (int i = 0; i < list.size(); i++) {
            bundle.putBundle("com.fortumo.android.bundle.ACTION_" + i, ((ActionModel) list.get(i)).toBundle());
        }
        return bundle;
    }

    @Override
    public void onStateChanged(int newState) {
        // The state number given is kept as the icon resource that the next createDialog shows.
        iconId = newState;
    }
}
