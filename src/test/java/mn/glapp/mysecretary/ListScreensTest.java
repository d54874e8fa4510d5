/*
 * Drives the block-list and auto-reply screens as a user does. Screens.open clicks a main menu
 * cell, and save() presses New, fills the form and presses Save. Each test then checks the toasts,
 * the ViewFlipper page (0 for the list, 1 for the form), rows built by the list adapter, the count
 * line, and the stored rows through stored(). stored() is also used by the receiver tests to read
 * rules and their counters. Two further tests cover upgrading an older database file and
 * DataHelper's separate name list.
 */
package mn.glapp.mysecretary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import mn.glapp.mysecretary.util.DataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Block lists (menu cells 1, 3) and auto-reply rules (cells 2, 4), driven through their forms. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

	@Test
	public void blockListAddsRefusesDuplicateEditsTogglesAndDeletes() throws Exception {
		// Cell 1 opens the screen for call_block entries, as its type label shows.
		Activity a = Screens.open(1);
		assertEquals(a.getString(R.string.call_block), text(a, R.id.tv_type));
		save(a, "99112233", null, false);
		save(a, "88001122", null, false);
		// An empty number with the unknown box ticked is accepted and is listed under the
		// block_unknown label.
		save(a, "", null, true);
		assertEquals(a.getString(R.string.block_unknown), text(row(a, 2), R.id.item_phone));
		assertEquals(count(a, 3, 3), text(a, R.id.tv_list_count));

		save(a, "99112233", null, false);
		// A number already on the list is refused with a toast.
		assertEquals(a.getString(R.string.error_phoneno_duplicate), ShadowToast.getTextOfLatestToast());
		// After a refused save the form stays open with the typed number kept, and Back returns to
		// the list rather than closing the screen.
		assertEquals(1, flipper(a).getDisplayedChild());
		assertEquals("99112233", text(a, R.id.et_sms_phoneno));
		a.onBackPressed();
		assertEquals(0, flipper(a).getDisplayedChild());

		// Clicking a row opens the form filled from that entry, and saving then updates that entry
		// in place.
		row(a, 0).performClick();
		assertEquals("99112233", text(a, R.id.et_sms_phoneno));
		((EditText) a.findViewById(R.id.et_sms_phoneno)).setText("99110000");
		a.findViewById(R.id.b_sms_save).performClick();
		// The row's toggle disables 88001122, so the enabled count drops to 2 while the total
		// stays 3.
		row(a, 1).findViewById(R.id.item_tb).performClick();
		assertEquals(count(a, 3, 2), text(a, R.id.tv_list_count));
		row(a, 2).performClick();
		assertTrue(((CheckBox) a.findViewById(R.id.chb_unknown)).isChecked());
		// Deletes the unknown-caller entry that the form just opened.
		a.findViewById(R.id.b_sms_delete).performClick();

		assertEquals(count(a, 2, 1), text(a, R.id.tv_list_count));
		// Block entries have empty text and a zero counter, so only the number and the enabled
		// flag show.
		assertEquals("[99110000 Y, 88001122 N]", stored("call_block"));
	}

	@Test
	public void smsBlockCellStoresSmsBlockEntries() throws Exception {
		Activity a = Screens.open(3);
		assertEquals(a.getString(R.string.sms_block), text(a, R.id.tv_type));
		save(a, "99112233", null, false);
		assertEquals("[99112233 Y]", stored("sms_block"));
		// Cell 3 uses the same form, but it stores sms_block rows and leaves call_block empty.
		assertEquals("[]", stored("call_block"));
	}

	@Test
	public void autoReplyRulesNeedNumberOrAllAndText() throws Exception {
		Activity a = Screens.open(2);
		assertEquals(a.getString(R.string.call), text(a, R.id.tv_type));
		// Without a number and without the all box, saving is refused with error_phoneno.
		save(a, "", "Busy", false);
		assertEquals(a.getString(R.string.error_phoneno), ShadowToast.getTextOfLatestToast());
		assertEquals(1, flipper(a).getDisplayedChild());
		a.onBackPressed();
		// A number with empty text is refused with error_sms; in both cases the form stays on page
		// 1.
		save(a, "99112233", "", false);
		assertEquals(a.getString(R.string.error_sms), ShadowToast.getTextOfLatestToast());
		assertEquals(1, flipper(a).getDisplayedChild());
		a.onBackPressed();

		save(a, "99112233", "Busy", false);
		// An empty number with the all box ticked makes the rule for all other senders.
		save(a, "", "Call you back", true);
		assertEquals(a.getString(R.string.autoresponder_all), text(row(a, 1), R.id.item_phone));
		assertEquals("Call you back", text(row(a, 1), R.id.item_text));
		// A second all rule counts as a duplicate, so each type has at most one.
		save(a, "", "Again", true);
		assertEquals(a.getString(R.string.error_phoneno_duplicate), ShadowToast.getTextOfLatestToast());
		a.onBackPressed();

		row(a, 1).performClick();
		// The all rule opens with its box ticked and the number field disabled.
		assertTrue(((CheckBox) a.findViewById(R.id.chb_all)).isChecked());
		assertFalse(a.findViewById(R.id.et_sms_phoneno).isEnabled());
		((EditText) a.findViewById(R.id.et_sms_text)).setText("Later");
		a.findViewById(R.id.b_sms_save).performClick();
		row(a, 0).findViewById(R.id.item_tb).performClick();
		assertEquals(count(a, 2, 1), text(a, R.id.tv_list_count));
		// The double space comes from the all rule's empty number.
		assertEquals("[99112233 N Busy,  Y Later]", stored("call"));

		row(a, 0).performClick();
		a.findViewById(R.id.b_sms_delete).performClick();
		assertEquals("[ Y Later]", stored("call"));
	}

	@Test
	public void smsAutoReplyCellStoresSmsRules() throws Exception {
		Activity a = Screens.open(4);
		assertEquals(a.getString(R.string.sms), text(a, R.id.tv_type));
		save(a, "99112233", "Busy", false);
		assertEquals("[99112233 Y Busy]", stored("sms"));
	}

	@Test
	public void olderDatabaseKeepsItsRulesWhenUpgraded() throws Exception {
		SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("mydatabase.sqlite", Context.MODE_PRIVATE, null);
		old.execSQL("CREATE TABLE settings (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, type VARCHAR UNIQUE, value VARCHAR)");
		old.execSQL("CREATE TABLE replier (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, phone_no VARCHAR, text VARCHAR,"
				+ " sent BOOL NOT NULL DEFAULT 0, type VARCHAR NOT NULL DEFAULT sms, enabled VARCHAR NOT NULL DEFAULT Y)");
		old.execSQL("INSERT INTO replier (phone_no, text, type) VALUES ('99112233', 'Busy', 'sms')");
		old.setVersion(2);
		old.close();
		// Opening the screen makes DataHelper open the old file, and the stored rule must still be
		// listed and counted.
		Activity a = Screens.open(4);
		assertEquals("99112233", text(row(a, 0), R.id.item_phone));
		assertEquals(count(a, 1, 1), text(a, R.id.tv_list_count));
	}

	@Test
	public void namesAreListedInDescendingOrderUntilDeleted() {
		DataHelper dh = new DataHelper(RuntimeEnvironment.getApplication());
		dh.insert("Anna");
		dh.insert("Bold");
		// Names come back newest first.
		assertEquals(Arrays.asList("Bold", "Anna"), dh.selectAll());
		dh.deleteAll();
		assertEquals(Arrays.asList(), dh.selectAll());
	}

	/** New, fill the form, Save. A null text means the screen has no text field. */
	private static void save(Activity a, String number, String message, boolean box) {
		// New comes first so each save starts from a fresh form.
		a.findViewById(R.id.b_sms_new).performClick();
		((EditText) a.findViewById(R.id.et_sms_phoneno)).setText(number);
		if (message != null) {
			((EditText) a.findViewById(R.id.et_sms_text)).setText(message);
		}
		// A click toggles the box, so it is ticked here only if New left it clear. Block screens
		// have no text field, so a null message chooses the unknown box and a text chooses the all
		// box.
		if (box) {
			a.findViewById(message == null ? R.id.chb_unknown : R.id.chb_all).performClick();
		}
		a.findViewById(R.id.b_sms_save).performClick();
	}

	private static View row(Activity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.lv_sms);
		// Builds the view for the position from the adapter, so it works whether or not the
		// ListView has laid out child rows.
		return list.getAdapter().getView(position, null, list);
	}

	private static ViewFlipper flipper(Activity a) {
		return (ViewFlipper) a.findViewById(R.id.vf_sms);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String count(Activity a, int all, int enabled) {
		// No space goes before the enabled label, for example "<list_count> 3<list_enabled_count>
		// 3".
		return a.getString(R.string.list_count) + " " + all + a.getString(R.string.list_enabled_count) + " " + enabled;
	}

	/** The stored rules of a type: number, enabled, text if any, and the counter once it has risen. */
	static String stored(String type) {
		List<String> rows = new ArrayList<String>();
		for (HashMap<String, String> r : new DataHelper(RuntimeEnvironment.getApplication()).selectAutoReply(type)) {
			String text = r.get("text");
			String counter = r.get("counter");
			// Text and counter must be non-null, because isEmpty and equals are called on them
			// directly.
			rows.add(r.get("phone_no") + " " + r.get("enabled") + (text.isEmpty() ? "" : " " + text)
					+ (counter.equals("0") ? "" : " " + counter));
		}
		return rows.toString();
	}
}
