package ev.player.util;

/**
 * Settings of the full-screen live player.
 */
public class AppConfig {
    public static String tvbusId = "";
}
