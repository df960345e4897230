/*
 * Runs one HTTP file server on a fixed port, protected by a four-digit token kept in shared
 * preferences. Once that server starts, it also runs a background UDP responder that tells any
 * sender this device's IPv4 address, port and version. start sets the default root folder from the
 * first readable storage volume, or falls back to the internal storage path. ipAddress is worked
 * out again on every call, so discovery replies and url() follow network changes. token and
 * rootPath are set only inside start.
 */
package ru.ts18.player

import android.content.Context
import org.json.JSONObject
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.NetworkInterface
import java.security.SecureRandom
import java.util.Collections
import kotlin.random.asKotlinRandom

/**
 * Глобальный HTTP-сервер. Живёт весь срок работы приложения (создаётся в App).
 */
object AppServer {
    const val PORT = 8080
    const val DISCOVERY_PORT = 8081   // UDP: поиск плеера в локальной сети
    const val VERSION = "0.5"
    var token: String = ""
        private set
    private var server: FileServer? = null
    private var discovery: Thread? = null

    /** Коренная папка по умолчанию — первый найденный носитель. */
    var rootPath: String = ""
        private set

    fun start(context: Context) {
        // After a successful start, repeat calls return here. After a failed start, server stays
        // null, so a later call tries again with the stored token.
        if (server != null) return
        // Постоянный токен: хранится в настройках приложения.
        val prefs = context.getSharedPreferences("app", Context.MODE_PRIVATE)
        // A token is generated only when none is stored, then saved, so it stays the same across
        // restarts. The range 1000..9999 always gives four digits.
        token = prefs.getString("token", null)
            ?: (1000..9999).random(SecureRandom().asKotlinRandom()).toString()
                .also { prefs.edit().putString("token", it).apply() }
        val volumes = volumes()
        // Example: volumes [Флешка:/storage/B2F3-6137, Внутренняя:/storage/emulated/0] give
        // /storage/B2F3-6137, and an empty list gives the fixed internal path.
        rootPath = volumes.firstOrNull()?.dir?.absolutePath ?: "/storage/emulated/0"
        val s = FileServer(context.applicationContext, token) { Logs.add("http", it) }
        if (s.start(PORT)) {
            server = s
            Logs.add("server", "started port=$PORT ip=${ipAddress()} " +
                "volumes=${volumes.joinToString { "${it.name}:${it.dir.absolutePath}" }}")
            // Discovery starts only after the HTTP port has been bound.
            startDiscovery()
        } else {
            Logs.add("server", "FAILED to start on port $PORT")
        }
    }

    /** Отвечаем на любой UDP-пакет адресом и портом плеера; токен только на экране магнитолы. */
    private fun startDiscovery() {
        if (discovery != null) return
        discovery = Thread {
            try {
                val sock = DatagramSocket(DISCOVERY_PORT).apply { broadcast = true }
                val buf = ByteArray(256)
                Logs.add("discovery", "listening on $DISCOVERY_PORT")
                // The loop never ends normally. A socket failure ends the thread through the outer
                // catch, but discovery stays non-null, so later calls do not restart it.
                while (true) {
                    val pkt = DatagramPacket(buf, buf.size)
                    // Blocks until any packet arrives. Its content is never read, and anything
                    // past 256 bytes is cut off.
                    sock.receive(pkt)
                    val msg = JSONObject()
                        .put("name", "TS18 Player").put("ip", ipAddress())
                        .put("port", PORT).put("version", VERSION)
                        .toString().toByteArray(Charsets.UTF_8)
                    // A failed reply is only logged, so one bad sender does not stop the
                    // responder.
                    try {
                        sock.send(DatagramPacket(msg, msg.size, pkt.address, pkt.port))
                        Logs.add("discovery", "answered ${pkt.address.hostAddress}")
                    } catch (e: Exception) { Logs.add("discovery", "reply failed: ${e.message}") }
                }
            } catch (e: Exception) { Logs.add("discovery", "FAILED: ${e.message}") }
        }.apply { isDaemon = true }
        discovery?.start()
    }

    /** Носитель: отображаемое имя и его папка. */
    data class Volume(val name: String, val dir: File)

    /** Носители из /storage (кроме emulated и self), затем внутренняя память. */
    fun volumes(): List<Volume> {
        /**
         * Removable volumes come first, sorted by folder name, and internal storage comes last. If
         * /storage cannot be listed, only the internal entry can appear.
         */
        val list = ArrayList<Volume>()
        (File("/storage").listFiles()
            ?.filter { it.isDirectory && it.name != "emulated" && it.name != "self" }
            ?.sortedBy { it.name } ?: emptyList())
            .forEach { d ->
                if (d.canRead()) {
                    // Имя с дефисом вроде "B2F3-6137" — UUID носителя, показываем как флешку.
                    val name = if (d.name.contains("-")) "Флешка" else d.name
                    list += Volume(name, d)
                }
            }
        File("/storage/emulated/0").takeIf { it.isDirectory }
            ?.let { list += Volume("Внутренняя", it) }
        return list
    }

    fun ipAddress(): String = try {
        // Takes the first non-loopback IPv4 address in interface enumeration order. If there is
        // none, or any exception is thrown, it gives 0.0.0.0.
        Collections.list(NetworkInterface.getNetworkInterfaces())
            .flatMap { Collections.list(it.inetAddresses) }
            .firstOrNull { !it.isLoopbackAddress && it is Inet4Address }
            ?.hostAddress ?: "0.0.0.0"
    } catch (e: Exception) { "0.0.0.0" }

    /**
     * The token goes in the query string, so whoever has this URL has access.
     */
    fun url(): String = "http://${ipAddress()}:$PORT/?t=$token"
}
