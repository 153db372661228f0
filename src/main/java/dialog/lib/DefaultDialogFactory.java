/*
 * Builds every dialog and styled widget the library shows, all programmatically, with no layout
 * files. createBaseDialog makes a bordered, untitled window, and each dialog builder fills it with
 * views that sit in RelativeLayout or LinearLayout trees, linked by fixed integer view ids. Text
 * sizes pass through adjustForScreen, which depends on the compact flag set once in the
 * constructor. Sizes in dp pass through scaleDp. setFeature stores footer text, alternate-button
 * text and a button-order flag, which later createPaymentDialog and createButtonsDialog calls
 * read, so features must be set before those dialogs are built. Images and strings come from
 * ResourceLoader by name.
 */
package dialog.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Listeners passed to the dialog builders get the clicked view and can tell the buttons apart by
 * id. In the three-name button dialogs, buttonNames[0] gets id 4, buttonNames[1] gets id 6 and
 * buttonNames[2] gets id 5. The input dialog uses 4 for primary, 5 for option and 6 for cancel.
 * The payment dialog uses 4 for buy, 6 for info and 11 for the alternate button.
 */
public class DefaultDialogFactory implements DialogFactory {
	protected Context context;
	/**
	 * Set only in the constructor. When true, adjustForScreen adds 2 to every size it is given, so
	 * text gets larger rather than smaller.
	 */
	private boolean compact;
	/**
	 * Written by setFeature and read only by createButtonsDialog, where true lays the buttons out
	 * right to left.
	 */
	private boolean reverseButtons;
	/**
	 * Footer text for createPaymentDialog, rendered as HTML. The terms view stays hidden while
	 * this is null or empty.
	 */
	private String footerText = null;
	/**
	 * Label for the extra text button in createPaymentDialog. That button is only added when this
	 * is non-empty.
	 */
	private String altButtonText = null;

	/**
	 * Keeps the context for every later view it builds, and settles the compact flag once. A later
	 * configuration change does not update the flag.
	 */
	public DefaultDialogFactory(Context context) {
		this.context = context;
		// Read from the JVM system properties, not from Build. Either this value or Build.BRAND
		// matching the checked string, case-insensitively, turns compact on.
		String nookModel = System.getProperty("ro.nook.manufacturer");
		String osManufacturer = Build.BRAND;

		// extra-large screens and Nook devices get larger text
		compact = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE || (osManufacturer != null && osManufacturer.equalsIgnoreCase("nook")) ||
			(nookModel != null && nookModel.equalsIgnoreCase("nook"));
	}

	@Override
	public boolean isCompact() {
		return compact;
	}

	@Override
	public Dialog createBaseDialog() {
		// Every dialog builder here starts from this window, so the background, the untitled frame
		// and the lack of dimming apply to all of them.
		final Dialog dialog = new Dialog(context);
		int backgroundColor = 0xee424242;
		// Both gradient stops are the same color, so the fill is flat. The 1-pixel stroke draws
		// the border that the 1-pixel padding on the dialog roots leaves visible.
		GradientDrawable background = new GradientDrawable(Orientation.TOP_BOTTOM,
				new int[] { backgroundColor, backgroundColor });
		background.setGradientType(GradientDrawable.RECTANGLE);
		background.setDither(false);
		background.setCornerRadius(0.0f);
		background.setStroke(1, 0xffaaaaaa);

		final Window window = dialog.getWindow();
		// The InsetDrawable keeps 12 dp of transparent space on each side between the window edge
		// and the drawn panel.
		window.setBackgroundDrawable(new InsetDrawable(background, scaleDp(12)));
		// requestFeature has to run before any content is set on the window. It is safe here
		// because the dialog is brand new, and callers add their content only after this method
		// returns.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		// Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		return dialog;
	}

	@Override
	public Button createDropdownButton() {
		// Public wrapper, so callers get the same dropdown-styled button that createPaymentDialog
		// uses internally.
		return buildDropdownButton();
	}

	/**
	 * Lays out the title, an optional body label, a single-line edit field, the primary button, an
	 * optional option button, an optional lock icon and an optional cancel text button in one
	 * RelativeLayout, then wraps it in the scrollable container. bodyText, optionButtonText and
	 * secondaryButtonText may each be null, which drops their view. The same listener receives
	 * clicks from every button shown.
	 */
	@Override
	public Dialog createInputDialog(String titleText, String bodyText,
			String defaultValue, String fieldText, int inputType,
			String primaryButtonText, String secondaryButtonText,
			String optionButtonText, OnClickListener listener) {
		final Dialog dialog = createBaseDialog();

		RelativeLayout content = new RelativeLayout(context);

		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 1.0f);
		layoutParams.setMargins(scaleDp(12), scaleDp(12), scaleDp(12), scaleDp(10));
		content.setLayoutParams(layoutParams);

		final TextView titleView = createTitleView(false);

		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		titleParams.setMargins(0, scaleDp(4), 0, 0);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		titleView.setLayoutParams(titleParams);

		// Ids in this RelativeLayout are anchors for the rules of other views. The label is placed
		// BELOW 1, the field BELOW 9, and the buttons BELOW 12 or relative to 4. Changing one id
		// without the matching addRule breaks the stacking.
		titleView.setId(1);
		titleView.setText(titleText);
		content.addView(titleView);

		final TextView labelView = createLinkTextView();
		RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		labelParams.setMargins(0, scaleDp(4), 0, 0);
		labelParams.addRule(RelativeLayout.BELOW, 1);
		labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		labelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		labelView.setLayoutParams(labelParams);

		labelView.setId(9);
		// With no body text, the label is still added but marked GONE, so the field's BELOW 9 rule
		// keeps a valid anchor.
		if(bodyText != null) {
			labelView.setText(bodyText);
		} else {
			labelView.setVisibility(View.GONE);
		}

		content.addView(labelView);
		final EditText editField = createEditField();
		RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		inputParams.setMargins(0, scaleDp(10), 0, 0);
		inputParams.addRule(RelativeLayout.BELOW, 9);
		inputParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		inputParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		// The hint shows fieldText. defaultValue, when given, pre-fills the text. With a null
		// defaultValue the field starts empty.
		editField.setHint(fieldText);
		editField.setId(12);
		editField.setLayoutParams(inputParams);
		editField.setSingleLine(true);
		editField.setInputType(inputType);
		if (defaultValue != null) {
			editField.setText(defaultValue);
		}
		content.addView(editField);

		final Button primaryButton = createPrimaryButton();

		RelativeLayout.LayoutParams primaryParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Anchored to the right edge and 20 dp below the edit field. The option button, cancel
		// button and icon all position themselves against this id 4.
		primaryParams.setMargins(0, scaleDp(20), 0, 0);
		primaryParams.addRule(RelativeLayout.BELOW, 12);
		primaryParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		primaryButton.setLayoutParams(primaryParams);
		primaryButton.setOnClickListener(listener);

