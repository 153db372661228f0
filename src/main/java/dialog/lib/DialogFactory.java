package dialog.lib;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Builds the payment library's dialogs and their widgets in code. Button names come in threes
 * (primary id 4, secondary id 6, tertiary id 5; null hides one); the dialog's root has id 9.
 */
public interface DialogFactory {
    boolean isCompact();

    /**
     * An empty dialog; ServiceActions fills it with setScrollableContent.
     */
    Dialog createBaseDialog();

    Button createDropdownButton();

    /**
     * The buttons take the same ids as in a buttons dialog, and a null text hides its button.
     */
    Dialog createInputDialog(String titleText, String bodyText, String defaultValue, String fieldText,
            int inputType, String primaryButtonText, String secondaryButtonText, String optionButtonText,
            OnClickListener listener);

    Dialog createProgressDialog(String message);

    Dialog createMessageDialog(String message, OnClickListener listener);

    /**
     * buttonNames are in primary, secondary, tertiary order. The listener tells the buttons apart
     * by their ids.
     */
    Dialog createButtonsDialog(String topHeaderText, String[] buttonNames, View content, OnClickListener listener);

    void setFeature(String name, String value);

    Button createPrimaryButton();

    Button createSecondaryButton();

    /** The cart: buy id 4, info id 6, credits dropdown id 7, price id 8, alternative id 11. */
    Dialog createPaymentDialog(String headerText, Drawable icon, OnClickListener listener);

    Button createTextButton();

    Button createPlainButton();

    Button createTitledButton(String header, String body);

    Spinner createSpinner();

    TextView createLinkTextView();

    TextView createTitleView(boolean large);

    AutoCompleteTextView createAutoCompleteField();

    EditText createEditField();

    Dialog createWebViewDialog(String content, String[] buttonNames, OnClickListener listener);

    CheckBox createCheckBox();

    RadioButton createRadioButton();

    Dialog createPoweredButtonsDialog(String topHeaderText, String[] buttonNames, View content,
            OnClickListener listener);

    void setScrollableContent(Dialog dialog, boolean header, View content);
}
