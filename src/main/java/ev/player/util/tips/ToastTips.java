/*
 * Holds the user-facing toast texts as static mutable strings, so any code can read or replace
 * them while the app runs.
 */
package ev.player.util.tips;

/**
 * The texts of the player's toasts.
 */
public class ToastTips {
    public static String connectFailTip = "Cannot connect to the server";
    public static String initFailTip = "The player engine failed to start";
    public static String accountExpireTip = "Your account has expired";
    public static String accountConnsTip = "Too many devices are using this account";
    public static String parserFailTip = "The programme guide could not be read";
}
