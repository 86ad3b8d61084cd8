package game;

/**
 * The channel that local notifications are posted on.
 */
public class NotificationConfig {
    public static final String CHANNEL_ID = "game_local";
}
