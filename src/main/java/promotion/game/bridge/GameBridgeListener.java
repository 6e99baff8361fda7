/*
 * Callbacks the game bridge raises when the page reports a more-games click, loading progress or
 * loading completion.
 */
package promotion.game.bridge;

public interface GameBridgeListener {
    void onMoreGamesClicked();
    void onLoadingProgress(float progress);
    void onLoadingFinished();
}
