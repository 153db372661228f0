/*
 * Keeps a vertical stack of notification cards, one per key, fed by command bundles in onMonitor.
 * notifyInfos holds the latest info for each key and cards holds its view. New notification cards
 * go on top and the theme-preview card at the bottom, with one-pixel white dividers between cards.
 * The static open and dismiss helpers send the matching intents and broadcasts and then call
 * removeCard, which drops a card together with its adjoining divider.
 */
package com.evrotia.goscreenlock.theme.living.getjar.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.evrotia.goscreenlock.theme.living.getjar.R;
import com.evrotia.goscreenlock.theme.living.getjar.util.ActionInfo;
import com.evrotia.goscreenlock.theme.living.getjar.util.LifecycleLayout;
import com.evrotia.goscreenlock.theme.living.getjar.util.ScreenMetrics;
import com.evrotia.goscreenlock.theme.living.getjar.util.UnlockBroadcasts;

import java.util.HashMap;
import java.util.Map;

/**
 * Container view for notification cards.
 */
public final class NotifyPanel extends LifecycleLayout {
	/**
	 * This holds the latest ActionInfo per key, either a package name or GUI, and is read when a
	 * card is opened or dismissed.
	 */
	Map notifyInfos = new HashMap();
	/**
	 * This maps each key to the card view added for it; removeCard takes the entry out.
	 */
	private Map cards = new HashMap();

	/** Width of each notification card and divider. */
	int cardWidth = (int) (500 * ScreenMetrics.scale);
	/** Left margin for each notification card and divider. */
	int cardLeftMargin = (ScreenMetrics.screenWidth - cardWidth) / 2;

	/** If true, some notification card is currently being swiped/flicked by the user. */
	public boolean touching = false;
	
	/**
	 * The interpolator is shared by the nudge animation of every card.
	 */
	static final Interpolator interpolator = new ShakeInterpolator();

	public NotifyPanel(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.LEFT);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		if (notifyInfos != null) {
			notifyInfos.clear();
		}
		if (cards != null) {
			cards.clear();
		}
	}

	@Override
	public final void onMonitor(Bundle cmd) {
		super.onMonitor(cmd);
		String type = cmd.getString("type");

		if (type.equals("notifycation")) {
			Bundle bd = cmd.getParcelable("INFO_BUNDLE_KEY");
			if (bd != null) {
				ActionInfo info = new ActionInfo();
				info.type = bd.getInt("DRAG_TYPE_KEY");
				info.content = bd.getString("CONTENT_KEY");
				info.infoId = bd.getLong("INFO_ID_KEY");
				info.title = bd.getString("TITLE_KEY");
				info.packageName = bd.getString("PKG_KEY");
				info.pendingIntent = bd.getParcelable("PENNDING_KEY");

				// Only type 6 bundles make cards. A repeat for the same package replaces its info
				// and rebinds the existing card instead of adding another.
				if (info.type == 6) {
					notifyInfos.put(info.packageName, info);
					NotifyCard notifyCard = (NotifyCard) cards.get(info.packageName);
					if (notifyCard == null) {
						// The divider is inserted at the top first and the card goes above it, so
						// cards and dividers alternate with no divider at either end.
						if (!cards.isEmpty()) {
							addDivider(0);
						}
						notifyCard = new NotifyCard(this, getContext(), info.packageName);
						cards.put(info.packageName, notifyCard);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
						params.leftMargin = cardLeftMargin;
						addView(notifyCard, 0, params);
					}
					notifyCard.bind(info);
				}
			}
		} else if (type.equals("themepreview")) {
			// A nonzero param adds the theme-preview card, keyed GUI, with texts from resources.
			// The card is appended below the others, so its divider is appended first.
			if (cmd.getInt("param") != 0) {
				ActionInfo info = new ActionInfo();
				info.packageName = "GUI";
				info.title = getResources().getString(R.string.gui_new_theme_title);
				info.content = getResources().getString(R.string.gui_new_theme_content);
				notifyInfos.put(info.packageName, info);
				NotifyCard notifyCard = (NotifyCard) cards.get(info.packageName);
				if (notifyCard == null) {
					if (!cards.isEmpty()) {
						addDivider(-1);
					}
					notifyCard = new NotifyCard(this, getContext(), "GUI");
					cards.put("GUI", notifyCard);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.leftMargin = cardLeftMargin;
					addView(notifyCard, params);
				}
				notifyCard.bind(info);
			}
		}
	}
	
	/** Inserts a divider at index, or appends it at the bottom when index is -1. */
	private void addDivider(int index) {
		View divider = new View(getContext());
		divider.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cardWidth, 1);
		params.leftMargin = cardLeftMargin;
		addView(divider, index, params);
	}

	/** Opens the notification behind the card with the given key, reports it as opened and removes the card. */
	static void openNotification(NotifyPanel panel, String key) {
		// The GUI card only sends the themepreview action before it is removed.
		if (key == "GUI") {
			UnlockBroadcasts.sendAction(panel.getContext(), "themepreview");
		} else {
			ActionInfo info = (ActionInfo) panel.notifyInfos.get(key);
			// A pending intent is used when present; otherwise the package's launch intent is
			// sent.
			if (info.pendingIntent != null) {
				UnlockBroadcasts.sendPendingIntent(panel.getContext(), info.pendingIntent);
			} else {
				Intent launchIntent = panel.getContext().getPackageManager().getLaunchIntentForPackage(info.packageName);
				UnlockBroadcasts.sendActionWithIntent(panel.getContext(), null, launchIntent);
			}
			Context context = panel.getContext();
			// The broadcast carries the infoId from the original bundle, and the entry stays in
			// notifyInfos.
			Intent intent = new Intent("com.evrotia.goscreenlock.notifycation.NOTIFYCATION_OPENED");
			intent.putExtra("INFO_ID_KEY", info.infoId);
			context.sendBroadcast(intent);
		}
		panel.removeCard(key);
	}

	/** Drops the notification with the given key, reports it as removed and removes its card. */
	static void dismissNotification(NotifyPanel panel, String key) {
		ActionInfo info = (ActionInfo) panel.notifyInfos.remove(key);
		Context context = panel.getContext();
		Intent intent = new Intent("com.evrotia.goscreenlock.notifycation.NOTIFYCATION_REMOVE");
		intent.putExtra("INFO_ID_KEY", info.infoId);
		context.sendBroadcast(intent);
		panel.removeCard(key);
	}
	
	/** Removes notification card for the given package from the panel. */
	final void removeCard(String pkg) {
		NotifyCard card = (NotifyCard) cards.remove(pkg);
		// After the card at i is removed, the divider that joined it is removed too. For the top
		// card that is the divider now at 0 below it; otherwise it is the one at i - 1 above it.
		// With children card, divider, card, removing the card at 2 removes the divider at 1.
		for (int i = 0; i < getChildCount(); i++) {
			if (card == getChildAt(i)) {
				removeViewAt(i);
				if (getChildCount() > 0) {
					if (i == 0) {
						removeViewAt(i);
					} else {
						removeViewAt(i-1);
					}
				}
			}
		}
	}
}
