/*
 * Requests focus for a touched view when it is pressed or released. It always returns false, so
 * the touch still reaches the view.
 */
package mp.lib.model;

import android.view.MotionEvent;
import android.view.View;

final class FocusTouchListener
		implements View.OnTouchListener
{

	public final boolean onTouch(View view, MotionEvent motionevent)
	{
		switch (motionevent.getAction())
		{
			// Actions 0 and 1 are MotionEvent.ACTION_DOWN and ACTION_UP.
			case 0:
			case 1:
				if (!view.hasFocus())
				{
					view.requestFocus();
				}
				break;
			default:
				return false;
		}
		return false;
	}


}
