/*
 * Stand-in for the phone's hidden telephony interface. The phone hands its implementation out
 * through TelephonyManager's non-public getITelephony(); Android 15's copy no longer has the two
 * members that CallReceiver calls, so this declares just those.
 */
package com.android.internal.telephony;

public interface ITelephony {

    /** Stops the ringer of the incoming call. */
    void silenceRinger();

    /** Hangs up the current call. */
    void endCall();
}
