package dialog.lib;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/** A button inside the form that submits it, as the dialog's own submit button does. */
public class ButtonPane extends BasePane {
    private final String text;
    private DcbActionDialogBuilder builder;

    protected ButtonPane(String text) {
        this.text = text;
    }

    protected ButtonPane(Bundle bundle) {
        this(bundle.getString("com.fortumo.android.key.LABEL"));
    }

    /**
     * Set this before createView: the click listener takes the builder then, so a later call does
     * not reach a button already built.
     */
    void setDialogBuilder(DcbActionDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public View createView(Context context, DialogFactory factory) {
        Button button = factory.createPrimaryButton();
        button.setText(text);
        button.setOnClickListener(new SubmitClickListener(builder));
        return button;
    }

    /**
     * With no param and no value, the button adds nothing to the submitted fields and always
     * validates.
     */
    @Override
    public String getParam() {
        return null;
    }

    @Override
    public String readValue(View content) {
        return null;
    }

    @Override
    public Bundle captureState(View content) {
        // The user can change nothing here, so the saved state is just the label.
        return toBundle();
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("com.fortumo.android.key.LABEL", text);
        return bundle;
    }

    @Override
    public boolean validate(View content) {
        return true;
    }

    @Override
    public boolean isRemembered() {
        return false;
    }
}
