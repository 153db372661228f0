/*
 * Builds an Android dialog from an ordered list of panes, can save and restore its whole setup in
 * a Bundle, and on submit validates the panes and collects their values. createDialog builds a
 * scrollable vertical content view with a freshly numbered id and asks the factory for a dialog
 * with buttons. configureDialog attaches the submit, cancel and back listeners, and onSubmit calls
 * the click listener only after isValid passes. getParams reads each pane's value from the live
 * content view and writes remembered values to SharedPreferences, where getUserInput later finds
 * them to prefill panes. The dialog and contentViewId fields are shared state: toBundle, getParams
 * and isValid reach on-screen values only after a dialog has been created.
 */
package dialog.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

public class DcbActionDialogBuilder extends DialogBuilderBase {
	
	/**
	 * Static, so builders and panes share one sequence. Each nextId call returns the current value
	 * and then increments it, giving 100, 101, 102 and so on, and views are later looked up by
	 * these ids with findViewById.
	 */
	private static int idCounter = 100;
	
	protected String headerText;
	protected String submitText;
	protected String cancelText;
	protected boolean showIcon;
	/**
	 * -1 selects the drawable named "cart" from ResourceLoader when the icon is drawn. Any other
	 * value is used as a resource id.
	 */
	protected int iconId = -1;
	/**
	 * Order matters: index i is both the display position and the bundle key suffix i.
	 */
	protected final ArrayList panes = new ArrayList(); // of BasePane
	/**
	 * Null until createDialog or configureDialog runs. Until then, getParams returns an empty map
	 * and isValid returns true.
	 */
	private Dialog dialog = null;
	private int contentViewId;

	protected DcbActionDialogBuilder() {
	}

	/**
	 * Reverses toBundle. Pane i is read from the keys ending in i, and its type number picks the
	 * class. A type of 0 or an unknown number logs a warning and skips that pane, so the list can
	 * end up shorter than PANE_COUNT. A missing PANE_COUNT reads as 0, giving no panes.
	 */
	public DcbActionDialogBuilder(Bundle bundle) {
		submitText = bundle.getString("com.fortumo.android.key.SUBMIT_TEXT_KEY"); 
		cancelText = bundle.getString("com.fortumo.android.key.CANCLE_TEXT_KEY");
		headerText = bundle.getString("com.fortumo.android.key.HEADER_TEXT_KEY");
		iconId = bundle.getInt("com.fortumo.android.key.ICON_ID_KEY",-1);
		showIcon = bundle.getBoolean("com.fortumo.android.key.SHOW_ICON_KEY", false);
		int panesCount = bundle.getInt("com.fortumo.android.key.PANE_COUNT");
		for (int i = 0; i < panesCount; i++) {
			int type = bundle.getInt("com.fortumo.android.key.PANE_TYPE"+i, 0);
			BasePane pane = null;
			Bundle paneBundle = bundle.getBundle("com.fortumo.android.bundle.PANE"+i);
			switch (type) {
				case 1: pane = new TextInputPane(paneBundle); break;
				// The restored button pane is linked to this builder, just as
				// Builder.addButtonPane does.
				case 5: pane = new ButtonPane(paneBundle); ((ButtonPane)pane).setDialogBuilder(this); break;
				case 2: pane = new LabelPane(paneBundle); break;
				case 6: pane = new SelectPane(paneBundle); break;
				case 3: pane = new CheckBoxPane(paneBundle); break;
				case 4: pane = new RadioGroupPane(paneBundle); break;
				default: NoOpLogger.logWarning("DcbActionDialogBuilder(Bundle) : can't extract pane from bundle.");
			}
			if (pane != null) {
				panes.add(pane);
			}
		}
	}

	@Override
	public void onStateChanged(int iconId) {
		// Only stored here. It takes effect the next time the content view is built, and toBundle
		// saves it.
		this.iconId = iconId;
	}

	/**
	 * The saved preference wins when it is non-empty. Otherwise the param "msisdn", in any letter
	 * case, falls back to PhoneUtils.getPhoneNumber. Any other param returns the stored value as
	 * is, which may be null or empty. For example, a stored "" under "email" returns "". This
	 * reads the same preferences file that getParams writes.
	 */
	protected static String getUserInput(Context context, String param) {
		//Check shared preferences
		SharedPreferences prefs = context.getSharedPreferences("com.fortumo.android.PREFS_USER_INPUTS", Context.MODE_PRIVATE);
		String value = prefs.getString(param, null);
		if (!TextUtils.isEmpty(value)) {
			return value;
		}
		// Fall back to the detected MSISDN
		if ("msisdn".equalsIgnoreCase(param)) {
			value = PhoneUtils.getPhoneNumber(context);
		}
		return value;
	}

