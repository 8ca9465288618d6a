package ev.player.model;

/**
 * Posted when the installed app is already the newest version.
 */
public class LatestVersionEvent {
}
