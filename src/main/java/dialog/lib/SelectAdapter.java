package dialog.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/** The select's labels, in white on the dark dialog. */
final class SelectAdapter extends ArrayAdapter<String> {
    final SelectPane pane;

    SelectAdapter(SelectPane pane, Context context, int resource, String[] labels) {
        super(context, resource, labels);
        this.pane = pane;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Only text views are recoloured, so a row layout that is not a TextView keeps its own
        // colours.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(Color.WHITE);
        }
        return view;
    }
}
