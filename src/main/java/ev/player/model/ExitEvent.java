package ev.player.model;

/**
 * Posted when the HOME key is pressed.
 */
public class ExitEvent {
}
