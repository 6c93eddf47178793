/*
 * Serves registered content URIs and in-memory subtitle bytes over a minimal HTTP/1.1 server on a
 * system-chosen port, so another device on the local network can fetch them by URL. Registering
 * stores a resource under a random token and returns a URL built from a site-local IPv4 address. A
 * daemon thread accepts connections and hands each to a cached pool, where handle parses one
 * request, looks up the token and dispatches to serveBytes or serveUri. The resources map is
 * shared by registering callers and worker threads, so every access synchronizes on it.
 */
package com.jalnovik.player

import android.content.Context
import android.net.Uri
import java.io.Closeable
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.util.Collections
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors
import kotlin.concurrent.thread

class LocalMediaServer(context: Context) : Closeable {
    private val resolver = context.contentResolver
    /**
     * Port 0 lets the system pick a free port, which register reads back through localPort when
     * building URLs.
     */
    private val server = ServerSocket(0)
    private val resources = mutableMapOf<String, Resource>()
    private val workers = Executors.newCachedThreadPool()

    /**
     * Volatile so the accept thread sees the write from close; the flag alone cannot unblock
     * accept, so close also closes the socket.
     */
    @Volatile
    private var running = true

    init {
        thread(isDaemon = true, name = "jalnovik-http") {
            while (running) {
                try {
                    val socket = server.accept()
                    workers.execute { handle(socket) }
                } catch (_: Exception) {
                    // Accept failures are ignored; the loop ends once the server is closed.
                }
            }
        }
    }

    fun registerMedia(uri: Uri, mimeType: String): String =
        register(Resource.ContentUri(uri, mimeType))

    fun registerSubtitle(bytes: ByteArray): String =
        register(Resource.Bytes(bytes, "text/vtt; charset=utf-8"))

    private fun register(resource: Resource): String {
        // A UUID with its hyphens removed gives a 32-character hex token, and that token is the
        // whole URL path.
        val token = UUID.randomUUID().toString().replace("-", "")
        synchronized(resources) {
            resources[token] = resource
        }
        return "http://${localIpv4Address()}:${server.localPort}/$token"
    }

    private fun handle(socket: Socket) {
        socket.use { connection ->
            connection.soTimeout = 15_000
            val reader = connection.getInputStream().bufferedReader(Charsets.US_ASCII)
            val requestLine = reader.readLine() ?: return
            val parts = requestLine.split(' ')
            if (parts.size < 2) return
            val method = parts[0]
            // Example: "GET /abc123?x=1 HTTP/1.1" yields "abc123", because the query is dropped
            // and leading slashes are stripped before decoding.
            val target = parts[1].substringBefore('?').trimStart('/')
            val token = URLDecoder.decode(target, "UTF-8")
            val headers = mutableMapOf<String, String>()
            // Reads headers up to the blank line. Names are lowercased so the later "range" lookup
            // ignores case, and a repeated header keeps its last value.
            while (true) {
                val line = reader.readLine() ?: break
                if (line.isEmpty()) break
                val separator = line.indexOf(':')
                if (separator > 0) {
                    headers[line.substring(0, separator).lowercase(Locale.ROOT)] =
                        line.substring(separator + 1).trim()
                }
            }

            // Preflight OPTIONS is answered before the token lookup, so it succeeds for any path,
            // including unknown tokens.
            if (method == "OPTIONS") {
                sendHeaders(connection, 204, "No Content", "text/plain", 0, null)
                return
            }

            val resource = synchronized(resources) { resources[token] }
            if (resource == null) {
                sendHeaders(connection, 404, "Not Found", "text/plain", 0, null)
                return
            }

            when (resource) {
                is Resource.Bytes -> serveBytes(connection, method, resource)
                is Resource.ContentUri -> serveUri(connection, method, resource, headers["range"])
            }
        }
    }

    private fun serveBytes(socket: Socket, method: String, resource: Resource.Bytes) {
        // The whole array is always sent with status 200, since in-memory resources ignore the
        // Range header.
        sendHeaders(socket, 200, "", resource.mimeType, resource.bytes.size.toLong(), null)
        if (method != "HEAD") {
            socket.getOutputStream().buffered().use { output ->
                output.write(resource.bytes)
            }
        }
    }

