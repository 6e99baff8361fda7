/*
 * Lets a dialog hand back a typed result to its caller.
 */
package app.video.decor.dialog;

/**
 * Receives what a dialog hands back when it is answered.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
