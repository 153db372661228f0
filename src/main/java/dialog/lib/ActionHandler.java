/*
 * Contract for handling an ActionModel, showing a message text and returning a billing Result.
 */
package dialog.lib;

import com.billing.result.Result;

import mp.lib.model.ActionModel;

public interface ActionHandler
{
	void handleAction(ActionModel action);
	void showMessage(String text);
	Result getResult();
}