	@Override
	public Bundle getArguments() {
		return toBundle();
	}

	/**
	 * When a dialog exists and its content view is found, each pane's captureState records what is
	 * on screen. Otherwise each pane's own stored fields are written.
	 */
	public Bundle toBundle() {
		View content = null;
		if (dialog != null) {
			content = dialog.findViewById(contentViewId);
		} 
		Bundle bundle = new Bundle();
		bundle.putString("com.fortumo.android.key.ATYPE","DCB");
		bundle.putInt("com.fortumo.android.key.PANE_COUNT", panes.size());
		bundle.putString("com.fortumo.android.key.SUBMIT_TEXT_KEY", submitText);
		bundle.putString("com.fortumo.android.key.CANCLE_TEXT_KEY", cancelText);
		bundle.putString("com.fortumo.android.key.HEADER_TEXT_KEY", headerText);
		bundle.putBoolean("com.fortumo.android.key.SHOW_ICON_KEY", showIcon);
		bundle.putInt("com.fortumo.android.key.ICON_ID_KEY", iconId);
		for (int i = 0; i < panes.size(); i++) {
			BasePane pane = (BasePane)panes.get(i);
			int type = 0;
			// The instanceof checks run in order and the first match wins, so a subclass tested
			// after its superclass would get the superclass's number. A class matching none of
			// them is saved as type 0, which the Bundle constructor skips.
			if (pane instanceof LabelPane) {
				type = 2;
			} else if (pane instanceof TextInputPane) {
				type = 1;
			} else if (pane instanceof CheckBoxPane) {
				type = 3;
			} else if (pane instanceof RadioGroupPane) {
				type = 4;
			} else if (pane instanceof ButtonPane) {
				type = 5;
			} else if (pane instanceof SelectPane) {
				type = 6;	
			} else {
				NoOpLogger.logWarning("DcbActionDialogBuilder.toBundle() : unknown pane class");
			}
			bundle.putInt("com.fortumo.android.key.PANE_TYPE"+i, type);
			Bundle paneBundle;
			if (content != null){
				paneBundle = pane.captureState(content);
			} else {
				paneBundle = pane.toBundle();
			}
			bundle.putBundle("com.fortumo.android.bundle.PANE"+i, paneBundle);
		}
        return bundle;
	}

	@Override
	public Dialog createDialog(Context context, DialogFactory factory) {
		// A null submit or cancel text falls back to the "ok" or "cancel" string from
		// ResourceLoader.
		String submit = submitText == null ? ResourceLoader.getString(context, "ok") : submitText;
		String cancel = cancelText == null ? ResourceLoader.getString(context, "cancel") : cancelText;
		String[] buttons = {submit, null, cancel};
		// createContentView assigns a new contentViewId on each call, so later lookups go only to
		// this newest dialog's content.
		dialog = factory.createButtonsDialog(headerText, buttons, createContentView(context, factory), null);
		return dialog;
	}

	@Override
	public Map getParams() {
		Map params = new HashMap();
		if (dialog == null) {
			NoOpLogger.logWarning("DcbActionDialogBuilder.getParams() : dialog isn't created");
		} else {
			View content = dialog.findViewById(contentViewId);
			if (content == null) {
				NoOpLogger.logWarning("DcbActionDialogBuilder.getParams() : dialog's content pane isn't found");
			} else {
				Context context = dialog.getContext();
				SharedPreferences prefs = context.getSharedPreferences("com.fortumo.android.PREFS_USER_INPUTS", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				for (Iterator i = panes.iterator(); i.hasNext();) {
					BasePane pane = (BasePane)i.next();
					String key = pane.getParam();
					String value = pane.readValue(content);
					if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
						if (pane.isRemembered()) {
							//Save input to prefs
							editor.putString(key, value);
						}
						params.put(key, value);
					}
				}
				PrefsUtils.save(editor);
			}
		}
		return params;
	}

	protected static int nextId() {
		return idCounter++;
	}
	
	/**
	 * Returns true when there is no dialog or no content view. validate is called before "&& res",
	 * so every pane is checked and shows its own error even after an earlier pane fails; with the
	 * operands reversed, evaluation would stop at the first failure.
	 */
	private boolean isValid() {
		boolean res = true;
		if (dialog != null) {
			//Verify fields
			View content = dialog.findViewById(contentViewId);
			if (content != null) {
				res = true;
				for (Iterator i = panes.iterator(); i.hasNext();) {
					BasePane bp = (BasePane)i.next();
					res = bp.validate(content) && res;
				}
			}
		}
		return res;
	}
	
