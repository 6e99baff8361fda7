package com.hd.videoplayer;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;

import java.util.ArrayList;
import java.util.List;

/**
 * Test-side stand-in for the device's media session service, which Robolectric leaves out: the
 * metadata a session sets reaches the controllers of that session, and their callbacks.
 */
public final class MediaSessionRelay {
    private static final List<MediaController> CONTROLLERS = new ArrayList<>();

    private MediaSessionRelay() {
    }

    @Implements(MediaSession.class)
    public static class Session {
        @RealObject
        private MediaSession session;

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            for (MediaController controller : new ArrayList<>(CONTROLLERS)) {
                if (controller.getSessionToken().equals(session.getSessionToken())) {
                    ShadowMediaController shadow = Shadow.extract(controller);
                    shadow.setMetadata(metadata);
                    shadow.executeOnMetadataChanged(metadata);
                }
            }
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject
        private MediaController controller;

        @Override
        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            CONTROLLERS.add(controller);
        }
    }
}
