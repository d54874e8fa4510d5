/*
 * Logs a debug message when the call state becomes ringing. Every state, ringing or not, is then
 * passed to the base PhoneStateListener with the incoming number.
 */
package mn.glapp.mysecretary.listener;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class SamplePhoneStateListener extends PhoneStateListener {
	private static final String TAG = "Phone Listener";
	   public void onCallStateChanged(int state, String incomingNumber){
	      //React to incoming call.
		   
	      //To decipher the readable state (i.e., Ringing) 
	      switch(state){
	         case TelephonyManager.CALL_STATE_RINGING:
	            Log.d(TAG, "Phone Ringing");            
	            break;
	   }
	   super.onCallStateChanged(state, incomingNumber);
	   }
}
