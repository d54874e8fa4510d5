/*
 * Drives the app's call handling through real phone-state broadcasts. PhoneRunner and its Phone
 * shadow swap in an ITelephony that records each call-control request in a static list. DataHelper
 * seeds the rules and settings, and PhoneProvider stands in for the call log. Clips captures every
 * clip name handed to MediaPlayer. In each test, setUp clears the shared state, ring() broadcasts
 * a ringing number and runs the main looper, and the test then checks the calls made on
 * ITelephony, the stored counters, the call log, the sent SMS and the clips.
 */
package mn.glapp.mysecretary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.io.FileDescriptor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mn.glapp.mysecretary.util.DataHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;

/** Incoming calls, broadcast as the phone does to the receiver that the manifest registers. */
@RunWith(PhoneRunner.class)
@Config(shadows = PhoneRunner.Phone.class)
public class CallReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Rules and settings written through this helper are what each test expects the receiver to
	 * act on.
	 */
	private final DataHelper dh = new DataHelper(app);
	private PhoneProvider callLog;
	private List<String> clips;

	@Before
	public void setUp() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The list is static and outlives a test, so without this clear a test would also see
		// calls made by earlier tests.
		PhoneRunner.Phone.asked.clear();
		// The default SmsManager's shadow keeps its last message, so the assertNull checks only
		// hold if this is cleared first.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		callLog = Robolectric.setupContentProvider(PhoneProvider.class, "call_log");
		// A live list that fills while the looper runs, so the assertions after ring() see every
		// clip played.
		clips = Clips.record();
	}

	@Test
	public void blockedCallerIsEndedCountedAndRemovedFromTheLog() {
		dh.insertAutoReply("call_block", "99112233", "");
		// PhoneProvider puts each added row first, so the log reads 99112233, 99112233, 88001122,
		// newest first.
		callLog.add("number", "88001122");
		callLog.add("number", "99112233");
		callLog.add("number", "99112233");
		ring("99112233");
		// The ringer is silenced before the call is ended, and in that order.
		assertEquals(Arrays.asList("silenceRinger", "endCall"), PhoneRunner.Phone.asked);
		assertEquals("1", dh.selectAutoReply("call_block").get(0).get("counter"));
		// Both rows from the blocked number go, not only the newest, leaving the other caller's
		// row.
		assertEquals(Arrays.asList("88001122"), callLog.column("number"));
		assertEquals(Arrays.asList(), clips);
	}

	@Test
	public void disabledBlockEntryLetsTheCallRing() {
		dh.insertAutoReply("call_block", "99112233", "");
		// The id comes from the only stored call_block row, and "N" switches it off.
		dh.updateAutoReplyEnabled(dh.selectAutoReply("call_block").get(0).get("id"), "N");
		ring("99112233");
		assertEquals(Arrays.asList(), PhoneRunner.Phone.asked);
		assertEquals("0", dh.selectAutoReply("call_block").get(0).get("counter"));
	}

	/**
	 * The all rule is inserted first, yet the rule for the caller's own number still wins; any
	 * other caller gets the all rule.
	 */
	@Test
	public void autoReplyUsesTheCallersRuleElseTheAllRule() {
		dh.insertAutoReply("call", "", "Call you back");
		dh.insertAutoReply("call", "99112233", "Busy");
		ring("99112233");
		assertSent("99112233", "Busy");
		ring("88001122");
		assertSent("88001122", "Call you back");
		// The empty number of the all rule gives the leading space, and each rule's counter has
		// risen to 1.
		assertEquals("[ Y Call you back 1, 99112233 Y Busy 1]", ListScreensTest.stored("call"));
	}

	@Test
	public void callerIsReadAloudCallRepeatTimesAtTheSetVolume() {
		dh.updateSettings("call_repeat", "2");
		dh.updateSettings("volume", "66");
		ring("12");
		// With call_repeat at 2, the caller's clip sequence plays twice in a row.
		assertEquals(Arrays.asList("e1", "e2", "e1", "e2"), clips);
		AudioManager audio = app.getSystemService(AudioManager.class);
		// Volume is a percentage of the music stream's maximum, using integer division: with a
		// maximum of 15, 15 * 66 / 100 = 9.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 66 / 100,
				audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Calls are only read aloud from clips, so no speech service is started.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void readingAloudReleasesEveryPlayerAndClip() {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every MediaPlayer the app creates is recorded, so its final state can be checked after
		// the call.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ring("0123456789");
		// Ten digits, one clip descriptor each.
		assertEquals(10, Clips.given.size());
		for (FileDescriptor clip : Clips.given) {
			assertFalse(clip.valid());
		}
		// Guards the loop below, which would pass with no players at all.
		assertFalse(players.isEmpty());
		for (ShadowMediaPlayer player : players) {
			assertEquals(ShadowMediaPlayer.State.END, player.getState());
		}
	}

	@Test
	public void mongolianReadsDigitPairs() {
		dh.updateSettings("lang", "0");
		ring("100512007");
		// Expected split of 100512007: "10" is n10; "05" is n0, n5; "12" is n10a, n2; "00" is n0,
		// n0; and the lone 7 is n7.
		assertEquals(Arrays.asList("n10", "n0", "n5", "n10a", "n2", "n0", "n0", "n7"), clips);
	}

	@Test
	public void switchedOffAppDoesNothing() {
		// A block entry and an all rule are both present, so each empty result below shows the
		// switch alone stopped them.
		dh.updateSettings("enabled", "0");
		dh.insertAutoReply("call_block", "99112233", "");
		dh.insertAutoReply("call", "", "Call you back");
		ring("99112233");
		assertEquals(Arrays.asList(), PhoneRunner.Phone.asked);
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertEquals(Arrays.asList(), clips);
	}

	private void ring(String number) {
		// Sets the ringing number on TelephonyManager as well as in the broadcast, so the number
		// is there whichever way it is read.
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		// Five seconds of looper time lets posted and delayed work, including 100 ms clips played
		// back to back, run to the end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	static void assertSent(String number, String text) {
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// Joining both fields into one string puts the number and the text in a single failure
		// message; SmsReceiverTest also calls this.
		assertEquals(number + ": " + text, sms.getDestinationAddress() + ": " + sms.getText());
	}
}
