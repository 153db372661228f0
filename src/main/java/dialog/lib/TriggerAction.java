/*
 * Holds a trigger's type and pattern together with an ordered list of reaction actions. In bundle
 * form each reaction is stored as a nested bundle under TRIGGER_REACTION0, TRIGGER_REACTION1 and
 * so on, with their number under TRIGGER_REACTION_COUNT. The bundle constructor rebuilds each one
 * through ActionFactory, and addReaction appends more at run time.
 */
package dialog.lib;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Map;

import mp.lib.model.ActionFactory;
import mp.lib.model.ActionModel;
import mp.lib.model.ParamEntry;
import mp.lib.model.ActionModel;
import mp.lib.model.PaymentProcessor.ResultCallback;
import mp.lib.model.MessageSource;
import mp.lib.model.PaymentMessage;

public class TriggerAction implements ActionModel {
	private String triggerType;
	private String pattern;
	/**
	 * A raw list whose elements are cast to ActionModel on every read.
	 */
	private ArrayList reactions = new ArrayList();
	
	public TriggerAction(String triggerType, String pattern) {
		this.triggerType = triggerType;
		this.pattern = pattern;
	}
	
	public TriggerAction(Context context, MessageSource source, Bundle data) {
		this(
			data.getString("com.fortumo.android.bundle.TRIGGER_TYPE"),
			data.getString("com.fortumo.android.bundle.TRIGGER_PATTERN")
		);
		
		int count = data.getInt("com.fortumo.android.bundle.TRIGGER_REACTION_COUNT");
		
		// A missing count reads as 0, giving no reactions. A null child is skipped, so with count
		// 3 and index 1 absent the list holds two reactions, at indices 0 and 1.
		for (int i = 0; i < count; i++) {
			Bundle child = data.getBundle("com.fortumo.android.bundle.TRIGGER_REACTION" + i);
			if (child != null) {
				reactions.add(ActionFactory.createAction(context, source, child));
			}
		}
	}
	
	@Override
	public void execute(MessageSource service, PaymentMessage message, Map externals, ResultCallback callback) {
		// Always throws a RuntimeException with no message.
		throw new RuntimeException();
	}
	
	@Override
	public void addParam(ParamEntry param) {
		// Names match case-insensitively and any other parameter is ignored; a null name would
		// throw here.
		if (param.getName().equalsIgnoreCase("type")) {
			triggerType = param.getValue();
		}
		else if (param.getName().equalsIgnoreCase("pattern")) {
			pattern = param.getValue();
		}
	}
	
	@Override
	public String getName() {
		return triggerType;
	}

	@Override
	public Bundle toBundle() {
		Bundle data = new Bundle();
		data.putString("com.fortumo.android.bundle.TYPE", "trigger");
		data.putString("com.fortumo.android.bundle.TRIGGER_TYPE", triggerType);
		data.putString("com.fortumo.android.bundle.TRIGGER_PATTERN", pattern);
		data.putInt("com.fortumo.android.bundle.TRIGGER_REACTION_COUNT", reactions.size());
		
		// Indices run from 0 to size-1, matching the keys the bundle constructor reads.
		for (int i = 0; i < reactions.size(); i++) {
			Bundle child = ((ActionModel)reactions.get(i)).toBundle();
			data.putBundle("com.fortumo.android.bundle.TRIGGER_REACTION" + i, child);
		}
		
		return data;
	}
	
	public ActionModel getReaction(int index) {
		return (ActionModel)reactions.get(index);
	}
	
	public int getReactionCount() {
		return reactions.size();
	}
	
	public String getTriggerType() {
		return triggerType;
	}
	
	public String getPattern() {
		return pattern;
	}
	
	public void addReaction(ActionModel action) {
		NoOpLogger.logDebug("Added reaction: " + action.getName() + ".");
		reactions.add(action);
	}
}
