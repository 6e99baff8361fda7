/*
 * Static entry points that take a GameBridgeListener together with the data for a more-games
 * click, a loading progress value or loading completion.
 */
package promotion.game.bridge;

public final class GameCallbacks {

    public static void notifyMoreGamesClicked(GameBridgeListener listener) {
    }

    public static void notifyLoadingProgress(GameBridgeListener listener,
            float progress) {
    }

    public static void notifyLoadingFinished(GameBridgeListener listener) {
    }
}
