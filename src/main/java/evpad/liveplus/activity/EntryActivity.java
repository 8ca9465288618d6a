package evpad.liveplus.activity;

import android.app.Activity;

/**
 * Holds the TVBus id an entry screen hands to the live player.
 */
public class EntryActivity extends Activity {
    public static String tvbusId;
}
