package mn.glapp.mysecretary.receiver;

import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

/**
 * Sends an auto-reply text message for CallReceiver and SmsReceiver. The receiver's context and
 * broadcast are taken as the callers pass them; the phone's default SmsManager does the sending.
 */
public class SmsSender {

	public SmsSender(Context context, Intent intent) {
	}

	public void sendSMS(String phoneNo, String text) {
		SmsManager.getDefault().sendTextMessage(phoneNo, null, text, null, null);
	}
}
