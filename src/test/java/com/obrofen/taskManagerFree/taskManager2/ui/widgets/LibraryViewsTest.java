/*
 * Builds the library's TitleBar and DashBoard in a plain activity and checks their texts and
 * children. It then starts ExpiredView and checks its message both on the screen and in the dialog
 * it opens. Both tests compare the joined texts that Device.texts returns.
 */
package com.obrofen.taskManagerFree.taskManager2.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrofen.taskManagerFree.Device;
import com.obrofen.taskManagerFree.ui.ExpiredView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LibraryViewsTest {

	@Test
	public void titleBarAndDashBoardShowTitleButtonsAndCells() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final ArrayList<ImageButton> buttons = new ArrayList<ImageButton>();
		buttons.add(new ImageButton(activity));
		final TitleBar titleBar = new TitleBar(activity, "Backup", buttons);
		final DashBoard dashBoard = new DashBoard(activity, buttons);
		final LinearLayout screen = new LinearLayout(activity);
		screen.setOrientation(LinearLayout.VERTICAL);
		screen.addView(titleBar);
		screen.addView(dashBoard);
		activity.setContentView(screen);
		// Runs the work posted to the main looper before the views are read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Backup\n", Device.texts(titleBar));
		// The passed button itself is added, as child 1 after the title.
		assertSame(buttons.get(0), titleBar.getChildAt(1));
		assertEquals("Applications\nUninstall\nServices\nBattery Usage\nBackup\n", Device.texts(dashBoard));
		for (int i = 0; i < dashBoard.getChildCount(); i++) {
			// Index 1 of the compound drawables is the top one, so each cell has an icon above its
			// text.
			assertNotNull(((TextView) dashBoard.getChildAt(i)).getCompoundDrawables()[1]);
		}
	}

	@Test
	public void expiredViewShowsItsMessageOnScreenAndInADialog() {
		// setup runs create, start and resume, so the dialog is up by the time it is read below.
		final ExpiredView expired = Robolectric.buildActivity(ExpiredView.class).setup().get();
		assertEquals("This application has expired.\n", Device.texts(expired.findViewById(android.R.id.content)));
		assertEquals("This application has expired.\n", Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
	}
}
