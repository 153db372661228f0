package dialog.lib;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

/** A text of the form, HTML with links; it has no value. */
public class LabelPane extends BasePane {
    private final String text;

    protected LabelPane(String text) {
        this.text = text;
    }

    protected LabelPane(Bundle bundle) {
        this(bundle.getString("com.fortumo.android.key.LABEL"));
    }

    @Override
    public View createView(Context context, DialogFactory factory) {
        TextView view = factory.createLinkTextView();
        // A null text shows as empty.
        view.setText(text == null ? "" : Html.fromHtml(text));
        return view;
    }

    @Override
    public String getParam() {
        // There is no param, so the label contributes no value, and validate always passes.
        return null;
    }

    @Override
    public String readValue(View content) {
        return null;
    }

    @Override
    public Bundle captureState(View content) {
        // Nothing here is editable, so the saved state is just the text.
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
