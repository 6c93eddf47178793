/*
 * Drives MainActivity under Robolectric by clicking its views and answering the document picker
 * with files written to the cache directory. Device selection and playback go through the Cast
 * shadows. chooseDevice opens a session through the ShadowSessionManager, and castAndRead returns
 * the request the ShadowRemoteMediaClient received. Served URLs are then fetched with fetch from
 * LocalMediaServerTest to check the bytes that would reach the receiver.
 */
package com.jalnovik.player

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.jalnovik.player.stubs.ShadowCastSession
import com.jalnovik.player.stubs.ShadowRemoteMediaClient
import com.jalnovik.player.stubs.ShadowSessionManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit makes a new test instance per method, so each test starts with a fresh activity; a
     * test may relaunch to reset its state.
     */
    private var activity = launch()

    /**
     * setup() takes the activity through create, start and resume, so onCreate's listeners are in
     * place.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun text(id: Int) = activity.requireViewById<TextView>(id).text.toString()

    private fun click(id: Int) = activity.requireViewById<View>(id).performClick()

    /** Clicks [button] and answers the document picker that it opens with a file of [name]. */
    private fun pick(button: Int, name: String, content: String) {
        click(button)
        // The click launched the picker for a result; answering that same intent delivers the URI
        // to the activity's registered callback.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.action)
        val file = File(activity.cacheDir, name).apply { writeText(content) }
        // A file URI lets the activity read the file and its name through its content resolver.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    private fun chooseDevice(): CastSession {
        val manager = CastContext.getSharedInstance(activity).sessionManager
        // Opens a session only if the options gave a receiver ID; otherwise the !! below fails.
        Shadow.extract<ShadowSessionManager>(manager).chooseDevice()
        return manager.currentCastSession!!
    }

    private fun castAndRead(): MediaLoadRequestData? {
        val session = chooseDevice()
        click(R.id.castButton)
        // Null when the activity never called load.
        return Shadow.extract<ShadowRemoteMediaClient>(session.remoteMediaClient).playing
    }

    @Test
    fun startsOnTheMainScreen() {
        // Each view is paired with the string it must show before any interaction.
        mapOf(
            R.id.movieButton to R.string.choose_movie, R.id.movieLabel to R.string.no_movie,
            R.id.subtitleButton to R.string.choose_subtitles, R.id.subtitleLabel to R.string.no_subtitles,
            R.id.clearSubtitleButton to R.string.clear_subtitles, R.id.castButton to R.string.cast_movie,
            R.id.statusLabel to R.string.ready,
        ).forEach { (view, string) -> assertEquals(activity.getString(string), text(view)) }
    }

    @Test
    fun castOptionsStartTheDefaultReceiverAndSetUpTheCastButton() {
        // The session must carry the default media receiver named by the app's options provider.
        val receiver = CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID
        assertEquals(receiver, Shadow.extract<ShadowCastSession>(chooseDevice()).receiverApplicationId)
        // The route button set up in onCreate must look for devices that can run that same
        // receiver.
        val selector = activity.requireViewById<MediaRouteButton>(R.id.mediaRouteButton).routeSelector
        assertTrue(selector.hasControlCategory(CastMediaControlIntent.categoryForCast(receiver)))
    }

    @Test
    fun castNeedsADeviceAndAMovie() {
        pick(R.id.movieButton, "Movie.mp4", "movie bytes")
        // A movie but no session gives the device message.
        click(R.id.castButton)
        assertEquals("Choose a Cast device first", text(R.id.statusLabel))
        // A relaunched activity has no movie, so even with a device nothing is loaded.
        activity = launch()
        assertNull(castAndRead())
        assertEquals(activity.getString(R.string.no_movie), text(R.id.statusLabel))
    }

    @Test
    fun castsTheMovieWithSrtSubtitlesAsWebVtt() {
        pick(R.id.movieButton, "Movie.mp4", "movie bytes")
        // The SRT comma timestamps must arrive as dots after a WEBVTT header.
        pick(R.id.subtitleButton, "Movie.srt", "1\n00:00:01,500 --> 00:00:02,000\nHello\n")
        assertEquals("Movie.mp4", text(R.id.movieLabel))
        assertEquals("Movie.srt", text(R.id.subtitleLabel))
        val request = castAndRead()!!
        val media = request.mediaInfo!!
        assertEquals("video/mp4", media.contentType)
        // The content ID is a URL on the running server, so fetching it returns the picked file's
        // bytes.
        assertEquals("movie bytes", String(fetch(media.contentId).body))
        val track = media.mediaTracks!!.single()
        // The only track must also be the only active one.
        assertEquals(track.id, request.activeTrackIds!!.single())
        assertEquals("WEBVTT\n\n1\n00:00:01.500 --> 00:00:02.000\nHello\n", String(fetch(track.contentId).body))
        assertTrue(text(R.id.statusLabel).startsWith("Casting"))
    }

    @Test
    fun clearedSubtitlesAreNotCast() {
        pick(R.id.movieButton, "Movie.mp4", "movie bytes")
        pick(R.id.subtitleButton, "Movie.vtt", "WEBVTT\n")
        click(R.id.clearSubtitleButton)
        assertEquals(activity.getString(R.string.no_subtitles), text(R.id.subtitleLabel))
        // After clearing, the request carries no tracks, whether as null or as an empty list.
        assertTrue(castAndRead()!!.mediaInfo!!.mediaTracks.isNullOrEmpty())
    }
}
