/*
 * Holds one action parameter read from XML: its name, a value that can be replaced later, whether
 * it is required, and an optional compiled pattern that is null when no valid regex was given.
 * Pattern is Serializable too, so an entry serializes together with its pattern.
 */
package mp.lib.model;

import java.io.Serializable;
import java.util.regex.Pattern;

public class ParamEntry implements Serializable {
	private String value;
	private Pattern pattern;
	private String name;
	private boolean required;

	public ParamEntry(String name, String value, boolean required, Pattern pattern) {
		this.name = name;
		this.value = value;
		this.required = required;
		this.pattern = pattern;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public String getValue() {
		return value;
	}

	public boolean isRequired() {
		return required;
	}
}
