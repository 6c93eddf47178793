// Stand-in for the Cast dialog and a Cast device on the network: a Robolectric shadow of the Cast
// SDK's SessionManager. Compiled for the Robolectric runs only.
package com.jalnovik.player.stubs;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(SessionManager.class)
public class ShadowSessionManager {
    String receiverApplicationId;
    private CastSession current;

    @Implementation
    protected CastSession getCurrentCastSession() {
        return current;
    }

    /** Chooses the device as a user does in the Cast dialog; no receiver id starts no session. */
    public void chooseDevice() throws ReflectiveOperationException {
        if (receiverApplicationId == null || receiverApplicationId.isEmpty()) return;
        current = ShadowCastContext.create(CastSession.class);
        ShadowCastSession session = Shadow.extract(current);
        session.receiverApplicationId = receiverApplicationId;
        session.client = ShadowCastContext.create(RemoteMediaClient.class);
    }
}
