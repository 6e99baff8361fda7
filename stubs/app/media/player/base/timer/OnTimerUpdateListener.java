// Stand-in for the player framework's progress callback (app.media.player.base, not served): the
// player calls it on each cover that implements it, once a second while it plays.
package app.media.player.base.timer;

public interface OnTimerUpdateListener {
    void onTimerUpdate(int position, int duration, int bufferPercentage);
}
