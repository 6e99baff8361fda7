// Stand-in for the player framework's cover base class (app.media.player.base, not served): a view
// laid over the video that the player binds to its shared values and event listener, and to which
// it passes player events.
package app.media.player.base.receiver;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public abstract class BaseCover {
    public Context context;
    /** Where notifyReceiverEvent sends the cover's events; set while the cover is bound. */
    public OnReceiverEventListener eventListener;
    private ValueStore valueStore;
    private View view;

    public BaseCover(Context context) {
        this.context = context;
    }

    public abstract View onCreateCoverView(Context context);

    public final View getView() {
        if (view == null) {
            view = onCreateCoverView(context);
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    onCoverAttachedToWindow();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    onCoverDetachedFromWindow();
                }
            });
        }
        return view;
    }

    public final View findViewById(int id) {
        return getView().findViewById(id);
    }

    public final ValueStore getValueStore() {
        return valueStore;
    }

    public final void notifyReceiverEvent(int eventCode, Bundle bundle) {
        if (eventListener != null) {
            eventListener.onReceiverEvent(eventCode, bundle);
        }
    }

    /** Called by the player when the cover is added to it. */
    public final void bind(ValueStore store, OnReceiverEventListener listener) {
        valueStore = store;
        eventListener = listener;
        getView();
        onReceiverBind();
        onCoverReady();
    }

    /** Called by the player when the cover is removed from it. */
    public final void unbind() {
        onReceiverUnBind();
        eventListener = null;
    }

    public void onReceiverBind() {
    }

    public void onCoverReady() {
    }

    public void onReceiverUnBind() {
    }

    public Bundle onPrivateEvent(int eventCode, Bundle bundle) {
        return null;
    }

    public void onCoverAttachedToWindow() {
    }

    public void onCoverDetachedFromWindow() {
    }

    /** Covers with a higher level lie above the others. */
    public int getCoverLevel() {
        return 0;
    }

    public void onReceiverEvent(int eventCode, Bundle bundle) {
    }

    public void onPlayerEvent(int eventCode, Bundle bundle) {
    }

    public void onErrorEvent(int errorCode, Bundle bundle) {
    }
}
