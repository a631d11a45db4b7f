/*
 * Drives the auto-end lists from the Preferences screen the way a user would. open clicks the
 * preference entry and starts the activity that the click asked for. click and choose press
 * buttons and dialog rows by their visible text, and stored reads back the package names that an
 * adapter's database holds. The single test adds two apps through the Add Items dialog and removes
 * the checked one. It then checks both the list view and the stored packages, and confirms that
 * the separate exclusion store stayed empty.
 */
package com.obrofen.taskManagerFree.ui.application.preferences;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obrofen.taskManagerFree.Device;
import com.obrofen.taskManagerFree.IconText;
import com.obrofen.taskManagerFree.ui.application.preferences.alwaysapps.AutomaticEndAllListAdapter;
import com.obrofen.taskManagerFree.ui.application.preferences.runningapps.ExcludeRunningAppsAdapterForAutoEndService;
import com.obrofen.taskManagerFree.util.ProcessCollectorUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AutoEndListActivityTest {

	@Before
	public void setUp() {
		Device.load();
	}

	/** From Preferences: the apps list gets two installed apps, then loses the checked one. */
	@Test
	public void addsInstalledAppsAndRemovesCheckedOnes() {
		final AutoEndListActivity list = open("key_serviceEndApps");
		assertEquals("Apps to be Auto-Ended", list.getTitle().toString());
		click(list.getWindow().getDecorView(), "Add Items");
		final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		choose(dialog.getListView(), "Mail");
		choose(dialog.getListView(), "News Reader");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets any queued or background refresh of the list finish before its rows are
		// read.
		Device.idle();
		assertEquals("Mail\nNews Reader\n", Device.texts(list.getListView()));

		((IconText) list.getListView().getItemAtPosition(0)).isChecked = true;
		// Row 0 (Mail) was marked checked directly on its item above, so Remove Items should drop
		// only Mail.
		click(list.getWindow().getDecorView(), "Remove Items");
		Device.idle();
		assertEquals("News Reader\n", Device.texts(list.getListView()));
		// Only News Reader's package is left in the auto-end database; stored joins names with no
		// separator, so two rows would read as one run-together string.
		assertEquals("com.example.news", stored(new AutomaticEndAllListAdapter(list)));

		// The excluded list is a database of its own.
		assertEquals("Excluded from Auto-End", open("key_serviceExcludeApps").getTitle().toString());
		// An empty result means the exclusion adapter's store has no rows: adding to the auto-end
		// list wrote nothing there.
		assertEquals("", stored(new ExcludeRunningAppsAdapterForAutoEndService(list)));
	}

	/** Clicks the Preferences entry of the list and starts the screen it asks for. */
	private static AutoEndListActivity open(String key) {
		final PreferencesActivity preferences = Device.start(PreferencesActivity.class, new Intent());
		final ListAdapter entries = preferences.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < entries.getCount(); i++) {
			// Compares by identity, so the loop finds the exact Preference object that
			// findPreference returns, and i is its row in the root adapter.
			if (entries.getItem(i) == preferences.findPreference(key)) {
				preferences.getPreferenceScreen().onItemClick(null, null, i, 0);
			}
		}
		// Robolectric only records a started activity and does not create it, so the intent is
		// checked to target AutoEndListActivity and then started by hand.
		final Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AutoEndListActivity.class.getName(), next.getComponent().getClassName());
		return Device.start(AutoEndListActivity.class, next);
	}

	private static void choose(ListView items, String name) {
		for (int i = 0; i < items.getCount(); i++) {
			// Rows are matched by toString, so each dialog item must print its app label; every
			// row with that name is clicked once.
			if (items.getItemAtPosition(i).toString().equals(name)) {
				items.performItemClick(null, i, i);
			}
		}
	}

	/**
	 * Walks the whole view tree depth first and clicks every Button whose text matches, not just
	 * the first.
	 */
	private static void click(View view, String text) {
		if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
			view.performClick();
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				click(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/**
	 * Opens the adapter's store, turns the cursor from fetchList into IconText items through
	 * ProcessCollectorUtil, collects their package names, and closes the store again.
	 */
	private static String stored(ExcludeRunningAppsAdapterForAutoEndService adapter) {
		adapter.open();
		final StringBuilder packages = new StringBuilder();
		for (IconText item : ProcessCollectorUtil.getCursorItems(RuntimeEnvironment.getApplication(),
				new ArrayList<IconText>(), adapter.fetchList())) {
			packages.append(item.packageName);
		}
		adapter.close();
		return packages.toString();
	}
}