		primaryButton.setId(4);
		primaryButton.setText(primaryButtonText);
		content.addView(primaryButton);

		// The option button sits 10 dp to the left of the primary button on the same row, and
		// shares its listener.
		if (optionButtonText != null) {
			final Button optionButton = createSecondaryButton();

			RelativeLayout.LayoutParams optionParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			optionParams.setMargins(0, scaleDp(20), scaleDp(10), 0);
			optionParams.addRule(RelativeLayout.LEFT_OF, 4);
			optionParams.addRule(RelativeLayout.BELOW, 12);
			optionButton.setLayoutParams(optionParams);
			optionButton.setOnClickListener(listener);
			optionButton.setId(5);
			optionButton.setText(optionButtonText);
			content.addView(optionButton);
		}

		// Stays -1 unless the lock icon is actually added, which tells the cancel button whether
		// to sit beside the icon or at the left edge.
		int parentId = -1;
		// The icon is tried for an input type equal to 2, or for any type whose bits include the
		// text password variation. For example, the visible-password variation 0x90 also matches,
		// because 0x90 & 0x80 == 0x80.
		if(inputType == 2 || (inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
			Drawable secureIcon = ResourceLoader.getDrawable(context, "secure");
			// A missing "secure" drawable skips the icon entirely, leaving parentId at -1.
			if (secureIcon != null) {
				RelativeLayout.LayoutParams layoutParams4;
				parentId = 546;
				RelativeLayout iconContainer = new RelativeLayout(context);
				// The container is given a height of 1, but aligning its top and bottom to the
				// primary button stretches it to that button's height. This lets the icon inside
				// center vertically on the button row.
				layoutParams4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 1);
				layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutParams4.addRule(RelativeLayout.ALIGN_TOP, 4);
				layoutParams4.addRule(RelativeLayout.ALIGN_BOTTOM, 4);
				layoutParams4.setMargins(scaleDp(5), 0, scaleDp(6), 0);

				iconContainer.setLayoutParams(layoutParams4);
				iconContainer.setId(parentId);

				ImageView icon = new ImageView(context);
				// Fixed at 15 by 20 dp. FIT_CENTER with adjustViewBounds keeps the drawable's
				// aspect ratio inside that box.
				layoutParams4 = new RelativeLayout.LayoutParams(scaleDp(15), scaleDp(20));
				layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutParams4.addRule(RelativeLayout.CENTER_VERTICAL);
				icon.setId(547);
				icon.setLayoutParams(layoutParams4);
				icon.setImageDrawable(secureIcon);
				icon.setAdjustViewBounds(true);
				icon.setScaleType(ScaleType.FIT_CENTER);

				iconContainer.addView(icon);
				content.addView(iconContainer);
			}
		}
		if(secondaryButtonText != null)
		{
			final Button cancelButton = createPlainButton();

			RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			cancelParams.setMargins(0, scaleDp(12), 0, 0);
			// ALIGN_BASELINE to the primary button keeps the cancel text on the same text line as
			// the primary label, even though the two buttons differ in padding and background.
			cancelParams.addRule(RelativeLayout.ALIGN_BASELINE, 4);
			// When the icon exists, the cancel button goes to its right so the two do not overlap.
			// Otherwise it hugs the left edge.
			if(parentId != -1)
			{
				cancelParams.addRule(RelativeLayout.RIGHT_OF, parentId);
			} else
			{
				cancelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
			cancelButton.setLayoutParams(cancelParams);
			cancelButton.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			cancelButton.setText(secondaryButtonText);
			cancelButton.setTextColor(0xff7bde39);

			cancelButton.setOnClickListener(listener);
			cancelButton.setId(6);
			cancelButton.setTextSize(adjustForScreen(14.0f));
			cancelButton.setSingleLine(false);
			cancelButton.setShadowLayer(1, 0, 1, android.graphics.Color.TRANSPARENT);

			content.addView(cancelButton);
		}
		// Passing false means the hidden header label is not created. The RelativeLayout goes
		// inside a ScrollView, so tall content scrolls instead of being cut off.
		setScrollableContent(dialog, false, content);
		return dialog;
	}

	/**
	 * Shows an indeterminate spinner next to the message. Unlike the other builders, it uses
	 * addContentView instead of setContentView, and it has no buttons or listener.
	 */
	@Override
	public Dialog createProgressDialog(String message) {
		final Dialog dialog = createBaseDialog();
		int margin = scaleDp(12);

		final TextView textView = new TextView(context);
		textView.setId(1);
		textView.setText(message);
		textView.setTextSize(adjustForScreen(14.0f));

		textView.setTextColor(Color.WHITE);
		textView.setPadding(margin, 0, 0, 0);

		final ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);

		final LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The spinner is fixed at 48 by 48 dp. The text takes the rest of the row, and
		// setMinimumWidth keeps the whole row at least 250 dp wide.
		linearLayout.addView(progressBar, scaleDp(48), scaleDp(48));
		linearLayout.addView(textView, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);

		linearLayout.setPadding(margin, margin, margin, margin);
		linearLayout.setMinimumWidth(scaleDp(250));

		dialog.addContentView(linearLayout, new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		return dialog;
	}

	/**
	 * Builds a gray message label and hands it to createButtonsDialog with only the middle name
	 * set. The single button is the outline button with id 6.
	 */
	@Override
	public Dialog createMessageDialog(String message, OnClickListener listener) {
		final TextView textView = new TextView(context);
		textView.setId(1);
		textView.setText(message);
		textView.setTextSize(adjustForScreen(14.0f));

		textView.setTextColor(Color.rgb(0xaa, 0xaa, 0xaa));
		// Its array has exactly three entries, so the length check in createButtonsDialog always
		// passes for this call.
		return createButtonsDialog(null, new String[] { null, ResourceLoader.getString(context, "ok"), null }, textView, listener);
	}

	/**
	 * Stacks an optional HTML header, the caller's content view and a row of up to three buttons
	 * in a vertical LinearLayout. It returns null, after a warning, when buttonNames does not have
	 * exactly three entries. A null entry leaves its button out of the row. The content view's
	 * layout params are replaced here.
	 */
	@Override
	public Dialog createButtonsDialog(String topHeaderText, String[] buttonNames,
			View content, OnClickListener listener) {
		Dialog dialog = null;
		if (buttonNames.length != 3) {
			NoOpLogger.logWarning("To IDialogInterface should be passes 3 button names");
		} else {
			dialog = createBaseDialog();

			LinearLayout rootLayout = new LinearLayout(context);
			rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			rootLayout.setOrientation(LinearLayout.VERTICAL);

			if (topHeaderText != null) {


				final TextView headerText = new TextView(context);
				// The header goes through Html.fromHtml, so markup in topHeaderText is rendered.
				// createPaymentDialog, by contrast, sets its header as plain text.
				headerText.setText(Html.fromHtml(topHeaderText));
				headerText.setTextColor(android.graphics.Color.WHITE);
				headerText.setTextSize(adjustForScreen(14.0f));
				headerText.setBackgroundColor(0xff252525);

				headerText.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

				headerText.setPadding(scaleDp(12), scaleDp(10), scaleDp(12), scaleDp(8));
				rootLayout.addView(headerText);
			}


			LinearLayout buttonsLayout = new LinearLayout(context);
			buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
			buttonsLayout.setPadding(scaleDp(12), scaleDp(9), scaleDp(12), scaleDp(14));
			// Weight 0 keeps the button row at its wrapped height, while the content's weight of 1
			// takes any spare vertical space.
			buttonsLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT, 0.0f));
			// Each button has weight 0.3333 against a weightSum of 1, so three buttons share the
			// width about equally. With one or two buttons, the unused weight is left as space and
			// the centered gravity keeps them in the middle.
			buttonsLayout.setWeightSum(1.0f);
			buttonsLayout.setGravity(Gravity.CENTER_HORIZONTAL);

