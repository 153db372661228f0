package dialog.lib;

/** A choice of a radio group or a select: the label shown and the value sent. */
public class Option {
    /**
     * Package-private, so the panes of this package read these fields directly.
     */
    final String label;
    final String value;

    public Option(String label, String value) {
        this.label = label;
        this.value = value;
    }
}
