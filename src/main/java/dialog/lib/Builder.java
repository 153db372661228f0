/*
 * Collects dialog panes and button texts into one DcbActionDialogBuilder, which the constructor
 * creates and every method writes into. Each add call appends one pane to that builder's pane
 * list, so the call order becomes the order in which panes are shown and stored in a bundle. Each
 * method returns this, so calls can be chained, and build hands back the same builder, not a copy.
 */
package dialog.lib;

public class Builder {

	/**
	 * The only target of every setter here; build returns this very object, so later calls on this
	 * Builder still change a dialog builder that was already returned.
	 */
	private DcbActionDialogBuilder builder;

	public Builder() {
		builder = new DcbActionDialogBuilder();
	}
	
	public Builder addLabelPane(String text) {
		builder.panes.add(new LabelPane(text));
		return this;
	}

	public Builder addTextInput(String label, String param, String value, String regexp, String error, int type, boolean remember, boolean oneRow) {
		TextInputPane tip = new TextInputPane(label, param, value, regexp, error, type, remember);
		// oneRow is not a TextInputPane constructor argument, so it is set here, before the pane
		// is added and before any view is built from it.
		tip.setOneRow(oneRow);
		builder.panes.add(tip);
		return this;
	}

	public Builder addCheckBoxPane(String label, String param, boolean isChecked, int expected, String errorLabel, boolean remember) {
		CheckBoxPane p = new CheckBoxPane(label, param, isChecked, expected, errorLabel, remember); 
		builder.panes.add(p);
		return this;
	}

	public Builder addRadioGroup(String param, Option[] options, int selectedIndex, int expectedIndex, String errorLabel, boolean remember) {
		RadioGroupPane p = new RadioGroupPane(param, options, selectedIndex, expectedIndex, errorLabel, remember);
		builder.panes.add(p);
		return this;
	}

	public Builder addSpinner(String param, Option[] options, int selectedIndex, int expectedIndex, String errorLabel, boolean remember) {
		SelectPane p = new SelectPane(param, options, selectedIndex, expectedIndex, errorLabel, remember);
		builder.panes.add(p);
		return this;
	}
	
	public Builder addButtonPane(String text) {
		ButtonPane p = new ButtonPane(text);
		// Button panes are the only panes linked back to the dialog builder, as the Bundle
		// constructor of DcbActionDialogBuilder also does.
		p.setDialogBuilder(builder);
		builder.panes.add(p);
		return this;
	}
	
	public Builder setSubmitText(String text) {
		builder.submitText = text;
		return this;
	}

	public Builder setCancelText(String text) {
		builder.cancelText = text;
		return this;
	}

	public Builder setShowIcon(boolean showIcon) {
		builder.showIcon = showIcon;
		return this;
	}

	public DcbActionDialogBuilder build() {
		return builder;
	}

}