			// This single params object is shared by both outline buttons, so any later change to
			// its margins affects both.
			final LayoutParams outlineParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, 0.3333f);
			outlineParams.setMargins(scaleDp(9), 0, 0, 0);

			final LayoutParams primaryParams;
			primaryParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, 0.3333f);

			final Button primary = createPrimaryButton();
			primary.setLayoutParams(primaryParams);
			primary.setId(4);
			primary.setOnClickListener(listener);
			// The button object is always created and wired. It is attached to the row only when
			// its name is non-null.
			if (buttonNames[0] != null) {
				primary.setText(buttonNames[0]);

				buttonsLayout.addView(primary);
			}

			final Button secondary = createOutlineButton();
			secondary.setLayoutParams(outlineParams);
			secondary.setId(6);
			secondary.setOnClickListener(listener);
			if (buttonNames[1] != null) {
				secondary.setText(buttonNames[1]);

				buttonsLayout.addView(secondary);
			}

			final Button tertiary = createOutlineButton();
			tertiary.setLayoutParams(outlineParams);
			tertiary.setId(5);
			tertiary.setOnClickListener(listener);
			if (buttonNames[2] != null) {
				tertiary.setText(buttonNames[2]);

				buttonsLayout.addView(tertiary);
			}
			// Reverse mode rebuilds the row from scratch: it empties the row and then re-adds the
			// buttons present, in the order [2], [1], [0].
			if(reverseButtons)
			{
				// Removing all the views first keeps the forward-order buttons from staying in the
				// row.
				buttonsLayout.removeAllViews();
				final LayoutParams genParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, 0.3333f);
				// Gives both outline buttons 9 dp on each side, instead of only on the left as in
				// forward order, since they now sit before the primary button.
				outlineParams.setMargins(scaleDp(9), 0, scaleDp(9), 0);
				if (buttonNames[2] != null) {
					buttonsLayout.setLayoutParams(genParams);

					buttonsLayout.addView(tertiary);
				}
				if (buttonNames[1] != null) {
					buttonsLayout.setLayoutParams(genParams);

					buttonsLayout.addView(secondary);
				}
				if (buttonNames[0] != null) {
					buttonsLayout.setLayoutParams(genParams);

					buttonsLayout.addView(primary);
				}
				buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
				buttonsLayout.setPadding(scaleDp(12), scaleDp(9), scaleDp(12), scaleDp(14));
				// These lines restore the row's orientation, padding, layout params, weight sum
				// and gravity to the values set before the reverse branch.
				buttonsLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT, 0.0f));
				buttonsLayout.setWeightSum(1.0f);
				buttonsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			final LinearLayout.LayoutParams contentParam = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
			contentParam.setMargins(scaleDp(12), scaleDp(12), scaleDp(12), scaleDp(12));
			// Overwrites whatever layout params the caller's view had, giving it 12 dp margins and
			// weight 1 in the vertical stack.
			content.setLayoutParams(contentParam);

			rootLayout.addView(content);
			rootLayout.addView(buttonsLayout);
			rootLayout.setId(9);

			// A 1-pixel padding keeps the children inside the 1-pixel stroke of the base
			// background.
			rootLayout.setPadding(1, 1, 1, 1);
			dialog.setContentView(rootLayout);
		}
		return dialog;
	}


	/**
	 * Only three names are recognised, compared case-insensitively. Any other name is logged and
	 * ignored. The values only affect dialogs built after this call.
	 */
	@Override
	public void setFeature(String name, String value) {
		NoOpLogger.logDebug("set feature: " + name + " : " + value);
		if("DialogFactory.FEATURE_FOOTER_TEXT".equalsIgnoreCase(name))
		{
			footerText = value;
		} else if("DialogFactory.FEATURE_REVERSE_BUTTON_ORDER".equalsIgnoreCase(name))
		{
			// Boolean.parseBoolean gives true only for "true" in any letter case. Null or any
			// other text turns reversing off.
			reverseButtons = Boolean.parseBoolean(value);
		} else if("DialogFactory.FEATURE_ALT_BUTTON_TEXT".equalsIgnoreCase(name))
		{
			altButtonText = value;
		}
	}

	/**
	 * Converts a dp count to pixels through ResourceLoader.dpToPixels, using this factory's
	 * context. Every margin, padding and fixed size in this class goes through it.
	 */
	protected int scaleDp(int dip) {
		return ResourceLoader.dpToPixels(context, (float) dip);
	}

	/**
	 * For example, with compact true, 14 becomes 16 and 18 becomes 20. With compact false, the
	 * size is returned unchanged.
	 */
	private float adjustForScreen(float v) {
		return compact ? (v+2) : v;
	}

	/**
	 * Builds the filled, gradient button used for confirming actions. Its background and text
	 * colors come from state lists that react to focus and press.
	 */
	@Override
	public Button createPrimaryButton()
	{
		final Button button = new Button(context);

		final int scale = scaleDp(3);

		int backgroundColor = 0xff5dd60f;
		// The idle gradient runs top to bottom. The pressed drawable further down uses the same
		// two colors bottom to top, so pressing visually inverts the fill.
		GradientDrawable background = new GradientDrawable(Orientation.TOP_BOTTOM,
				new int[] { backgroundColor, 0xff4c9226 });
		background.setGradientType(GradientDrawable.RECTANGLE);
		background.setDither(true);
		background.setCornerRadius(scale);
		background.setStroke(1, 0xff519725);

		int backgroundFocusColor = 0xff7bde39;
		GradientDrawable background2 = new GradientDrawable(Orientation.TOP_BOTTOM,
				new int[] { backgroundFocusColor, 0xff79b753 });
		background2.setGradientType(GradientDrawable.RECTANGLE);
		background2.setDither(true);
		background2.setCornerRadius(scale);
		background2.setStroke(1, 0xff519725);

		GradientDrawable background3 = new GradientDrawable(Orientation.BOTTOM_TOP,
				new int[] { backgroundColor, 0xff4c9226 });
		background3.setGradientType(GradientDrawable.RECTANGLE);
		background3.setDither(true);
		background3.setCornerRadius(scale);
		background3.setStroke(1, 0xff519725);

		// A StateListDrawable uses the first entry that matches, so a button both focused and
		// pressed shows the focused drawable. The empty state array has to be last, because it
		// matches everything.
		final StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_focused }, background2);
		selector.addState(new int[] { android.R.attr.state_pressed }, background3);
		selector.addState(new int[] {}, background);

		button.setBackgroundDrawable(selector);

		// All three entries are white, so the label color does not change with state. The state
		// list only keeps the structure parallel to the background.
		final int[][] states = new int[][] { new int[] { android.R.attr.state_focused },
				new int[] { android.R.attr.state_pressed }, new int[] {} };
		button.setTextColor(new ColorStateList(states, new int[] { android.graphics.Color.WHITE,
						android.graphics.Color.WHITE, android.graphics.Color.WHITE }));
		button.setTypeface(Typeface.DEFAULT_BOLD);
		button.setTextSize(adjustForScreen(14.0f));
		button.setSingleLine(false);
		button.setShadowLayer(1, 0, 1, 0xaa000000);

		// The vertical padding is 1 pixel less than 11 dp, while the outline button uses the full
		// 11 dp.
		final int ypadding = scaleDp(11) - 1;
		final int xpadding = scaleDp(10);
		button.setPadding(xpadding, ypadding, xpadding, ypadding);
		return button;
	}

	/**
	 * The secondary style is the outline button, with no changes.
	 */
	@Override
	public Button createSecondaryButton()
	{
		return createOutlineButton();
	}

	/**
	 * Builds the dark, outlined button used for secondary choices. It has the same
	 * focused/pressed/idle structure as the primary button, but a 2-pixel stroke and no bold or
	 * shadow.
	 */
	protected Button createOutlineButton() {
		final Button button = new Button(context);



		final int scale = scaleDp(3);

		int backgroundColor = 0xff373834;
		GradientDrawable background = new GradientDrawable(Orientation.TOP_BOTTOM,
				new int[] { backgroundColor, 0xff121212 });
		background.setGradientType(GradientDrawable.RECTANGLE);
		background.setDither(true);
		background.setCornerRadius(scale);
		background.setStroke(2, 0xff31322d);

		int backgroundFocusColor = 0xff5f615a;
		GradientDrawable background2 = new GradientDrawable(Orientation.TOP_BOTTOM,
				new int[] { backgroundFocusColor, 0xff343434 });
		background2.setGradientType(GradientDrawable.RECTANGLE);
		background2.setDither(true);
		background2.setCornerRadius(scale);
		background2.setStroke(2, 0xff31322d);

		GradientDrawable background3 = new GradientDrawable(Orientation.BOTTOM_TOP,
				new int[] { backgroundColor, 0xff121212 });
		background3.setGradientType(GradientDrawable.RECTANGLE);
		background3.setDither(true);
		background3.setCornerRadius(scale);
		background3.setStroke(2, 0xff31322d);

		final StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_focused }, background2);
		selector.addState(new int[] { android.R.attr.state_pressed }, background3);
		selector.addState(new int[] {}, background);

		button.setBackgroundDrawable(selector);

		final int[][] states = new int[][] { new int[] { android.R.attr.state_focused },
				new int[] { android.R.attr.state_pressed }, new int[] {} };
		button.setTextColor(new ColorStateList(states, new int[] { Color.WHITE, Color.WHITE, Color.WHITE }));
		button.setTextSize(adjustForScreen(14.0f));
		button.setSingleLine(false);
		final int ypadding = scaleDp(11);
		final int xpadding = scaleDp(10);
		button.setPadding(xpadding, ypadding, xpadding, ypadding);
		return button;
	}

	/**
	 * Lays out a purchase panel in a RelativeLayout, chained by ids 7, 10, 8, 1, 103, 101 and 102,
	 * then wraps it with an optional plain-text header in a width-capped DialogLayout. The footer
	 * and alternate-button text come from earlier setFeature calls. The one listener receives
	 * clicks from the dropdown, buy, info and alternate buttons.
	 */
	@Override
	public Dialog createPaymentDialog(String headerText, Drawable icon, OnClickListener listener) {
		RelativeLayout content = new RelativeLayout(context);

		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 1.0f);
		layoutParams.setMargins(scaleDp(12), scaleDp(12), scaleDp(12), scaleDp(10));
		content.setLayoutParams(layoutParams);

		final Button dropdownButton = buildDropdownButton();

		RelativeLayout.LayoutParams dropdownParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		dropdownParams.bottomMargin = scaleDp(10);
		dropdownParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		dropdownParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		dropdownParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		dropdownButton.setLayoutParams(dropdownParams);

		dropdownButton.setId(7);
		// The dropdown starts hidden, so the icon placed BELOW 7 ends up at the top. Making id 7
		// visible later pushes the rest of the panel down.
		dropdownButton.setVisibility(View.GONE);
		dropdownButton.setOnClickListener(listener);

		final ImageView iconView = new ImageView(context);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageParams.addRule(RelativeLayout.BELOW, 7);
		imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iconView.setId(10);
		imageParams.setMargins(0, scaleDp(2), scaleDp(12), 0);

		iconView.setLayoutParams(imageParams);
		iconView.setImageDrawable(icon);

		final TextView priceTextView = new TextView(context);
		RelativeLayout.LayoutParams priceParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The price text starts at the icon's top and to its right. The -4 dp top margin lifts it
		// slightly above the icon's edge.
		priceParams.addRule(RelativeLayout.ALIGN_TOP, 10);
		priceParams.addRule(RelativeLayout.RIGHT_OF, 10);
		priceParams.setMargins(0, scaleDp(-4), 0, 0);

		priceTextView.setLayoutParams(priceParams);
		priceTextView.setId(8);
		priceTextView.setTextSize(adjustForScreen(18.0f));
		priceTextView.setTypeface(Typeface.DEFAULT_BOLD);
		priceTextView.setTextColor(android.graphics.Color.WHITE);
		priceTextView.setText(ResourceLoader.getString(context, "pay"));

		final TextView infoTextView = new TextView(context);
		RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		infoParams.addRule(RelativeLayout.BELOW, 8);
		infoParams.addRule(RelativeLayout.ALIGN_LEFT, 8);
		infoTextView.setLayoutParams(infoParams);
		infoTextView.setId(1);
		infoTextView.setText(ResourceLoader.getString(context, "phone_bill"));
		infoTextView.setTextSize(adjustForScreen(12.0f));
		infoTextView.setTextColor(Color.rgb(0xaa, 0xaa, 0xaa));

		final FrameLayout frameLayout = new FrameLayout(context);
		RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// The frame holding the buy button sits below the info text (id 1) and takes its left and
		// right edges, so its width follows that text.
		frameParams.addRule(RelativeLayout.BELOW, 1);
		frameParams.addRule(RelativeLayout.ALIGN_LEFT, 1);
		frameParams.addRule(RelativeLayout.ALIGN_RIGHT, 1);
		frameParams.setMargins(0, scaleDp(12), 0, scaleDp(12));
		frameLayout.setId(103);
		frameLayout.setLayoutParams(frameParams);

		final Button buyButton = createPrimaryButton();

		// Padding of 10 by 16 dp overrides the padding createPrimaryButton set, so the buy button
		// is wider than other primary buttons.
		int ypadding = scaleDp(10);
		int xpadding = scaleDp(16);

		buyButton.setPadding(xpadding, ypadding, xpadding, ypadding);
		buyButton.setId(4);
		buyButton.setOnClickListener(listener);
		buyButton.setText(ResourceLoader.getString(context, "accept_and_buy"));

		FrameLayout.LayoutParams buyButtonParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT);
		frameLayout.addView(buyButton, buyButtonParams);

		final ImageView imageView2 = new ImageView(context);
		RelativeLayout.LayoutParams imageParams2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 1);
		imageParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		imageParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imageParams2.addRule(RelativeLayout.BELOW, 103);
		imageView2.setId(101);
		imageView2.setImageDrawable(new ColorDrawable(0xff4d4d4d));
		imageView2.setLayoutParams(imageParams2);

		final TextView termsView = new TextView(context);
		RelativeLayout.LayoutParams termsParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		termsParams.addRule(RelativeLayout.BELOW, 101);
		termsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		termsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		termsView.setId(102);
		termsView.setLayoutParams(termsParams);

		termsView.setTextSize(adjustForScreen(14.0f));
		termsView.setTextColor(Color.rgb(0xaa, 0xaa, 0xaa));
		// TextUtils.isEmpty treats null and "" the same, so both hide the terms view. It is still
		// added, so id 102 remains a valid anchor for the views below it.
		if(TextUtils.isEmpty(footerText))
		{
			termsView.setVisibility(View.GONE);
		}else
		{
			Spanned htmlText = Html.fromHtml(footerText);
			termsView.setText(htmlText);
		}
		final Button infoButton = createTextButton();
		RelativeLayout.LayoutParams infoButtonParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		infoButtonParams.addRule(RelativeLayout.BELOW, 102);
		infoButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		infoButtonParams.topMargin = scaleDp(10);
		infoButton.setId(6);
		infoButton.setText(ResourceLoader.getString(context, "info"));
		infoButton.setOnClickListener(listener);
		infoButton.setLayoutParams(infoButtonParams);

		final Button altButton = createTextButton();
		RelativeLayout.LayoutParams altParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The alternate button aligns with the info button's top and sits 20 dp to its right. It
		// is only attached when altButtonText is non-empty.
		altParams.addRule(RelativeLayout.ALIGN_TOP, 6);
		altParams.addRule(RelativeLayout.RIGHT_OF, 6);
		altParams.leftMargin = scaleDp(20);
		altButton.setId(11);
		altButton.setOnClickListener(listener);
		altButton.setLayoutParams(altParams);

		// Anchored to the right edge below the terms. Its image comes from ResourceLoader under
		// the name "powered".
		final ImageView nookImageView = new ImageView(context);
		RelativeLayout.LayoutParams nookParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nookParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		nookParams.addRule(RelativeLayout.BELOW, 102);
		nookParams.topMargin = scaleDp(12);

		nookImageView.setLayoutParams(nookParams);
		nookImageView.setImageDrawable(ResourceLoader.getDrawable(context, "powered"));

		content.addView(dropdownButton);
		content.addView(iconView);
		content.addView(priceTextView);
		content.addView(infoTextView);
		content.addView(frameLayout);

		content.addView(imageView2);
		content.addView(termsView);

		content.addView(infoButton);
		if (!TextUtils.isEmpty(altButtonText)) {
			NoOpLogger.logDebug("Alttext: " + altButtonText);
			altButton.setText(altButtonText);
			content.addView(altButton);
		}
		content.addView(nookImageView);

		// DialogLayout's setMaxWidth is given 560 dp, the same cap setScrollableContent uses.
		DialogLayout outerContainer = new DialogLayout(context);
		outerContainer.setMaxWidth(scaleDp(560));
		FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		outerContainer.setLayoutParams(containerParams);
		outerContainer.setOrientation(LinearLayout.VERTICAL);

		// The header is set as plain text, so markup in headerText shows literally. The other
		// dialogs pass their header through Html.fromHtml.
		if (headerText != null) {
			final TextView headerView = new TextView(context);
			headerView.setText(headerText);
			headerView.setTextColor(android.graphics.Color.WHITE);
			headerView.setTextSize(adjustForScreen(14.0f));
			headerView.setBackgroundColor(0xff252525);
			ViewGroup.LayoutParams headerParams = new ViewGroup.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			headerView.setLayoutParams(headerParams);
			headerView.setPadding(scaleDp(12), scaleDp(14), scaleDp(12), scaleDp(12));
			outerContainer.addView(headerView);
		}
		outerContainer.addView(content);
		outerContainer.setPadding(1, 1, 1, 1);

		Dialog dialog = createBaseDialog();
		dialog.setContentView(outerContainer);
		return dialog;
	}

	/**
	 * Uses three image resources looked up by name for the focused, pressed and idle states. Text
	 * is left-aligned and vertically centered, and the right padding is wider than the left.
	 */
	private Button buildDropdownButton() {
		StateListDrawable statesDrawable = new StateListDrawable();
		statesDrawable.addState(new int[] { android.R.attr.state_focused },
				ResourceLoader.getDrawable(context, "dropdown_focused.9"));
		statesDrawable.addState(new int[] { android.R.attr.state_pressed },
				ResourceLoader.getDrawable(context, "dropdown_pressed.9"));
		statesDrawable.addState(new int[] {},
				ResourceLoader.getDrawable(context, "dropdown.9"));

		final Button dropdownButton = new Button(context);
		dropdownButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		dropdownButton.setBackgroundDrawable(statesDrawable);
		dropdownButton.setPadding(scaleDp(16), scaleDp(8), scaleDp(24), scaleDp(8));
		dropdownButton.setTextColor(Color.WHITE);
		return dropdownButton;
	}

	/**
	 * A link-like button that is transparent when idle and gets a solid fill when focused or
	 * pressed. Its pressed label color differs from the white used in the other states.
	 */
	@Override
	public Button createTextButton()
	{
		final Button button = new Button(context);
		StateListDrawable statesDrawable = new StateListDrawable();
		statesDrawable.addState(new int[] { android.R.attr.state_focused },
				new ColorDrawable(0xff424242));
		statesDrawable.addState(new int[] { android.R.attr.state_pressed },
				new ColorDrawable(0xff424242));
		statesDrawable.addState(new int[] {},
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		button.setBackgroundDrawable(statesDrawable);

		final int[][] buttonStates = new int[][] { new int[] { android.R.attr.state_focused },
				new int[] { android.R.attr.state_pressed }, new int[] {} };
		button.setTextColor(new ColorStateList(buttonStates, new int[] { android.graphics.Color.WHITE,
						0xff5dd60f, android.graphics.Color.WHITE }));
		// A fixed size of 15 that does not go through adjustForScreen, so compact mode does not
		// enlarge it.
		button.setTextSize(15.0f);
		button.setSingleLine(false);

		final int vpadding = scaleDp(2);
		final int hpadding = scaleDp(4);
		button.setPadding(hpadding, vpadding, hpadding, vpadding);

		return button;
	}

	/**
	 * A transparent button with no text, built by createTitledButton with both arguments null.
	 * createInputDialog restyles one of these as its cancel button.
	 */
	@Override
	public Button createPlainButton() {
		return createTitledButton(null, null);
	}

	/**
	 * With a header, the button shows gray header text followed by the body in a highlight color,
	 * parsed as HTML. Without a header, it shows the body as plain text, or no text when the body
	 * is also null.
	 */
	@Override
	public Button createTitledButton(String header, String body) {
		final Button button = new Button(context);

		button.setBackgroundColor(Color.TRANSPARENT);
		button.setTextColor(0xff7bde39);
		button.setTextSize(adjustForScreen(14.0f));

		button.setSingleLine(false);
		button.setShadowLayer(1, 0, 1, Color.TRANSPARENT);
		button.setPadding(0, scaleDp(5), 0, scaleDp(5));
		if (header != null) {
			button.setGravity(Gravity.LEFT);
			button.setTextColor(Color.rgb(0xaa, 0xaa, 0xaa));

			// The header and body are inserted into the markup as given, so any tags in them are
			// interpreted by Html.fromHtml. A null body becomes an empty string.
			String text = "<span><font>" + header + "</font> <font color='#7bde39'>"+(body == null ? "" : body)+"</font></span>";
			Spanned htmlText = Html.fromHtml(text);
			button.setText(htmlText);
		} else {
			if (body != null) {
				button.setText(body);
			}
		}

		return button;
	}


	/**
	 * Uses the same three dropdown images as buildDropdownButton, but with 12 dp of left padding
	 * instead of 16.
	 */
	@Override
	public Spinner createSpinner() {
		StateListDrawable statesDrawable = new StateListDrawable();
		statesDrawable.addState(new int[] { android.R.attr.state_focused },
				ResourceLoader.getDrawable(context, "dropdown_focused.9"));
		statesDrawable.addState(new int[] { android.R.attr.state_pressed },
				ResourceLoader.getDrawable(context, "dropdown_pressed.9"));
		statesDrawable.addState(new int[] {},
				ResourceLoader.getDrawable(context, "dropdown.9"));

		final Spinner spinner = new Spinner(context);
		spinner.setBackgroundDrawable(statesDrawable);
		spinner.setPadding(scaleDp(12), scaleDp(8), scaleDp(24), scaleDp(8));
		return spinner;
	}

	@Override
	public TextView createLinkTextView() {
		TextView labelView = new TextView(context);

		labelView.setTextColor(Color.rgb(0xaa, 0xaa, 0xaa));
		labelView.setTextSize(adjustForScreen(12.0f));
		// LinkMovementMethod makes links in the text clickable when the text holds URL spans, such
		// as text parsed from HTML.
		labelView.setMovementMethod(LinkMovementMethod.getInstance());
		return labelView;
	}

	@Override
	public TextView createTitleView(boolean large) {
		TextView titleView = new TextView(context);
		// 24 when large is set and 18 otherwise, before the compact adjustment.
		titleView.setTextSize(adjustForScreen(large ? 24.0f : 18.0f));
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setTextColor(Color.WHITE);
		return titleView;
	}

	/**
	 * Has the same flat dark background and 1-pixel border as createEditField. The two only differ
	 * in the widget class.
	 */
	@Override
	public AutoCompleteTextView createAutoCompleteField() {
		GradientDrawable inputBackground = new GradientDrawable(Orientation.TOP_BOTTOM,
				new int[] { 0xff121212, 0xff121212 });
		inputBackground.setGradientType(GradientDrawable.RECTANGLE);
		inputBackground.setStroke(1, 0xff474747);
		AutoCompleteTextView editView = new AutoCompleteTextView(context);
		editView.setBackgroundDrawable(inputBackground);
		editView.setTextSize(adjustForScreen(14.0f));
		editView.setTextColor(android.graphics.Color.WHITE);
		return editView;
	}

	@Override
	public EditText createEditField() {
		GradientDrawable inputBackground = new GradientDrawable(Orientation.TOP_BOTTOM,
				new int[] { 0xff121212, 0xff121212 });
		inputBackground.setGradientType(GradientDrawable.RECTANGLE);
		inputBackground.setStroke(1, 0xff474747);
		EditText editField = new EditText(context);
		editField.setBackgroundDrawable(inputBackground);
		editField.setTextSize(adjustForScreen(14.0f));
		editField.setTextColor(android.graphics.Color.WHITE);
		return editField;
	}

	/**
	 * Shows HTML content in a WebView with gray default text, above a button area holding a
	 * primary button, a divider, two text buttons and an image. It returns null, after a warning,
	 * unless buttonNames has exactly three entries. Missing names leave their buttons GONE, not
	 * absent.
	 */
	@Override
	public Dialog createWebViewDialog(String content,
			String[] buttonNames, OnClickListener listener) {
		Dialog dialog = null;
		if (buttonNames.length != 3) {
			NoOpLogger.logWarning("To IDialogInterface.createWebViewDialog should be passed 3 button names");
		} else {

			final WebView webView = new WebView(context);
			webView.getSettings().setDefaultFontSize(14);
			webView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
			webView.setBackgroundColor(0x00000000);
			webView.setMinimumHeight(200);
			// With null content, nothing is loaded and the WebView stays empty, apart from its
			// 200-pixel minimum height.
			if (content != null) {
				// replaceAll treats its first argument as a regular expression. This one has no
				// special characters, so every literal occurrence of that color code is replaced.
				content = content.replaceAll("#EF4136", "#91F44B");
				// Color.rgb(0xaa, 0xaa, 0xaa) split into its channels gives the style color
				// rgb(170,170,170), which the wrapping div applies to the whole content.
				String allContent = "<div style=\"color: rgb("+
					Color.red(Color.rgb(0xaa, 0xaa, 0xaa)) + "," +
					Color.green(Color.rgb(0xaa, 0xaa, 0xaa)) + "," +
					Color.blue(Color.rgb(0xaa, 0xaa, 0xaa)) + ")\">" +
					content + "</div>";
				// Passing an empty base URL and an empty history URL loads the markup directly as
				// UTF-8 HTML.
				webView.loadDataWithBaseURL("", allContent, "text/html",
						"UTF-8", "");
			}

			FrameLayout viewContainer = new FrameLayout(context);
			viewContainer.addView(webView);

			dialog = createBaseDialog();

			LinearLayout rootLayout = new LinearLayout(context);
			rootLayout.setLayoutParams(new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			rootLayout.setOrientation(LinearLayout.VERTICAL);

			RelativeLayout buttonsLayout = new RelativeLayout(context);
			buttonsLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT, 0.0f));
			buttonsLayout.setPadding(scaleDp(12), scaleDp(9), scaleDp(12), scaleDp(14));

			final Button primary = createPrimaryButton();

			final RelativeLayout.LayoutParams layoutParams1;
			layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// A primary button alone, with buttonNames[0] set and [2] null, is centered. Otherwise
			// it is right-aligned to leave room for the text buttons.
			if (buttonNames[0] != null && buttonNames[2] == null) {
				layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
			} else {
				layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// Every button starts GONE with placeholder text. Only a non-null name replaces the
			// text and makes the button visible.
			primary.setText("NULL");
			primary.setId(4);
			primary.setOnClickListener(listener);
			primary.setVisibility(View.GONE);
			primary.setLayoutParams(layoutParams1);
			primary.setMinimumWidth(scaleDp(60));
			if (buttonNames[0] != null) {
				layoutParams1.setMargins(0, 0, 0, scaleDp(12));
				primary.setText(buttonNames[0]);
				primary.setVisibility(View.VISIBLE);
			}

			ImageView iconView = new ImageView(context);
			// A 1-pixel-high, full-width divider anchored below the primary button. The text
			// buttons and the image are placed below it.
			final RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, 1);

			imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			imageParams.addRule(RelativeLayout.BELOW, 4);
			iconView.setId(101);
			iconView.setImageDrawable(new ColorDrawable(0xff4d4d4d));
			iconView.setLayoutParams(imageParams);

			final Button tertiary = createTextButton();

			final RelativeLayout.LayoutParams outlineParams2 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			outlineParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			outlineParams2.addRule(RelativeLayout.BELOW, 101);
			outlineParams2.topMargin = scaleDp(10);
			tertiary.setLayoutParams(outlineParams2);
			tertiary.setText("NULL");
			tertiary.setId(6);
			tertiary.setVisibility(View.GONE);
			tertiary.setOnClickListener(listener);
			// buttonNames[1] drives the left text button with id 6. The right text button, with id
			// 5, is placed RIGHT_OF 6, so its position follows this one even when this one is
			// GONE.
			if (buttonNames[1] != null) {
				tertiary.setText(buttonNames[1]);
				tertiary.setVisibility(View.VISIBLE);
			}

			final Button secondary = createTextButton();

			final RelativeLayout.LayoutParams outlineParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			outlineParams.addRule(RelativeLayout.RIGHT_OF, 6);
			outlineParams.addRule(RelativeLayout.BELOW, 101);
			outlineParams.topMargin = scaleDp(10);
			secondary.setLayoutParams(outlineParams);
			secondary.setText("NULL");
			secondary.setId(5);
			secondary.setVisibility(View.GONE);
			secondary.setOnClickListener(listener);
			if (buttonNames[2] != null) {
				secondary.setText(buttonNames[2]);
				secondary.setVisibility(View.VISIBLE);
			}

			final ImageView iconView2 = new ImageView(context);
			final RelativeLayout.LayoutParams imageParams2 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			imageParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			imageParams2.addRule(RelativeLayout.BELOW, 101);
			imageParams2.topMargin = scaleDp(10);
			iconView2.setLayoutParams(imageParams2);
			iconView2.setImageDrawable(ResourceLoader.getDrawable(context, "powered"));

			// The add order does not matter for placement, because RelativeLayout resolves the
			// BELOW and RIGHT_OF rules through the ids.
			buttonsLayout.addView(primary);
			buttonsLayout.addView(iconView);
			buttonsLayout.addView(tertiary);
			buttonsLayout.addView(secondary);
			buttonsLayout.addView(iconView2);

			final LinearLayout.LayoutParams contentParam = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
			// A zero bottom margin lets the button area sit directly under the WebView container.
			contentParam.setMargins(scaleDp(12), scaleDp(12), scaleDp(12), 0);
			viewContainer.setLayoutParams(contentParam);

			rootLayout.addView(viewContainer);
			rootLayout.addView(buttonsLayout);
			rootLayout.setId(9);

			dialog.setContentView(rootLayout);
		}
		return dialog;
	}

	/**
	 * Builds a checkbox whose box image comes from three named resources and whose label turns
	 * white only in the combined pressed state. The left padding is widened so the label clears
	 * the custom box.
	 */
	@Override
	public CheckBox createCheckBox() {
		final StateListDrawable background = new StateListDrawable();
		background.setState(new int[] { android.R.attr.state_checked });
		background.addState(new int[] { android.R.attr.state_checked }, ResourceLoader.getDrawable(context, "checkbox_checked"));
		// All three states listed here must be present at once for this entry to match. A merely
		// pressed box falls through to the unchecked image.
		background.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_focused, android.R.attr.state_selected }, ResourceLoader.getDrawable(context, "checkbox_pressed"));
		background.addState(new int[] {}, ResourceLoader.getDrawable(context, "checkbox_unchecked"));

		// Checked labels and idle labels are the same gray. White is used only when active,
		// pressed and selected are all set.
		final int[][] states = new int[][] {
				new int[] { android.R.attr.state_checked },
				new int[] { android.R.attr.state_active, android.R.attr.state_pressed, android.R.attr.state_selected }, new int[] {} };

		final ColorStateList colors = new ColorStateList(states, new int[] { Color.rgb(0xaa, 0xaa, 0xaa), Color.WHITE, Color.rgb(0xaa, 0xaa, 0xaa)});

		final CheckBox checkBox = new CheckBox(context);
		checkBox.setButtonDrawable(background);
		checkBox.setTextColor(colors);
		checkBox.setTextSize(adjustForScreen(14.0f));
		// The left padding is the intrinsic width reported by the state-list drawable plus 4 dp.
		// If the images change size, the label spacing follows.
		int srcWidth = background.getIntrinsicWidth();
		checkBox.setPadding(srcWidth + scaleDp(4), checkBox.getPaddingTop(), checkBox.getPaddingRight(), checkBox.getPaddingBottom());
		// Lets links in the checkbox label be tapped when the label text contains link spans.
		checkBox.setMovementMethod(LinkMovementMethod.getInstance());
		return checkBox;
	}

	/**
	 * Follows the same pattern as createCheckBox, using the radio image resources, but does not
	 * set a movement method.
	 */
	@Override
	public RadioButton createRadioButton() {
		final StateListDrawable background = new StateListDrawable();
		background.setState(new int[] { android.R.attr.state_checked });
		background.addState(new int[] { android.R.attr.state_checked }, ResourceLoader.getDrawable(context, "radio_checked"));
		background.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_focused, android.R.attr.state_selected }, ResourceLoader.getDrawable(context, "radio_pressed"));
		background.addState(new int[] {}, ResourceLoader.getDrawable(context, "radio_unchecked"));

		final int[][] states = new int[][] {
				new int[] { android.R.attr.state_checked },
				new int[] { android.R.attr.state_active, android.R.attr.state_pressed, android.R.attr.state_selected }, new int[] {} };

		final ColorStateList colors = new ColorStateList(states, new int[] { Color.rgb(0xaa, 0xaa, 0xaa), Color.WHITE, Color.rgb(0xaa, 0xaa, 0xaa) });

		final RadioButton radioButton = new RadioButton(context);
		radioButton.setButtonDrawable(background);
		radioButton.setTextColor(colors);
		radioButton.setTextSize(adjustForScreen(14.0f));
		final int srcWidth = background.getIntrinsicWidth();
		radioButton.setPadding(srcWidth + scaleDp(4), radioButton.getPaddingTop(), radioButton.getPaddingRight(), radioButton.getPaddingBottom());
		return radioButton;
	}

	/**
	 * Works like createButtonsDialog without the reverse option. The button row is overlaid in a
	 * FrameLayout by an image on its left. It returns null, after a warning, unless buttonNames
	 * has exactly three entries.
	 */
	@Override
	public Dialog createPoweredButtonsDialog(String topHeaderText, String[] buttonNames, View content, OnClickListener listener)
	{
		Dialog dialog = null;
		if (buttonNames.length != 3) {
			NoOpLogger.logWarning("To IDialogInterface should be passes 3 button names");
		} else {
			dialog = createBaseDialog();

			LinearLayout rootLayout = new LinearLayout(context);
			rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			rootLayout.setOrientation(LinearLayout.VERTICAL);

			if (topHeaderText != null) {


				final TextView headerText = new TextView(context);
				headerText.setText(Html.fromHtml(topHeaderText));
				headerText.setTextColor(android.graphics.Color.WHITE);
				headerText.setTextSize(adjustForScreen(14.0f));
				headerText.setBackgroundColor(0xff252525);

				headerText.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

				headerText.setPadding(scaleDp(12), scaleDp(10), scaleDp(12), scaleDp(8));
				rootLayout.addView(headerText);
			}


			LinearLayout buttonsLayout = new LinearLayout(context);
			buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
			// The 93 dp left padding pushes the buttons away from the left edge, where the
			// overlaid image is drawn. Buttons only clear it while the image plus its padding is
			// narrower than that.
			buttonsLayout.setPadding(scaleDp(93), scaleDp(0), scaleDp(24), scaleDp(9));
			buttonsLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT, 0.0f));
			buttonsLayout.setWeightSum(1.0f);
			buttonsLayout.setGravity(Gravity.CENTER);

			ImageView icon = new ImageView(context);
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.5f);
			Drawable secureIcon = ResourceLoader.getDrawable(context, "powered");
			icon.setPadding(scaleDp(13), scaleDp(9), scaleDp(9), scaleDp(9));
			icon.setImageDrawable(secureIcon);
			icon.setLayoutParams(iconParams);

			// The outline buttons get 0.2 each and the primary gets 0.25. With all three present
			// they total 0.65 of the weightSum of 1, so the row is not filled.
			final LayoutParams outlineParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, 0.2f);
			outlineParams.setMargins(scaleDp(9), 0, 0, 0);

			final LayoutParams primaryParams;
			primaryParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, 0.25f);

			final Button primary = createPrimaryButton();
			primary.setLayoutParams(primaryParams);
			primary.setId(4);
			primary.setOnClickListener(listener);
			if (buttonNames[0] != null) {
				primary.setText(buttonNames[0]);

				buttonsLayout.addView(primary);
			}

			final Button secondary = createOutlineButton();
			secondary.setLayoutParams(outlineParams);
			secondary.setId(6);
			secondary.setOnClickListener(listener);
			if (buttonNames[1] != null) {
				secondary.setText(buttonNames[1]);

				buttonsLayout.addView(secondary);
			}

			final Button tertiary = createOutlineButton();
			tertiary.setLayoutParams(outlineParams);
			tertiary.setId(5);
			tertiary.setOnClickListener(listener);
			if (buttonNames[2] != null) {
				tertiary.setText(buttonNames[2]);

				buttonsLayout.addView(tertiary);
			}
			final LinearLayout.LayoutParams contentParam = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
			contentParam.setMargins(scaleDp(9), scaleDp(9), scaleDp(9), scaleDp(9));
			content.setLayoutParams(contentParam);
			FrameLayout parentLayout = new FrameLayout(context);
			parentLayout.addView(buttonsLayout);
			// Added after the button row, so the FrameLayout draws the image on top of it,
			// vertically centered at the left.
			parentLayout.addView(icon, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT|Gravity.CENTER_VERTICAL));
			rootLayout.addView(content);
			rootLayout.addView(parentLayout);
			rootLayout.setId(9);

			rootLayout.setPadding(1, 1, 1, 1);
			dialog.setContentView(rootLayout);
		}
		return dialog;
	}

	/**
	 * Replaces the dialog's content with a vertical, width-capped DialogLayout holding an optional
	 * header label and a ScrollView that wraps the given view. The content view must not already
	 * have a parent, because ScrollView.addView attaches it.
	 */
	@Override
	public void setScrollableContent(Dialog dialog, boolean header, View content) {
		final DialogLayout mainView = new DialogLayout(context);
		mainView.setMaxWidth(scaleDp(560));

		final FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mainView.setLayoutParams(mainParams);
		mainView.setOrientation(LinearLayout.VERTICAL);

		// The header label with id 2 is created only when header is true. It starts GONE, so it
		// stays invisible unless something later looks it up and shows it.
		if (header){
			final TextView labelView = new TextView(context);
			final LayoutParams labelParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
			labelView.setTextSize(adjustForScreen(18.0f));
			labelView.setTypeface(Typeface.DEFAULT_BOLD);
			labelView.setTextColor(Color.WHITE);
			labelView.setSingleLine(false);
			labelView.setBackgroundColor(0xff252424);
			labelView.setPadding(scaleDp(12), scaleDp(10), scaleDp(12), scaleDp(8));
			labelView.setLayoutParams(labelParams);
			labelView.setId(2);
			labelView.setGravity(Gravity.CENTER_VERTICAL);
			labelView.setVisibility(View.GONE);
			mainView.addView(labelView);
		}

		final ScrollView scroller = new ScrollView(context);
		// Fill size and weight 1 let the scroller take all the height left after the header.
		final LayoutParams scrollerParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
		scrollerParams.setMargins(scaleDp(12), scaleDp(12), scaleDp(12), scaleDp(10));
		scroller.setLayoutParams(scrollerParams);
		// A ScrollView holds a single direct child, so content is the only view added to it.
		scroller.addView(content);
		mainView.addView(scroller);

		mainView.setPadding(1, 1, 1, 1);

		// setContentView replaces anything already set on the dialog, so calling this on a dialog
		// that already has content discards that content.
		dialog.setContentView(mainView);
	}
}
