package ru.ts18.player

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.Socket
import java.util.Collections
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServerTest {
    private val t get() = AppServer.token

    @Before
    fun rememberFirstApp() {
        // AppServer starts once a process, with the first App's context, as on the head unit.
        if (firstApp == null) firstApp = RuntimeEnvironment.getApplication()
    }

    @Test
    fun startAnswersInfoWithoutTokenAndNothingElse() {
        val (code, body) = http("GET", "/api/info")
        assertEquals(200, code)
        val info = JSONObject(body)
        assertEquals("TS18 Player", info.getString("name"))
        assertEquals(8080, info.getInt("port"))
        assertEquals(AppServer.VERSION, info.getString("version"))
        assertEquals(403, http("GET", "/api/state").first)
        assertEquals(403, http("GET", "/?t=0").first)
    }

    @Test
    fun fileServerListsDownloadsUploadsAndStaysInsideTheVolume() {
        val dir = Stick.make()
        File(dir, "zz").mkdir()
        File(dir, "song.mp3").writeText("music")
        val v = AppServer.volumes().indexOfFirst { it.dir == dir }

        assertTrue(http("GET", "/?t=$t").second.contains("song.mp3"))
        assertTrue(http("GET", "/api/roots?t=$t").second.contains(dir.absolutePath.replace("/", "\\/")))
        val entries = JSONObject(http("GET", "/api/files?t=$t&v=$v").second).getJSONArray("entries")
        assertEquals("zz", entries.getJSONObject(0).getString("name"))
        assertEquals("music", http("GET", "/download?t=$t&v=$v&p=song.mp3").second)

        assertEquals(200, http("POST", "/upload?t=$t&v=$v&n=new.txt", "uploaded".toByteArray()).first)
        assertEquals("uploaded", File(dir, "new.txt").readText())
        assertEquals(411, http("POST", "/upload?t=$t&v=$v&n=empty.txt").first)
        assertEquals(404, http("GET", "/download?t=$t&v=$v&p=..%2F..%2Fetc%2Fpasswd").first)

        // A body cut short leaves no file and no success.
        Socket("127.0.0.1", AppServer.PORT).use { s ->
            s.getOutputStream().write("POST /upload?t=$t&v=$v&n=cut.txt HTTP/1.1\r\nContent-Length: 100\r\n\r\npart".toByteArray())
            s.shutdownOutput()
            assertEquals("", s.getInputStream().bufferedReader().readText())
        }
        assertFalse(File(dir, "cut.txt").exists())

        // A server stopped and started again leaves no old accept loop spinning on its closed socket.
        val log = Collections.synchronizedList(ArrayList<String>())
        val other = FileServer(firstApp!!, "x") { log += it }
        repeat(20) { other.start(0); other.stop() }
        other.start(0)
        Thread.sleep(300)
        log.clear()
        Thread.sleep(300)
        other.stop()
        assertEquals(0, log.size)
    }

    @Test
    fun apiTimeLogLocationControlAndState() {
        assertEquals(200, http("POST", "/time?t=$t&ms=1700000000000&tz=-180").first)
        assertEquals(1700000000000L, PhoneTime.milliseconds)
        assertEquals(-180, PhoneTime.timeZoneMinutes)
        assertEquals(400, http("POST", "/time?t=$t").first)

        Logs.add("test", "marker line")
        assertTrue(http("GET", "/api/log?t=$t").second.contains("marker line"))
        http("POST", "/api/log/clear?t=$t")
        assertFalse(http("GET", "/api/log?t=$t").second.contains("marker line"))

        val app = firstApp!!
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        assertFalse(JSONObject(http("GET", "/api/location?t=$t").second).getBoolean("ok"))
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 55.75; longitude = 37.62 })
        val loc = JSONObject(http("GET", "/api/location?t=$t").second)
        assertTrue(loc.getBoolean("ok"))
        assertEquals(55.75, loc.getDouble("lat"), 1e-9)
        assertEquals(37.62, loc.getDouble("lon"), 1e-9)

        assertFalse(JSONObject(http("POST", "/api/control?t=$t").second).getBoolean("ok"))
        assertTrue(JSONObject(http("POST", "/api/control?t=$t&action=next").second).getBoolean("ok"))
        assertEquals("next", Bridge.poll())

        Bridge.title = "Song"
        Bridge.isPlaying = true
        val state = JSONObject(http("GET", "/api/state?t=$t").second)
        assertEquals("Song", state.getString("title"))
        assertTrue(state.getBoolean("playing"))
    }

    @Test
    fun discoveryAnswersADatagram() {
        DatagramSocket().use { s ->
            s.soTimeout = 500
            val ask = "ts18?".toByteArray()
            val buf = ByteArray(512)
            val answer = DatagramPacket(buf, buf.size)
            // The listener starts on its own thread beside App.onCreate: ask again until it answers.
            for (i in 1..10) {
                s.send(DatagramPacket(ask, ask.size, InetAddress.getLoopbackAddress(), AppServer.DISCOVERY_PORT))
                if (runCatching { s.receive(answer) }.isSuccess) break
            }
            val json = JSONObject(String(buf, 0, answer.length))
            assertEquals(AppServer.PORT, json.getInt("port"))
            assertFalse(json.has("token"))
            assertEquals(AppServer.VERSION, json.getString("version"))
            assertTrue(json.has("ip"))
        }
    }

    companion object {
        private var firstApp: Application? = null

        @JvmStatic
        @AfterClass
        fun removeStick() = Stick.remove()
    }
}
