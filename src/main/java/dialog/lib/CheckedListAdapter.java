/*
 * Feeds a single-choice list with one row per name, showing the name and, when one exists, a
 * smaller description beneath it. getView inflates the platform single-choice row only when no
 * tagged view can be reused. It then pads the row and sets its text size, and attaches a
 * ViewHolder. Rows that are reused keep their holder and rebuild their HTML text only when the
 * name or description differs from what the holder last recorded.
 */
package dialog.lib;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

public class CheckedListAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;
	private String[] names;
	private String[] descriptions;

	/**
	 * names fixes the row count through getCount. descriptions may be shorter, and rows past its
	 * end show only a name.
	 */
	public CheckedListAdapter(Context context, String[] names, String[] desc)
	{
		this.names = names;
		this.descriptions = desc;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return names.length;
	}

	@Override
	public Object getItem(int i)
	{
		return names[i];
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	private String getName(int index)
	{
		if (index >= 0 && index < names.length)
		{
			return names[index];
		}
		return null;
	}

	/**
	 * An out-of-range index yields null instead of throwing. With three names and two
	 * descriptions, row 2 gets a null description and is drawn as a name only.
	 */
	private String getDescription(int index)
	{
		if (index >= 0 && index < descriptions.length)
		{
			return descriptions[index];
		}
		return null;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup)
	{
		CheckedTextView result;
		ViewHolder holder;
		// A recycled view without a holder tag is not reused, so a fresh row is inflated in its
		// place.
		if (view != null && view.getTag() != null)
		{
			holder = (ViewHolder) view.getTag();
			result = (CheckedTextView) view;
		}
		else
		{
			result = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_single_choice, null);

			// Horizontal padding of 9 dp and vertical padding of 6 dp are converted to pixels for
			// this display.
			int padding9 = ResourceLoader.dpToPixels(context, 9.0F);
			int padding6 = ResourceLoader.dpToPixels(context, 6.0F);
			result.setPadding(padding9, padding6, padding9, padding6);
			result.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

			holder = new ViewHolder();
			result.setTag(holder);
		}

		String name = getName(i);
		String description = getDescription(i);

		// TextUtils.equals treats two nulls as equal. A fresh holder starts with null fields, so
		// its first bind sets the text unless both the name and the description are null.
		if (!TextUtils.equals(name, holder.name) || !TextUtils.equals(description, holder.description))
		{
			// TextUtils.isEmpty is true for both null and "", so either one gives the single-line
			// layout.
			if (TextUtils.isEmpty(description))
			{
				result.setText(Html.fromHtml(String.format("<font color='#000000'>%s</font>", name)));
			}
			else
			{
				result.setText(Html.fromHtml(
						String.format("<font color='#000000'>%s</font>" +
								"<br>" +
								"<small>" +
								"<font color='#006010'>%s</small>" +
								"</font>",
								name, description
						)));
			}
			holder.name = name;
			holder.description = description;
		}

		return result;
	}

	/** What a row last showed, so a recycled row is rebuilt only when that changes. */
	static final class ViewHolder
	{
		String name;
		String description;
	}
}
