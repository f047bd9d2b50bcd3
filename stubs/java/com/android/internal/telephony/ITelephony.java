// Compile-time stand-in for the platform's hidden telephony interface, which PhoneReceiver reaches
// through TelephonyManager.getITelephony() by reflection. Only the members PhoneReceiver calls.
// At run time under Robolectric the android-all class of the same name is loaded instead.
package com.android.internal.telephony;

public interface ITelephony {

    boolean endCall();

    void answerRingingCall();

    void silenceRinger();
}
