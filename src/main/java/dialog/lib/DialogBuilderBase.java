/*
 * Base for dialog builders. Subclasses create and configure the Dialog and supply the parameter
 * map and argument bundle. This class adds string lookups on that map that tolerate null, stores
 * cancel and click listeners in protected fields, and forwards every ActionHandler call to an
 * optional delegate. Without a delegate, handleAction and showMessage do nothing and getResult
 * returns null.
 */
package dialog.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.billing.result.Result;

import java.util.Map;

import mp.lib.model.ActionModel;

public abstract class DialogBuilderBase implements ActionHandler
{
    public abstract Dialog createDialog(Context context, DialogFactory factory);
    public abstract void configureDialog(Context context, Dialog dialog, DialogFactory factory);

    public abstract Map getParams();
    public abstract Bundle getArguments();

    //noinspection unused
    public void onParamChanged(String paramName) {}
    //noinspection unused
    public void onParamRemoved(String paramName) {}

    public abstract void onStateChanged(int newState);

    /**
     * Returns null when the name is null, when getParams returns null, or when the key is absent.
     * A value that is not a String throws ClassCastException at the cast.
     */
    public String getParam(String paramname)
    {
        String value = null;

        Map params = getParams();
        if (paramname != null && params != null) {
            value = (String) params.get(paramname);
        }

        return value;
    }

    /**
     * Does nothing when the name or the map is null. Otherwise the value is stored as given, null
     * included.
     */
    public void setParam(String paramname, String value)
    {
        Map params = getParams();

        if (paramname != null && params != null) {
            params.put(paramname, value);
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener)
    {
        this.cancelListener = listener;
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener)
    {
        this.clickListener = listener;
    }

    public void setDelegate(ActionHandler actionHandler)
    {
        delegate = actionHandler;
    }

    @Override
    public void handleAction(ActionModel action)
    {
        if (delegate != null)
        {
            delegate.handleAction(action);
        }
    }

    @Override
    public void showMessage(String message)
    {
        if (delegate != null)
        {
            delegate.showMessage(message);
        }
    }

    @Override
    public Result getResult()
    {
        Result res = null;
        if (delegate != null)
        {
            res = delegate.getResult();
        }
        return res;
    }

    /**
     * These fields are only stored here and are never invoked by this class.
     */
    protected DialogInterface.OnCancelListener cancelListener;
    protected DialogInterface.OnClickListener clickListener;
    protected ActionHandler delegate;
}
