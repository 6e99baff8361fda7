/*
 * Robolectric shadows that link framework MediaSession and MediaController objects within a test.
 * Two static tables join them: every controller that is constructed is added to CONTROLLERS, and
 * every session callback that is set is stored in CALLBACKS under its session's token.
 * Session.setMetadata pushes metadata to each controller whose token matches, and
 * Controller.dispatchMediaButtonEvent finds its session's callback by token. So a session has to
 * set its callback before a controller's media button can reach it.
 */
package com.hd.videoplayer;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Handler;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test-side stand-in for the device's media session service, which Robolectric leaves out: the
 * metadata a session sets reaches the controllers of that session, and their callbacks; a media
 * button that a controller dispatches reaches its session's callback.
 */
public final class MediaSessionRelay {
    private static final List<MediaController> CONTROLLERS = new ArrayList<>();
    private static final Map<MediaSession.Token, MediaSession.Callback> CALLBACKS = new HashMap<>();

    private MediaSessionRelay() {
    }

    @Implements(MediaSession.class)
    public static class Session {
        @RealObject
        private MediaSession session;

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            // Loops over a copy, so a controller constructed during a metadata callback cannot
            // disturb the iteration.
            for (MediaController controller : new ArrayList<>(CONTROLLERS)) {
                if (controller.getSessionToken().equals(session.getSessionToken())) {
                    ShadowMediaController shadow = Shadow.extract(controller);
                    // Storing the metadata lets getMetadata return it, and then onMetadataChanged
                    // is fired on the controller's callbacks.
                    shadow.setMetadata(metadata);
                    shadow.executeOnMetadataChanged(metadata);
                }
            }
        }

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            // The @Direct reflector calls the real setCallback, so the session still works as
            // usual, and the callback is then recorded for dispatch.
            reflector(SessionReflector.class, session).setCallback(callback, handler);
            CALLBACKS.put(session.getSessionToken(), callback);
        }
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject
        private MediaController controller;

        @Override
        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            // The controller is recorded after the parent constructor has finished its own setup.
            CONTROLLERS.add(controller);
        }

        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent keyEvent) {
            MediaSession.Callback callback = CALLBACKS.get(controller.getSessionToken());
            // The key is wrapped in an ACTION_MEDIA_BUTTON intent under EXTRA_KEY_EVENT; the
            // result is false when no callback is known for the controller's token.
            return callback != null && callback.onMediaButtonEvent(
                    new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, keyEvent));
        }
    }
}
