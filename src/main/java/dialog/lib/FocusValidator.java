/*
 * Validates an EditText when it loses focus, using the pattern of the first listed parameter that
 * the action defines. It passes the field and the pattern to ServiceActions.highlightIf.
 */
package dialog.lib;

import android.view.View;
import android.widget.EditText;

import java.util.regex.Pattern;

import mp.lib.model.ActionModel;
import mp.lib.model.HttpAction;
import mp.lib.model.ParamEntry;

class FocusValidator implements View.OnFocusChangeListener
{
	final ServiceActions builder;
	private Pattern pattern;

	/**
	 * The ids are tried in order and the first one with a ParamEntry wins. If the action is null
	 * or no id matches, pattern stays null and focus changes are ignored. actionModel is cast to
	 * HttpAction.
	 */
	public FocusValidator(ServiceActions builder, ActionModel actionModel, String[] pattern_ids)
	{
		this.builder = builder;
		pattern = null;

		if (actionModel != null)
		{
			if (pattern_ids != null && pattern_ids.length > 0)
			{

				for (String pattern_id : pattern_ids)
				{
					ParamEntry entry = ((HttpAction) actionModel).getParam(pattern_id);
					if (entry != null)
					{
						pattern = entry.getPattern();
						break;
					}
				}
			}
		}
	}

	public FocusValidator(ServiceActions builder, ActionModel actionModel, String patternId)
	{
		this(builder, actionModel, new String[] { patternId });
	}

	@Override
	public void onFocusChange(View view, boolean b)
	{
		// b is true when focus is gained, so checks run only when the field loses focus.
		if (!b && pattern != null)
		{
			EditText text = (EditText) view;
			builder.highlightIf(text, pattern, false);
		}
	}
}
