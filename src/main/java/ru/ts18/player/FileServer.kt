/*
 * Serves a small HTTP/1.1 service over a raw ServerSocket: start() opens the port and runs an
 * accept loop on a daemon thread, which hands each connection to its own thread running handle().
 * handle() parses the request line, headers and query string, answers /api/info without a token,
 * rejects any other request whose t parameter differs from token, and dispatches by method and
 * path to the JSON, HTML, text, download, upload, time and control handlers. File access goes
 * through resolve(), which confines a relative path to one volume root from AppServer.volumes().
 * Each socket carries one request, since replies say Connection: close and client.use closes the
 * socket afterwards.
 */
package ru.ts18.player

import android.content.Context
import android.location.Location
import android.location.LocationManager
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Минимальный HTTP-сервер на ServerSocket (JDK, зависимостей нет).
 * Страница управления + загрузка на магнитолу + скачивание + API + лог.
 * Всё (кроме /api/info) требует t=<токен>.
 */
class FileServer(
    private val context: Context,
    private val token: String,
    private val onLog: (String) -> Unit,
) {
    /**
     * Kept so stop() can close the listening socket; the accept thread holds its own reference.
     */
    private var serverSocket: ServerSocket? = null
    /**
     * Written by start() and stop() and read by the accept thread, so it is volatile.
     */
    @Volatile private var running = false

    fun start(port: Int = AppServer.PORT): Boolean {
        // A second start() while running returns true without opening another socket.
        if (running) return true
        return try {
            // Throws if the port is taken; the catch below logs it and returns false, leaving
            // running false.
            val socket = ServerSocket(port)
            serverSocket = socket
            running = true
            // The accept thread is a daemon, so it does not keep the process alive.
            Thread {
                // stop() closes the socket, so accept throws. With the socket closed the error is not
                // logged and the loop ends, even when a new start() has set running again.
                while (running && !socket.isClosed) {
                    try {
                        val client = socket.accept()
                        // One new thread per connection with no pool; handle() closes the socket
                        // when done.
                        Thread { handle(client) }.start()
                    } catch (e: Exception) {
                        if (running && !socket.isClosed) onLog("accept: ${e.message}")
                    }
                }
            }.apply { isDaemon = true }.start()
            true
        } catch (e: Exception) {
            onLog("port busy: ${e.message}"); false
        }
    }

    fun stop() {
        // Cleared before closing, so the accept loop's catch sees running false and skips logging.
        running = false
        try { serverSocket?.close() } catch (_: Exception) {}
        serverSocket = null
    }

    private fun handle(client: Socket) {
        try {
            client.use { socket ->
                socket.soTimeout = 20000
                val input = BufferedInputStream(socket.getInputStream())
                val output = BufferedOutputStream(socket.getOutputStream())
                // A connection that sends no bytes gets null here and is closed with no reply.
                val requestLine = readLine(input) ?: return
                // For example "GET /api/files?t=abc HTTP/1.1" gives method GET and target
                // "/api/files?t=abc".
                val parts = requestLine.split(" ")
                if (parts.size < 2) return
                val method = parts[0].uppercase()
                val target = parts[1]

                val headers = mutableMapOf<String, String>()
                // Stops at the blank line, so input is left at the first body byte for upload().
                while (true) {
                    val line = readLine(input)
                    if (line == null || line.isEmpty()) break
                    val idx = line.indexOf(':')
                    // Names are lowercased, so lookups such as "content-length" ignore case; a
                    // repeated header keeps its last value.
                    if (idx > 0) headers[line.substring(0, idx).trim().lowercase()] = line.substring(idx + 1).trim()
                }

                // For example "/download?t=abc&p=a.mp3" gives path "/download" and qs
                // "t=abc&p=a.mp3".
                val q = target.indexOf('?')
                val path = if (q >= 0) target.substring(0, q) else target
                val qs = if (q >= 0) target.substring(q + 1) else ""
                val params = parseQuery(qs)

                // Checked before the token test, so anyone reaching the port can read name, ip,
                // port and version.
                if (method == "GET" && path == "/api/info") { respondJson(output, infoJson()); return }
                // A missing t gives null, which never equals the token, so it is refused too.
                if (params["t"] != token) {
                    onLog("403 $method $path")
                    respondText(output, "403 Forbidden", "Неверный код доступа"); return
                }

                when {
                    method == "GET" && (path == "/" || path.isEmpty()) -> respondHtml(output, htmlPage())
                    method == "GET" && path == "/api/roots" -> respondJson(output, rootsJson())
                    method == "GET" && path == "/api/files" -> respondJson(output, filesJson(params["v"], params["p"]))
                    method == "GET" && path == "/download" -> download(output, params["v"], params["p"])
                    method == "POST" && path == "/upload" -> upload(input, output, headers, params)
                    method == "POST" && path == "/time" -> {
                        // The page script sends Date.now() as ms and getTimezoneOffset() as tz; a
                        // missing or non-numeric tz becomes 0.
                        val ms = params["ms"]?.toLongOrNull()
                        if (ms == null) respondText(output, "400 Bad Request", "bad time")
                        else {
                            val tz = params["tz"]?.toIntOrNull() ?: 0
                            PhoneTime.set(ms, tz); respondText(output, "200 OK", "ok")
                        }
                    }
                    method == "GET" && path == "/api/state" -> respondJson(output, stateJson())
                    method == "GET" && path == "/api/location" -> respondJson(output, locationJson())
                    method == "GET" && path == "/api/log" -> respondText(output, "200 OK", Logs.text())
                    method == "POST" && path == "/api/log/clear" -> { Logs.clear(); respondText(output, "200 OK", "ok") }
                    method == "POST" && path == "/api/control" -> control(output, params["action"])
                    else -> { onLog("404 $method $path"); respondText(output, "404 Not Found", "not found") }
                }
            }
        } catch (e: Exception) {
            // Timeouts, write failures and other errors all end here; client.use has already
            // closed the socket.
            onLog("request failed: ${e.message}")
        }
    }

    /**
     * Reads one byte at a time and appends each byte as one char, so multi-byte UTF-8 is not
     * decoded. Drops the "\n" and a trailing "\r"; at end of stream it returns the partial line,
     * or null if nothing was read.
     */
    private fun readLine(input: InputStream): String? {
        val sb = StringBuilder()
        while (true) {
            val c = input.read()
            if (c == -1) return if (sb.isEmpty()) null else sb.toString()
            if (c == '\n'.code) { if (sb.isNotEmpty() && sb.last() == '\r') sb.setLength(sb.length - 1); return sb.toString() }
            sb.append(c.toChar())
        }
    }

    /**
     * For example "t=abc&n=a%20b.mp3&x" gives {t=abc, n="a b.mp3", x=""}. Only the first '='
     * splits, empty pairs from "&&" are skipped, and a repeated key keeps its last value.
     */
    private fun parseQuery(qs: String): Map<String, String> {
        if (qs.isEmpty()) return emptyMap()
        val map = HashMap<String, String>()
        for (pair in qs.split("&")) {
            if (pair.isEmpty()) continue
            val eq = pair.indexOf('=')
            val k = if (eq >= 0) pair.substring(0, eq) else pair
            val v = if (eq >= 0) pair.substring(eq + 1) else ""
            map[decode(k)] = decode(v)
        }
        return map
    }

    /**
     * URLDecoder also turns '+' into a space; a malformed percent sequence throws, and the raw
     * text is kept instead.
     */
    private fun decode(s: String): String = try { URLDecoder.decode(s, "UTF-8") } catch (e: Exception) { s }

    private fun infoJson(): String = JSONObject().put("name", "TS18 Player")
        .put("ip", AppServer.ipAddress()).put("port", AppServer.PORT).put("version", AppServer.VERSION).toString()

    private fun rootsJson(): String {
        val arr = JSONArray()
        // The id is the index in AppServer.volumes(), the same number filesJson, download, upload
        // and resolve read from v.
        AppServer.volumes().forEachIndexed { i, v -> arr.put(JSONObject().put("id", i).put("name", v.name).put("path", v.dir.absolutePath)) }
        return JSONObject().put("roots", arr).toString()
    }

    /**
     * Reads the Bridge properties one by one into a flat JSON object.
     */
    private fun stateJson(): String = JSONObject()
        .put("alive", Bridge.alive).put("mode", Bridge.mode)
        .put("title", Bridge.title).put("artist", Bridge.artist)
        .put("playing", Bridge.isPlaying)
        .put("position", Bridge.positionMs).put("duration", Bridge.durationMs).toString()

    private fun control(output: OutputStream, action: String?) {
        // A missing or blank action answers ok:false and never calls Bridge.
        if (action.isNullOrBlank()) { respondJson(output, "{\"ok\":false}"); return }
        Bridge.command(action)
        onLog("control: $action")
        respondJson(output, "{\"ok\":true}")
    }

    private fun filesJson(v: String?, p: String?): String {
        // A missing or non-numeric v means volume 0; an index with no volume gives an empty
        // listing that reports volume 0.
        val vi = v?.toIntOrNull() ?: 0
        val root = AppServer.volumes().getOrNull(vi)?.dir
            ?: return JSONObject().put("volume", 0).put("path", "").put("entries", JSONArray()).toString()
        // A path that resolve() rejects falls back to the root listing, yet the reply still echoes
        // the requested p.
        val dir = if (p.isNullOrBlank()) root else (resolve(vi, p) ?: root)
        val entries = JSONArray()
        // Directories sort first (false before true), then by lowercased name, capped at 500; a
        // null from listFiles() leaves entries empty.
        dir.listFiles()?.sortedWith(compareBy({ !it.isDirectory }, { it.name.lowercase() }))
            ?.take(500)?.forEach { f ->
                entries.put(JSONObject().put("name", f.name).put("dir", f.isDirectory).put("size", f.length()))
            }
        return JSONObject().put("volume", vi).put("path", p ?: "").put("entries", entries).toString()
    }

    @Suppress("DEPRECATION")
    private fun locationJson(): String {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var loc: Location? = null
        try {
            // Only cached fixes are read, GPS first and network second; no new fix is requested.
            loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        } catch (e: SecurityException) {
            onLog("location: no permission")
        } catch (e: Exception) {}
        return JSONObject().run {
            if (loc == null) put("ok", false) else {
                put("ok", true).put("lat", loc.latitude).put("lon", loc.longitude)
                    .put("accuracy", loc.accuracy.toDouble()).put("time", loc.time)
            }
            toString()
        }
    }

    private fun download(output: OutputStream, v: String?, p: String?) {
        val vi = v?.toIntOrNull() ?: 0
        val file = resolve(vi, p)
        // resolve() gives null for a blank p, so a request with no p or one naming a directory
        // gets 404.
        if (file == null || !file.isFile) {
            onLog("download: not found $p")
            respondText(output, "404 Not Found", "Файл не найден"); return
        }
        // Content-Length is taken from file.length() now, before the copy starts.
        val header = "HTTP/1.1 200 OK\r\n" +
                "Content-Type: application/octet-stream\r\n" +
                "Content-Disposition: attachment; filename=\"${file.name}\"\r\n" +
                "Content-Length: ${file.length()}\r\n" +
                "Connection: close\r\n\r\n"
        output.write(header.toByteArray(Charsets.UTF_8))
        // Streams the file to the socket in 64 KiB chunks without loading it whole.
        FileInputStream(file).use { it.copyTo(output, 65536) }
        output.flush()
        onLog("download: ${file.name} (${humanSize(file.length())})")
    }

    private fun upload(input: InputStream, output: OutputStream, headers: Map<String, String>, params: Map<String, String>) {
        val vi = params["v"]?.toIntOrNull() ?: 0
        // Keeps only the last segment after '/' or '\', so "music/a\b.mp3" becomes "b.mp3"; with
        // no n the name is "upload.bin".
        val name = (params["n"] ?: "upload.bin").substringAfterLast('/').substringAfterLast('\\').trim()
        if (name.isEmpty() || name == "." || name == "..") { respondText(output, "400 Bad Request", "bad name"); return }
        // A p that resolve() rejects falls back to the volume root; with no such volume the
        // request ends with no reply.
        val dir = params["p"]?.let { resolve(vi, it) }
            ?: AppServer.volumes().getOrNull(vi)?.dir ?: return
        // A request without a numeric Content-Length, including a chunked body, is refused with
        // 411.
        val length = headers["content-length"]?.toLongOrNull() ?: 0
        if (length <= 0) { respondText(output, "411 Length Required", "no length"); return }
        // A file of the same name in dir is overwritten by FileOutputStream.
        val dest = File(dir, name)
        FileOutputStream(dest).use { outStream ->
            val buf = ByteArray(65536)
            var remaining = length
            // Reads at most the declared length from the same buffered stream the headers came
            // from, so body bytes already buffered are consumed first. An early end of stream or a
            // read error deletes the partial file and closes the connection with no reply.
            while (remaining > 0) {
                // For a length of 100000 the reads ask for 65536 bytes, then 34464.
                val want = minOf(buf.size.toLong(), remaining).toInt()
                val read = try { input.read(buf, 0, want) } catch (e: Exception) { -1 }
                if (read <= 0) { dest.delete(); onLog("upload: $name cut short"); return }
                outStream.write(buf, 0, read)
                remaining -= read
            }
        }
        // Reached only after all declared bytes were written and the file closed.
        onLog("upload: $name (${humanSize(length)})")
        respondText(output, "200 OK", "ok")
    }

    // Безопасное разрешение пути с привязкой к корню тома.
    private fun resolve(v: Int, p: String?): File? {
        // Blank p returns null, which callers read as "use the root" or "not found".
        if (p.isNullOrBlank()) return null
        val root = AppServer.volumes().getOrNull(v)?.dir ?: return null
        return try {
            val f = File(root, p)
            // The added separator stops root "/x/Music" from matching "/x/Music2". p that resolves
            // to the root itself, such as ".", lacks the trailing separator and is rejected.
            val rcan = root.canonicalPath + File.separator
            // Canonical paths collapse ".." and symlinks, so "../x" outside the root gives null;
            // the uncanonical File is what is returned.
            if (f.canonicalPath.startsWith(rcan)) f else null
        } catch (e: Exception) { null }
    }

    private fun respondJson(output: OutputStream, body: String) =
        respond(output, "200 OK", "application/json; charset=utf-8", body.toByteArray(Charsets.UTF_8))

    private fun respondHtml(output: OutputStream, body: String) =
        respond(output, "200 OK", "text/html; charset=utf-8", body.toByteArray(Charsets.UTF_8))

    private fun respondText(output: OutputStream, status: String, body: String) =
        respond(output, status, "text/plain; charset=utf-8", body.toByteArray(Charsets.UTF_8))

    /**
     * Content-Length counts the encoded bytes, not the characters of the string.
     */
    private fun respond(output: OutputStream, status: String, contentType: String, body: ByteArray) {
        val header = "HTTP/1.1 $status\r\n" +
                "Content-Type: $contentType\r\n" +
                "Content-Length: ${body.size}\r\n" +
                "Connection: close\r\n\r\n"
        output.write(header.toByteArray(Charsets.UTF_8))
        output.write(body)
        output.flush()
    }

    /**
     * Lists only the top level of the first volume, sorted by name, up to 300 entries. Links carry
     * no v, so download() uses volume 0, the same first volume; names are HTML-escaped for display
     * and URL-encoded in href.
     */
    private fun htmlPage(): String {
        val vol = AppServer.volumes().firstOrNull()
        val files = vol?.dir?.listFiles()?.sortedBy { it.name.lowercase() }?.take(300) ?: emptyList()
        val rows = StringBuilder()
        for (f in files) {
            if (f.isDirectory) rows.append("<tr><td class=\"dir\">[папка] ${escape(f.name)}</td><td></td></tr>")
            else rows.append(
                "<tr><td><a href=\"/download?t=$token&p=${encode(f.name)}\">${escape(f.name)}</a></td>" +
                        "<td class=\"size\">${humanSize(f.length())}</td></tr>"
            )
        }
        // The script uploads the chosen files one by one with no v or p, so they land in the root
        // of volume 0, then reloads; each page load also posts the phone's time.
        return """
<!doctype html>
<html lang="ru">
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>Файлы магнитолы</title>
<style>
 body { font-family: sans-serif; background: #0e1014; color: #eee; margin: 0; padding: 16px; }
 h1 { font-size: 20px; margin: 0 0 4px; }
 .muted { color: #8a94a2; font-size: 12px; margin: 4px 0 12px; }
 a { color: #4fc3f7; text-decoration: none; }
 table { width: 100%; border-collapse: collapse; font-size: 14px; }
 td { padding: 8px 4px; border-bottom: 1px solid #222; }
 td.size { color: #8a94a2; text-align: right; white-space: nowrap; }
 td.dir { color: #6f7783; }
 input[type=file] { color: #eee; margin: 12px 0; }
 button { background: #4fc3f7; border: 0; color: #0e1014; font-weight: bold;
          padding: 12px 18px; border-radius: 8px; font-size: 16px; }
 #st { min-height: 18px; }
</style>
</head>
<body>
<h1>Файлы магнитолы</h1>
<p class="muted">${escape(vol?.dir?.absolutePath ?: "нет томов")}</p>
<input type="file" id="f" multiple>
<button onclick="up()">Загрузить на магнитолу</button>
<p id="st" class="muted"></p>
<table>${rows}</table>
<script>
async function up() {
  var files = document.getElementById('f').files;
  var st = document.getElementById('st');
  for (var i = 0; i < files.length; i++) {
    st.textContent = 'Загрузка ' + files[i].name + '…';
    await fetch('/upload?t=${token}&n=' + encodeURIComponent(files[i].name),
                { method: 'POST', body: files[i] });
  }
  location.reload();
}
fetch('/time?t=${token}&ms=' + Date.now() + '&tz=' + new Date().getTimezoneOffset(),
      { method: 'POST' });
</script>
</body>
</html>
        """.trimIndent()
    }

    /**
     * "&" is replaced first so the entities added by later replacements are not escaped again.
     */
    private fun escape(s: String): String = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
    /**
     * URLEncoder writes spaces as '+', which decode() turns back into spaces.
     */
    private fun encode(s: String): String = try { URLEncoder.encode(s, "UTF-8") } catch (e: Exception) { s }
    /**
     * 1536 gives "1.5 КБ"; Locale.ROOT keeps a dot as the decimal mark on any device locale.
     */
    private fun humanSize(b: Long): String = when {
        b < 1024 -> "$b Б"
        b < 1024 * 1024 -> String.format(Locale.ROOT, "%.1f КБ", b / 1024.0)
        b < 1024L * 1024 * 1024 -> String.format(Locale.ROOT, "%.1f МБ", b / 1024.0 / 1024.0)
        else -> String.format(Locale.ROOT, "%.1f ГБ", b / 1024.0 / 1024.0 / 1024.0)
    }
}
