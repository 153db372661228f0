package dialog.lib;

import android.content.Context;
import android.widget.LinearLayout;

/** A LinearLayout that never grows wider than its maximum width. */
public class DialogLayout extends LinearLayout {
    private int maxWidth = Integer.MAX_VALUE;

    public DialogLayout(Context context) {
        super(context);
    }

    public void setMaxWidth(int px) {
        maxWidth = px;
        // Asks for a new measure at once, so the new cap takes effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Only the size is capped and the mode is kept, so an EXACTLY spec becomes exactly
        // maxWidth. For example, 1080 px offered with a cap of 600 measures at 600.
        if (width > maxWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
