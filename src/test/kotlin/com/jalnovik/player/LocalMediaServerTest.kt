/*
 * Tests LocalMediaServer over real sockets: the whole movie, closed and open ranges, HEAD, a
 * stream whose skip makes no progress, OPTIONS, unknown paths, and subtitles. fetch writes one raw
 * HTTP/1.1 request and parses the reply by hand, and MainActivityTest reuses it as well.
 */
package com.jalnovik.player

import android.net.Uri
import java.io.ByteArrayInputStream
import java.io.File
import java.net.Socket
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class Response(val status: Int, val headers: Map<String, String>, val body: ByteArray)

/** Sends one request to the server of [url] at 127.0.0.1 with the URL's port and path. */
fun fetch(url: String, method: String = "GET", header: String = ""): Response {
    val (port, path) = Regex(":(\\d+)(/.*)$").find(url)!!.destructured
    Socket("127.0.0.1", port.toInt()).use { socket ->
        socket.getOutputStream().write("$method $path HTTP/1.1\r\nHost: x\r\n$header\r\n".toByteArray())
        // This reads until end of stream, so it returns only once the server closes the
        // connection.
        val raw = socket.getInputStream().readBytes()
        // ISO-8859-1 maps each byte to one char, so string indexes equal byte offsets and the body
        // starts four bytes after the blank line.
        val end = String(raw, Charsets.ISO_8859_1).indexOf("\r\n\r\n")
        val lines = String(raw, 0, end, Charsets.ISO_8859_1).split("\r\n")
        // A header line is split at its first colon; for a repeated name, the last one is kept.
        val headers = lines.drop(1).associate { it.substringBefore(':') to it.substringAfter(':').trim() }
        // The status is the second token of the status line, e.g. HTTP/1.1 206 Partial Content
        // gives 206.
        return Response(lines[0].split(' ')[1].toInt(), headers, raw.copyOfRange(end + 4, raw.size))
    }
}

@RunWith(RobolectricTestRunner::class)
class LocalMediaServerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = LocalMediaServer(context)
    /**
     * Each byte is its index truncated to a byte (300 gives 44), so any range's expected bytes are
     * easy to compute.
     */
    private val movie = ByteArray(1000) { it.toByte() }

    @After
    fun close() = server.close()

    private fun movieUrl(): String {
        val file = File(context.cacheDir, "movie.mp4").apply { writeBytes(movie) }
        return server.registerMedia(Uri.fromFile(file), "video/mp4")
    }

    @Test
    fun servesTheWholeMovie() {
        val response = fetch(movieUrl())
        assertEquals(200, response.status)
        assertEquals("video/mp4", response.headers["Content-Type"])
        assertEquals("1000", response.headers["Content-Length"])
        assertArrayEquals(movie, response.body)
    }

    @Test
    fun servesARangeAndHeadWithoutBody() {
        val url = movieUrl()
        // Ranges are inclusive: bytes 100 to 199 are 100 bytes, matching copyOfRange(100, 200).
        val range = fetch(url, header = "Range: bytes=100-199\r\n")
        assertEquals(206, range.status)
        assertEquals("bytes 100-199/1000", range.headers["Content-Range"])
        assertArrayEquals(movie.copyOfRange(100, 200), range.body)
        // An open-ended range runs to the last byte, 999 of 1000.
        val open = fetch(url, header = "Range: bytes=990-\r\n")
        assertEquals("bytes 990-999/1000", open.headers["Content-Range"])
        val head = fetch(url, "HEAD")
        assertEquals(200, head.status)
        assertEquals("1000", head.headers["Content-Length"])
        assertEquals(0, head.body.size)
        // Registering this stream for the same URI makes the next fetch read through a skip that
        // never advances, and the range must still come out right.
        val stream = object : ByteArrayInputStream(movie) {
            override fun skip(n: Long) = 0L
        }
        shadowOf(context.contentResolver).registerInputStream(Uri.fromFile(File(context.cacheDir, "movie.mp4")), stream)
        assertArrayEquals(movie.copyOfRange(100, 200), fetch(url, header = "Range: bytes=100-199\r\n").body)
    }

    @Test
    fun answersOptionsAndUnknownPaths() {
        val url = movieUrl()
        assertEquals(204, fetch(url, "OPTIONS").status)
        // Keeps the server's address and replaces only the last path segment.
        assertEquals(404, fetch(url.substringBeforeLast('/') + "/unknown").status)
    }

    @Test
    fun servesSubtitlesAsWebVtt() {
        val vtt = "WEBVTT\n\n00:00:01.000 --> 00:00:02.000\nHello\n".toByteArray()
        val response = fetch(server.registerSubtitle(vtt))
        assertEquals(200, response.status)
        assertEquals("text/vtt; charset=utf-8", response.headers["Content-Type"])
        assertArrayEquals(vtt, response.body)
    }
}
