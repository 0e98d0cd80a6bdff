/*
 * Listens for phone signal changes and turns a GSM strength reading into a text summary kept in a
 * static string. getSignalStreangthData returns that string to any caller. Until a reading
 * arrives, the string holds a not-set message. After classifying one reading, the listener asks
 * TrainerApplication to stop phone-state listening.
 */
package com.velbetec.speechtrainer.sp_base.entities;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.velbetec.speechtrainer.TrainerApplication;

public class SignalStrengthListener extends PhoneStateListener {

	private final String TAG = SignalStrengthListener.class.getSimpleName();
	/**
	 * Being static, the summary is shared by every instance and is kept after listening stops.
	 */
	private static String mSignalStrengthLog = "Signal strength : Not set yet";
	
	public static String getSignalStreangthData(){
		return mSignalStrengthLog;
	}
	
	@Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) { 
      super.onSignalStrengthsChanged(signalStrength);
      // Android reports GSM strength as 0 to 31, or 99 when unknown; 99 falls to the unclassified
      // branch below.
      int lastSignalStrengthValue = signalStrength.getGsmSignalStrength();
      
      // Values 30 to 31 are Good, 21 to 29 are Average, and 20 or below is Weak; for example, 25
      // reads as Average.
      if (lastSignalStrengthValue >= 30 && lastSignalStrengthValue <= 31){
    	  mSignalStrengthLog = String.format("Signal strength : Good. last signal strength measured value was %s",String.valueOf(lastSignalStrengthValue));    	      
      }
      else if (lastSignalStrengthValue > 20 && lastSignalStrengthValue < 30){
    	  mSignalStrengthLog = String.format("Signal strength : Average. last signal strength measured value was %s",String.valueOf(lastSignalStrengthValue));
      }
      else if (lastSignalStrengthValue <= 20){
    	  // A reading of 0 lands here as Weak.
    	  mSignalStrengthLog = String.format("Signal strength  : Weak. last signal strength measured value was %s",String.valueOf(lastSignalStrengthValue));
      }
      else{
    	  mSignalStrengthLog = String.format("Signal strength does not fall under Good/Average/Weak measured value was : %s",String.valueOf(lastSignalStrengthValue));
      }      
      // One reading is enough for the log, so listening stops after it, whichever band matched.
      TrainerApplication.setPhoneStateListening(false);
      
    }
}
