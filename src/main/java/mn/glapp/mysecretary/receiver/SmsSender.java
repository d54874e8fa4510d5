package mn.glapp.mysecretary.receiver;

import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

/**
 * Sends an auto-reply text message for CallReceiver and SmsReceiver.
 */
public class SmsSender {

	private Context _context;

	private Intent _intent;

	public SmsSender(Context context, Intent intent) {
		_context = context;
		_intent = intent;
	}

	public void sendSMS(String phoneNo, String text) {
		SmsManager.getDefault().sendTextMessage(phoneNo, null, text, null, null);
	}
}
