/*
 * Lets the user pick a video and an optional subtitle file through the system document picker,
 * then sends them to a Cast device. Each pick stores the movie's URI, MIME type and display name,
 * or the subtitle text converted to WebVTT bytes, in the activity's fields and shows the name on
 * screen. On the cast button, cast() registers the movie and any subtitles with a
 * LocalMediaServer. It uses the returned strings as content IDs in a load request for the current
 * Cast session's remote media client. The server is created in onCreate and closed in onDestroy.
 */
package com.jalnovik.player

import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.jalnovik.player.databinding.ActivityMainBinding

class MainActivity : AppCompatActivity() {
    /**
     * Both lateinit fields are assigned in onCreate, so nothing may touch them before it runs.
     */
    private lateinit var binding: ActivityMainBinding
    private lateinit var server: LocalMediaServer
    private var movieUri: Uri? = null
    private var movieType = "video/*"
    private var movieTitle = ""
    /**
     * Null means no subtitle track is added to the next cast.
     */
    private var subtitles: ByteArray? = null

    /**
     * The Activity Result API needs registration before the activity starts, which is why both
     * launchers are initialised with the object.
     */
    private val pickMovie = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            movieUri = uri
            // The resolver's type is tried first, then the file extension, then the wildcard; for
            // example, a file URI ending in Movie.mp4 gives the extension mp4 and so video/mp4.
            movieType = contentResolver.getType(uri)
                ?: MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()))
                ?: "video/*"
            movieTitle = displayName(uri)
            binding.movieLabel.text = movieTitle
        }
    }

    private val pickSubtitles = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        val text = uri?.let { contentResolver.openInputStream(it) }?.use { it.readBytes().decodeToString() }
        if (text != null) {
            subtitles = toWebVtt(text).toByteArray()
            binding.subtitleLabel.text = displayName(uri)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // One server serves every cast of this activity and is shut down in onDestroy.
        server = LocalMediaServer(this)
        binding.movieButton.setOnClickListener { pickMovie.launch(arrayOf("video/*")) }
        // Any MIME type is accepted, because the contents go through toWebVtt whatever their type.
        binding.subtitleButton.setOnClickListener { pickSubtitles.launch(arrayOf("*/*")) }
        binding.clearSubtitleButton.setOnClickListener {
            subtitles = null
            binding.subtitleLabel.setText(R.string.no_subtitles)
        }
        CastButtonFactory.setUpMediaRouteButton(applicationContext, binding.mediaRouteButton)
        binding.castButton.setOnClickListener { cast() }
    }

    override fun onDestroy() {
        server.close()
        super.onDestroy()
    }

    private fun cast() {
        // The movie is checked before the session, so without a movie the no-movie message wins
        // even when a device is chosen.
        val uri = movieUri ?: return binding.statusLabel.setText(R.string.no_movie)
        // This is null until a device has been chosen in the Cast dialog.
        val session = CastContext.getSharedInstance(this).sessionManager.currentCastSession
        if (session == null) {
            binding.statusLabel.text = "Choose a Cast device first"
            return
        }
        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
        metadata.putString(MediaMetadata.KEY_TITLE, movieTitle)
        // Each cast registers the movie again with the server and uses the returned string as the
        // URL the receiver loads.
        val media = MediaInfo.Builder(server.registerMedia(uri, movieType))
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .setContentType(movieType)
            .setMetadata(metadata)
        val request = MediaLoadRequestData.Builder()
        // The track's ID is also listed as active, so the receiver shows the subtitles at once
        // instead of leaving them off.
        subtitles?.let {
            media.setMediaTracks(listOf(
                MediaTrack.Builder(SUBTITLE_TRACK, MediaTrack.TYPE_TEXT)
                    .setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
                    .setContentType("text/vtt")
                    .setContentId(server.registerSubtitle(it))
                    .build()
            ))
            request.setActiveTrackIds(longArrayOf(SUBTITLE_TRACK))
        }
        // If the session has no remote media client, nothing is loaded, but the status below still
        // reports casting.
        session.remoteMediaClient?.load(request.setMediaInfo(media.build()).build())
        binding.statusLabel.text = "Casting $movieTitle"
    }

    /**
     * Uses the provider's DISPLAY_NAME; a null cursor, no row or a null name falls back to the
     * URI's last path segment, or an empty string.
     */
    private fun displayName(uri: Uri): String =
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment.orEmpty()

    /**
     * Text already starting with WEBVTT passes unchanged; otherwise a header is added and SRT
     * commas become dots, e.g. 00:00:01,500 becomes 00:00:01.500. Matching patterns inside cue
     * text are rewritten too.
     */
    private fun toWebVtt(text: String): String =
        if (text.startsWith("WEBVTT")) text
        else "WEBVTT\n\n" + text.replace(Regex("(\\d{2}:\\d{2}:\\d{2}),(\\d{3})"), "$1.$2")

    private companion object {
        // The track ID and the active track ID must match, so both use this constant.
        const val SUBTITLE_TRACK = 1L
    }
}