    private fun serveUri(
        socket: Socket,
        method: String,
        resource: Resource.ContentUri,
        rangeHeader: String?,
    ) {
        val descriptor = resolver.openAssetFileDescriptor(resource.uri, "r") ?: run {
            sendHeaders(socket, 404, "Not Found", "text/plain", 0, null)
            return
        }
        descriptor.use {
            val size = it.length
            // A negative length means the provider reports no size, and without one neither
            // Content-Length nor the range bounds can be computed.
            if (size < 0) {
                sendHeaders(socket, 411, "Length Required", "text/plain", 0, null)
                return
            }
            // Example: size 1000 and "bytes=100-" give start 100, end 999, length 900, status 206
            // and Content-Range "bytes 100-999/1000". With no usable range the response covers
            // 0..999 with status 200.
            val range = parseRange(rangeHeader, size)
            val start = range?.first ?: 0L
            val end = range?.last ?: (size - 1L)
            val length = end - start + 1L
            val contentRange = if (range == null) null else "bytes $start-$end/$size"
            val status = if (range == null) 200 else 206
            val reason = if (range == null) "" else "Partial Content"
            sendHeaders(socket, status, reason, resource.mimeType, length, contentRange)
            if (method == "HEAD") return

            // A second stream is opened for the body because the descriptor was used only to learn
            // the size.
            resolver.openInputStream(resource.uri)?.use { raw ->
                val input = raw.buffered()
                var skipped = 0L
                // skip may return 0 before the end, so one read probes the stream: end of stream
                // stops the loop, and otherwise the consumed byte counts as skipped.
                while (skipped < start) {
                    val next = input.skip(start - skipped)
                    if (next <= 0L && input.read() < 0) break
                    skipped += maxOf(next, 1L)
                }

                val output = socket.getOutputStream().buffered()
                val buffer = ByteArray(1024 * 256)
                var remaining = length
                // Copies at most length bytes in 256 KiB chunks and stops early if the source runs
                // out.
                while (remaining > 0L) {
                    val read = input.read(buffer, 0, minOf(buffer.size.toLong(), remaining).toInt())
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    remaining -= read
                }
                output.flush()
            }
        }
    }

    private fun sendHeaders(
        socket: Socket,
        status: Int,
        reason: String,
        contentType: String,
        contentLength: Long,
        contentRange: String?,
    ) {
        // Headers are flushed through their own buffered wrapper, so a body written afterwards
        // through a new wrapper follows them in order.
        val output = socket.getOutputStream().buffered()
        val builder = StringBuilder()
        builder.append("HTTP/1.1 ").append(status).append(' ').append(reason).append("\r\n")
        builder.append("Content-Type: ").append(contentType).append("\r\n")
        builder.append("Content-Length: ").append(contentLength).append("\r\n")
        builder.append("Accept-Ranges: bytes\r\n")
        builder.append("Access-Control-Allow-Origin: *\r\n")
        builder.append("Access-Control-Allow-Headers: Content-Type, Accept-Encoding, Range\r\n")
        builder.append("Access-Control-Allow-Methods: GET, HEAD, OPTIONS\r\n")
        builder.append("Cache-Control: no-store, max-age=0\r\n")
        contentRange?.let { builder.append("Content-Range: ").append(it).append("\r\n") }
        builder.append("Connection: close\r\n\r\n")
        output.write(builder.toString().toByteArray(Charsets.US_ASCII))
        output.flush()
    }

    /**
     * Only the first range in a comma-separated list counts, and an open or oversized end is
     * clamped to size-1. A suffix form such as "bytes=-500", a start at or past size, or an end
     * before start returns null, so the full file is sent. Example: with size 1000,
     * "bytes=200-5000" gives 200..999.
     */
    private fun parseRange(header: String?, size: Long): LongRange? {
        if (header == null || !header.startsWith("bytes=")) return null
        val raw = header.removePrefix("bytes=").substringBefore(',')
        val parts = raw.split('-', limit = 2)
        if (parts.size != 2) return null
        val start = parts[0].toLongOrNull() ?: return null
        val end = parts[1].toLongOrNull()?.coerceAtMost(size - 1L) ?: (size - 1L)
        if (start !in 0 until size || end < start) return null
        return start..end
    }

    /**
     * Takes the first non-loopback, site-local IPv4 address across all interfaces and yields an
     * empty string when there is none.
     */
    private fun localIpv4Address(): String =
        Collections.list(NetworkInterface.getNetworkInterfaces())
            .flatMap { Collections.list(it.inetAddresses) }
            .firstOrNull { it is Inet4Address && !it.isLoopbackAddress && it.isSiteLocalAddress }
            ?.hostAddress
            .orEmpty()

    /**
     * Clearing running before closing the socket lets the accept loop exit on the resulting
     * exception. shutdownNow interrupts in-flight transfers, and clearing the map makes every
     * issued URL return 404.
     */
    override fun close() {
        running = false
        server.close()
        workers.shutdownNow()
        synchronized(resources) { resources.clear() }
    }

    /**
     * Sealed, so the when in handle covers both kinds without an else branch.
     */
    private sealed interface Resource {
        val mimeType: String

        data class ContentUri(val uri: Uri, override val mimeType: String) : Resource
        data class Bytes(val bytes: ByteArray, override val mimeType: String) : Resource
    }
}
