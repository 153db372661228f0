package com.evrotia.goscreenlock.theme.living.getjar.guide;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrotia.goscreenlock.theme.living.getjar.R;
import com.evrotia.goscreenlock.theme.living.getjar.ThemeHelper;

/**
 * The guide: the theme's preview pages, moving on every 1.5 s while shown, with buttons to install
 * the lock-screen app and to preview the theme. Opened from the reminder notification
 * (type_download_launcher 1), installing also closes the guide.
 */
public class ViewPageActivity extends Activity {
	/**
	 * Volatile because the polling thread reads it while the UI thread writes it. It starts true,
	 * so nothing polls before onResume.
	 */
	volatile boolean stopped = true;
	Handler handler;
	private GuidePager pager;
	private Thread poller;

	/**
	 * Always moves one page forward, and showPage wraps from the last page to the first.
	 */
	static void switchPage(ViewPageActivity activity) {
		activity.pager.showPage(activity.pager.page + 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new ViewPageHandler(this);
		// A missing extra reads as 0, which uses the ordinary listeners.
		boolean fromNotification = getIntent().getIntExtra("type_download_launcher", 0) == 1;
		View.OnClickListener install = fromNotification
				? new InstallDialogFinishClickListener(this) : new InstallDialogClickListener(this);
		View.OnClickListener pageTap = fromNotification
				? new InstallDialogFinishAltClickListener(this) : new InstallDialogAltClickListener(this);

		pager = new GuidePager(this);
		// The pages follow the order of the loaded bitmaps. Each element must be a Bitmap or the
		// cast throws.
		for (Object bitmap : ThemeHelper.loadPreviewBitmaps(this)) {
			ImageView page = new ImageView(this);
			page.setImageBitmap((Bitmap) bitmap);
			page.setOnClickListener(pageTap);
			pager.addView(page);
		}

		Button installButton = new Button(this);
		installButton.setText(R.string.guide_install);
		installButton.setOnClickListener(install);
		Button previewButton = new Button(this);
		previewButton.setText(R.string.guide_preview);
		previewButton.setOnClickListener(new PreviewThemeClickListener(this));

		LinearLayout buttons = new LinearLayout(this);
		// Width 0 with weight 1 splits the row evenly between the two buttons.
		buttons.addView(installButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(previewButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 gives the pager all the height the buttons leave.
		root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(buttons, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		setContentView(root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		stopped = false;
		// A new thread each time, since a finished Thread cannot be started again.
		poller = new Thread(new MessagePollingTask(this));
		poller.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The flag is set before the interrupt, so the woken thread already finds it stopped.
		stopped = true;
		poller.interrupt();
	}
}
