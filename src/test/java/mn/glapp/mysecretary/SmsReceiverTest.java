/*
 * Sends the phone's SMS_RECEIVED broadcast with pdus built by pdu() and checks what follows. That
 * covers the auto-reply through SmsManager, the stored rules and counters, the clips that read out
 * the sender, and the intent started for Text2SpeechService. When a test needs the spoken text,
 * speak() runs that intent through the service and reads back what TextToSpeech said.
 * PhoneProvider stands in for the inbox, and Clips records the clips played.
 */
package mn.glapp.mysecretary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import mn.glapp.mysecretary.util.DataHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Incoming SMS, broadcast as the phone does to the receiver that the manifest registers. */
@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final DataHelper dh = new DataHelper(app);
	private PhoneProvider inbox;
	private List<String> clips;

	@Before
	public void setUp() throws Exception {
		// The shadow keeps the last sent message across tests, so assertNull in the switched-off
		// test depends on this clear.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		inbox = Robolectric.setupContentProvider(PhoneProvider.class, "sms");
		clips = Clips.record();
	}

	@Test
	public void senderGetsReplyHearsNumberThenTheText() {
		dh.insertAutoReply("sms", "12", "Busy");
		receive("12", "Hello");
		CallReceiverTest.assertSent("12", "Busy");
		assertEquals("[12 Y Busy 1]", ListScreensTest.stored("sms"));
		// With default settings, the sender's clips play once and the message text is handed to
		// the speech service.
		assertEquals(Arrays.asList("e1", "e2"), clips);
		assertEquals(Arrays.asList("Hello"), speak(shadowOf(app).getNextStartedService()));
	}

	@Test
	public void messageInSeveralPartsIsSpokenWhole() {
		receive("12", "Hello ", "world");
		// The two parts arrive as two pdus, and the service speaks them joined into one text.
		assertEquals(Arrays.asList("Hello world"), speak(shadowOf(app).getNextStartedService()));
	}

	@Test
	public void allRuleAnswersOtherSenders() {
		dh.insertAutoReply("sms", "", "Later");
		dh.insertAutoReply("sms", "12", "Busy");
		receive("34", "Hi");
		CallReceiverTest.assertSent("34", "Later");
		// Only the all rule's counter rises, because 34 has no rule of its own.
		assertEquals("[ Y Later 1, 12 Y Busy]", ListScreensTest.stored("sms"));
	}

	@Test
	public void blockedSendersNewestMessageIsDeleted() {
		dh.insertAutoReply("sms_block", "12", "");
		inbox.add("address", "12", "body", "old");
		inbox.add("address", "34", "body", "other");
		// Added last, so it is the inbox's newest row.
		inbox.add("address", "12", "body", "spam");
		receive("12", "spam");
		// Only the newest message from 12 goes; the older "old" from the same sender stays.
		assertEquals(Arrays.asList("other", "old"), inbox.column("body"));
		assertEquals("[12 Y 1]", ListScreensTest.stored("sms_block"));
	}

	@Test
	public void speechSettingsChooseWhatIsSpoken() {
		// A repeat count of 0 skips the clips but still speaks the text.
		dh.updateSettings("sms_repeat", "0");
		receive("12", "Hello");
		assertEquals(Arrays.asList(), clips);
		assertEquals(Arrays.asList("Hello"), speak(shadowOf(app).getNextStartedService()));

		dh.updateSettings("sms_repeat", "2");
		// With speech off and a repeat count of 2, the clips play twice and no service is started.
		dh.updateSettings("sms_speech", "0");
		receive("12", "Hello");
		assertEquals(Arrays.asList("e1", "e2", "e1", "e2"), clips);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void switchedOffAppDoesNothing() {
		dh.updateSettings("enabled", "0");
		dh.insertAutoReply("sms", "", "Later");
		dh.insertAutoReply("sms_block", "12", "");
		// The inbox row survives, because blocking is off with the rest of the app.
		inbox.add("address", "12", "body", "spam");
		receive("12", "spam");
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertEquals(Arrays.asList(), clips);
		assertEquals(Arrays.asList("spam"), inbox.column("body"));
	}

	@Test
	public void speechServiceRepeatsTheLastTextWhenStartedWithout() {
		ServiceController<Text2SpeechService> service = Robolectric.buildService(Text2SpeechService.class,
				new Intent(app, Text2SpeechService.class).putExtra("mn.mobisoft.myassistant.speechtext", "Hello"));
		// The first start carries the text; the second carries no extra and must speak the same
		// text again.
		service.create().startCommand(0, 1);
		service.withIntent(new Intent(app, Text2SpeechService.class)).startCommand(0, 2);
		assertEquals(Arrays.asList("Hello", "Hello"), spoken());
	}

	/** Each body is one part of the message, in its own pdu. */
	private void receive(String from, String... bodies) {
		// Each pdu is a byte array, put in the Object[] that the "pdus" extra holds.
		Object[] pdus = new Object[bodies.length];
		for (int i = 0; i < bodies.length; i++) {
			pdus[i] = pdu(from, bodies[i]);
		}
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus));
		// Gives the receiver and any clips five seconds of looper time to finish before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	/** Runs the speech service as started, and returns what it said. */
	private static List<String> speak(Intent started) {
		// The intent must be one the app started, since a test passes it straight from
		// getNextStartedService.
		Robolectric.buildService(Text2SpeechService.class, started).create().startCommand(0, 1);
		return spoken();
	}

	private static List<String> spoken() {
		// Reads from the last TextToSpeech that was created, which is the one the service just
		// used.
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		return shadowOf(tts).getSpokenTextList();
	}

	/** An SMS-DELIVER pdu: no SMSC, the sender in semi-octets, the body in packed 7-bit. */
	private static byte[] pdu(String from, String body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A zero-length SMSC field.
		out.write(0);
		// The first octet; its low two bits are zero, which marks the message type as SMS-DELIVER.
		out.write(0x04);
		// The address length counts digits, not bytes.
		out.write(from.length());
		out.write(0x81);
		// An odd count is padded with F to fill the last semi-octet.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			// Each pair of digits is written swapped: "12" becomes 0x21, and "123" gives 0x21 then
			// 0xF3.
			out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		// Protocol identifier, then data coding scheme 0, the GSM 7-bit default alphabet.
		out.write(0);
		out.write(0);
		// A fixed seven-byte timestamp.
		byte[] stamp = { 0x21, 0x21, 0x21, 0x21, 0x21, 0x21, 0x00 };
		out.write(stamp, 0, stamp.length);
		// User data length counts septets, one per character.
		out.write(body.length());
		int bits = 0;
		int acc = 0;
		// Seven-bit characters are packed low bits first. For "Hi", 0x48 leaves acc = 0x48 with
		// bits = 7. Then 0x69 << 7 gives acc = 0x34C8 with bits = 14, so 0xC8 is written and 0x34
		// is kept with bits = 6.
		for (char c : body.toCharArray()) {
			acc |= c << bits;
			bits += 7;
			while (bits >= 8) {
				out.write(acc & 0xFF);
				acc >>= 8;
				bits -= 8;
			}
		}
		// The leftover bits go in a final byte, 0x34 for "Hi".
		if (bits > 0) {
			out.write(acc);
		}
		return out.toByteArray();
	}
}
