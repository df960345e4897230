package ru.ts18.player

import android.content.ComponentName
import android.content.Context
import android.media.MediaMetadata
import android.media.MediaMetadataRetriever
import android.media.session.ISessionController
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.Binder
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.TextView
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private lateinit var activity: MainActivity

    private fun start() {
        for ((file, title) in listOf(one to "One", two to "Two")) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(180_000, 0))
            ShadowMediaMetadataRetriever.addMetadata(file.path, MediaMetadataRetriever.METADATA_KEY_TITLE, title)
        }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The tracks are collected on a thread of their own.
        await { text(R.id.tvStatus) != activity.getString(R.string.scanning) }
    }

    private fun text(id: Int) = activity.requireViewById<TextView>(id).text.toString()
    private fun click(id: Int) = activity.requireViewById<View>(id).performClick()

    @Test
    fun localTracksPlayAndWrapRound() {
        start()
        assertEquals(activity.resources.getQuantityString(R.plurals.tracks_found, 2, 2), text(R.id.tvStatus))
        click(R.id.btnPlay)
        assertEquals("One", text(R.id.tvTitle))
        assertEquals(activity.getString(R.string.pause), activity.requireViewById<View>(R.id.btnPlay).contentDescription)
        click(R.id.btnNext)
        assertEquals("Two", text(R.id.tvTitle))
        click(R.id.btnPrev)
        click(R.id.btnPrev)
        assertEquals("Two", text(R.id.tvTitle))
    }

    @Test
    fun remoteControlThroughTheServer() {
        start()
        click(R.id.btnPlay)
        http("POST", "/api/control?t=${AppServer.token}&action=next")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val state = JSONObject(http("GET", "/api/state?t=${AppServer.token}").second)
        assertTrue(state.getBoolean("alive"))
        assertEquals("Two", state.getString("title"))
        assertTrue(state.getBoolean("playing"))
    }

    @Test
    fun bluetoothSourceFollowsAnotherAppsSession() {
        start()
        click(R.id.tabBt)
        assertEquals(activity.getString(R.string.need_notification_access), text(R.id.tvStatus))
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        Settings.Secure.putString(activity.contentResolver, "enabled_notification_listeners",
            ComponentName(activity, BtNotificationListener::class.java).flattenToString())
        // Another app's session: what its controller is sent is recorded.
        val sent = mutableListOf<String>()
        val binder = Binder()
        val session = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ISessionController::class.java)) { _, m, _ ->
            when (m.name) {
                "asBinder" -> binder
                "hashCode" -> binder.hashCode()
                "equals" -> false
                else -> null.also { sent += m.name }
            }
        } as ISessionController
        val controller = MediaController(activity, MediaSession.Token(Process.myUid(), session))
        shadowOf(controller).setPackageName("com.example.radio")
        shadowOf(controller).setMetadata(MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Radio").build())
        shadowOf(controller).setPlaybackState(PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1f).build())
        shadowOf(activity.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager).addController(controller)

        click(R.id.tabLocal)
        click(R.id.tabBt)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Radio", text(R.id.tvTitle))
        click(R.id.btnNext)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("next" in sent)
    }

    companion object {
        private val one = File(Stick.dir, "a/one.mp3")
        private val two = File(Stick.dir, "b/two.flac")

        @JvmStatic
        @BeforeClass
        fun makeTracks() {
            for (f in listOf(one, two)) f.apply { parentFile!!.mkdirs(); writeText("audio") }
            File(Stick.dir, "notes.txt").writeText("not a track")
        }

        @JvmStatic
        @AfterClass
        fun removeTracks() = Stick.remove()
    }
}
