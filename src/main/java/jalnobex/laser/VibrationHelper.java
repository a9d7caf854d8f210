/*
 * Starts a repeating vibration through the system vibrator service and stops it again, ignoring
 * any exception.
 */
package jalnobex.laser;

import android.content.Context;
import android.os.Vibrator;

public class VibrationHelper {
	
	private static final long[] VIBRATION_PATTERN = new long[]{0, 100, 0};
	
    public static void vibrate(Context ctxt){
    	try{
    		Vibrator vib = (Vibrator) ctxt.getSystemService(Context.VIBRATOR_SERVICE);
    		// A repeat index of 0 loops the pattern from its start, so the 100 ms pulses continue
    		// until cancelVibration is called.
    		vib.vibrate(VIBRATION_PATTERN, 0);
    	}
    	catch(Exception e){
    	}
    }
    
    /**
     * Stops any vibration started by vibrate. Errors are ignored.
     */
    public static void cancelVibration(Context ctxt) {
    	try{
    		Vibrator vib = (Vibrator) ctxt.getSystemService(Context.VIBRATOR_SERVICE);
    		vib.cancel();
    	}
    	catch(Exception e){
    	}
    }

}