	/**
	 * The click listener gets the positive button code, and only when every pane validates and a
	 * listener is set.
	 */
	final void onSubmit() {
		if (isValid() && clickListener != null) {
			clickListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
		}
	}
	

	@Override
	public void configureDialog(Context context, Dialog dialog, DialogFactory factory) {
		// A dialog other than the one this builder made gets a freshly built content view moved
		// into it, and becomes this builder's dialog. The view must be detached from its old
		// parent first, because a view can have only one parent.
		if (dialog != this.dialog) {
			View content = createDialog(context, factory).findViewById(9);
			((ViewGroup)content.getParent()).removeAllViews();
			dialog.setContentView(content);
			this.dialog = dialog;
		}
		Button btnOk = dialog.findViewById(4);
		// When no button has id 4, the dialog is shown so its window views exist, then the
		// positive button is found by its caption, the submit text or the default "ok".
		if (btnOk == null) {
			dialog.show();
			btnOk = findButton(dialog, submitText == null ? ResourceLoader.getString(context, "ok") : submitText);
		}
		btnOk.setOnClickListener(new SubmitClickListener(this));
		// Unlike the submit button, the cancel button is not searched for by caption. If it is
		// absent, it simply gets no listener.
		Button btnCancel = dialog.findViewById(5);
		if (btnCancel != null) {
			btnCancel.setOnClickListener(new CancelClickListener(this, dialog));
		}
		//Handle "Back" button
	    dialog.setOnCancelListener(new DialogCancelListener(this));
	}
	
	/**
	 * Builds a vertical LinearLayout at least 280dp wide with a new id, adds each pane's view in
	 * list order, and returns it wrapped in a ScrollView so that long forms can scroll. Callers
	 * reach the inner layout later through contentViewId. A pane that returns a null view is
	 * skipped with a warning.
	 */
	private View createContentView(Context context, DialogFactory factory) {
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		//Set min width for dialog
		content.setMinimumWidth(ResourceLoader.dpToPixels(context, 280.0F));
		contentViewId = nextId();
		content.setId(contentViewId);
		for (int i = 0; i < panes.size(); i++) {
			BasePane bp = (BasePane)panes.get(i);
			View view = bp.createView(context, factory);
			if (view != null) {
				// Only index 0 gets the icon row. If the first pane's view is null, no icon is
				// shown at all, even when a later pane has a view.
				if (showIcon && i == 0) {
					LinearLayout withTitleLayout = new LinearLayout(context);
					withTitleLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					p.leftMargin = ResourceLoader.dpToPixels(context, 24.0F);
					p.rightMargin = ResourceLoader.dpToPixels(context, 24.0F);
					view.setLayoutParams(p);
				
					withTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
					ImageView imageView = new ImageView(context);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.leftMargin = ResourceLoader.dpToPixels(context, 12.0F);
					params.bottomMargin = ResourceLoader.dpToPixels(context, 12.0F);
					imageView.setLayoutParams(params);
					
					if(iconId == -1)
						imageView.setImageDrawable(ResourceLoader.getDrawable(context, "cart"));
					else
						imageView.setImageDrawable(context.getResources().getDrawable(iconId));
						
					withTitleLayout.addView(imageView);
					withTitleLayout.addView(view);
					content.addView(withTitleLayout);
				} else {
					content.addView(view);
				}
			} else {
				NoOpLogger.logWarning("DcbActionDialogBuilder.create(Context) : created pane view is null.");
			}
		}
		ScrollView sv = new ScrollView(context);
		sv.addView(content);
		return sv;
	}

	/**
	 * Walks the window's view tree depth-first from the decor view using a stack. Each child is
	 * compared, ignoring letter case, against title before it is pushed for a later visit, and the
	 * first match is returned. It returns null when no Button has that text. title must not be
	 * null.
	 */
	private Button findButton(Dialog dialog, String title) {
		Stack s = new Stack();
		s.push(dialog.getWindow().getDecorView());
		while (!s.isEmpty()) {
			View v = (View)s.pop();
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup)v;
				for (int j = 0; j < vg.getChildCount(); j++) {
					View c = vg.getChildAt(j);
					if (c instanceof Button && title.equalsIgnoreCase(((Button)c).getText().toString())) {
						return (Button)c;
					}
					s.push(c);
				} 
			} 
		}
		return null;
	}
}
