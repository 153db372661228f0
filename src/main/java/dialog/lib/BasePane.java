package dialog.lib;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * One part of a form dialog: it builds its view, reads back the value of its parameter, checks it,
 * and keeps its state in a Bundle.
 */
public abstract class BasePane {
    public abstract View createView(Context context, DialogFactory factory);

    /** The parameter the pane's value is sent under, or null for a pane without a value. */
    public abstract String getParam();

    /**
     * Reads from the view that createView made.
     */
    public abstract String readValue(View content);

    /** The pane's state as shown in the content view. */
    public abstract Bundle captureState(View content);

    /**
     * Takes no view, unlike captureState, so it holds the pane's own state.
     */
    public abstract Bundle toBundle();

    /**
     * Checked against what the content view currently shows.
     */
    public abstract boolean validate(View content);

    /** Whether the value is kept for the next form that asks for the same parameter. */
    public abstract boolean isRemembered();
}
