// Stand-in for the media player of a Cast device: a Robolectric shadow of the Cast SDK's
// RemoteMediaClient that keeps the loaded request as what it plays. Compiled for the Robolectric
// runs only.
package com.jalnovik.player.stubs;

import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RemoteMediaClient.class)
public class ShadowRemoteMediaClient {
    private MediaLoadRequestData playing;

    @Implementation
    protected PendingResult<RemoteMediaClient.MediaChannelResult> load(MediaLoadRequestData request) {
        playing = request;
        // This returns null, unlike the Cast SDK's pending result.
        return null;
    }

    /** What the device plays: the last request loaded, or null. */
    public MediaLoadRequestData getPlaying() {
        return playing;
    }
}
