/*
 * Drives the Settings screen (cell 5) and the About screen (cell 6) through their rows and
 * dialogs. It reads back each setting through DataHelper. choose() opens a row's dialog, notes
 * which choice is ticked, then clicks another choice. The Mongolian test checks that the Settings
 * screen relabels itself at once, and that About, opened later, follows the stored language.
 */
package mn.glapp.mysecretary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import mn.glapp.mysecretary.util.DataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings (menu cell 5) and About (cell 6), in English and Mongolian. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {

	private final DataHelper dh = new DataHelper(RuntimeEnvironment.getApplication());

	@Test
	public void settingsRowsFlipAndChooseValues() throws Exception {
		Activity a = Screens.open(5);
		ListView list = (ListView) a.findViewById(R.id.lv_sms);
		// Six rows, with volume at position 4 and SMS speech at position 5.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals(a.getString(R.string.settings_volume), text(row(list, 4), R.id.item_phone));
		// The volume row's text joins the label of the current choice to a fixed description.
		assertEquals(a.getString(R.string.arr_volume1) + " " + a.getString(R.string.settings_volume_desc),
				text(row(list, 4), R.id.item_text));

		// A click on the whole row switches the app off, setting enabled to "0".
		row(list, 0).performClick();
		assertEquals("0", dh.selectSettings("enabled"));
		// Both the row's checkbox and a click on the row flip sms_speech, here from "1" to "0" and
		// back.
		row(list, 5).findViewById(R.id.item_chb).performClick();
		assertEquals("0", dh.selectSettings("sms_speech"));
		row(list, 5).performClick();
		assertEquals("1", dh.selectSettings("sms_speech"));

		// sms_repeat starts at choice 1, and choosing 3 stores "3".
		assertEquals(1, choose(list, 2, 3));
		assertEquals("3", dh.selectSettings("sms_repeat"));
		// Volume positions do not map to the stored number: choice 1 stores "66" and choice 3
		// stores "0".
		assertEquals(0, choose(list, 4, 1));
		assertEquals("66", dh.selectSettings("volume"));
		// The row's label follows the choice just made.
		assertEquals(a.getString(R.string.arr_volume2) + " " + a.getString(R.string.settings_volume_desc),
				text(row(list, 4), R.id.item_text));
		assertEquals(1, choose(list, 4, 3));
		assertEquals("0", dh.selectSettings("volume"));
	}

	@Test
	public void mongolianReloadsSettingsAndReachesMenuAndAbout() throws Exception {
		Activity a = Screens.open(5);
		ListView list = (ListView) a.findViewById(R.id.lv_sms);
		// Language starts at choice 1, and choice 0 stores "0".
		assertEquals(1, choose(list, 1, 0));
		assertEquals("0", dh.selectSettings("lang"));
		// The open screen's title, row labels and background change without reopening it.
		assertEquals("Тохиргоо", ((TextView) a.findViewById(R.id.tv_settings_title)).getText().toString());
		assertEquals("Хэл", text(row(list, 1), R.id.item_phone));
		assertEquals(R.drawable.bg_main_mn, Screens.backgroundOf(a, R.id.ll_settings));

		// About is opened from a new menu and reads the stored language.
		Activity about = Screens.open(6);
		assertEquals("Тухай", ((TextView) about.findViewById(R.id.tv_about_title)).getText().toString());
		assertTrue(((TextView) about.findViewById(R.id.tv_about_text)).getText().toString().startsWith("Миний"));
		assertEquals(R.drawable.bg_main_mn, Screens.backgroundOf(about, R.id.ll_about));
	}

	@Test
	public void aboutShowsEnglishByDefault() throws Exception {
		// With nothing stored, About uses the English texts and the default background.
		Activity about = Screens.open(6);
		assertEquals("About", ((TextView) about.findViewById(R.id.tv_about_title)).getText().toString());
		assertTrue(((TextView) about.findViewById(R.id.tv_about_text)).getText().toString().startsWith("My Secretary"));
		assertEquals(R.drawable.bg_main, Screens.backgroundOf(about, R.id.ll_about));
	}

	/** Opens a row's dialog, picks a choice, and returns the choice that was marked first. */
	private static int choose(ListView list, int position, int choice) {
		row(list, position).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Read before the click, so it shows the value the row had on opening.
		int marked = dialog.getListView().getCheckedItemPosition();
		shadowOf(dialog).clickOnItem(choice);
		return marked;
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
