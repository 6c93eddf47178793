// Stand-in for a session with a Cast device: a Robolectric shadow of the Cast SDK's CastSession.
// Compiled for the Robolectric runs only.
package com.jalnovik.player.stubs;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CastSession.class)
public class ShadowCastSession {
    String receiverApplicationId;
    RemoteMediaClient client;

    @Implementation
    protected RemoteMediaClient getRemoteMediaClient() {
        return client;
    }

    /** The receiver application that the device started for this session. */
    public String getReceiverApplicationId() {
        return receiverApplicationId;
    }
}
