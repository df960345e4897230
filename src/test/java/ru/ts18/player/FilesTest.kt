package ru.ts18.player

import android.view.View
import android.widget.TextView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FilesTest {
    @Test
    fun showsTheServerAndSetsThePhoneTimeThroughSu() {
        val su = File(System.getenv("SU_LOG")).apply { delete() }
        val controller = Robolectric.buildActivity(FilesActivity::class.java).setup()
        val activity = controller.get()
        fun text(id: Int) = activity.requireViewById<TextView>(id).text.toString()
        val setTime = activity.requireViewById<View>(R.id.btnSetTime)

        assertEquals(activity.getString(R.string.files_root, AppServer.rootPath), text(R.id.tvRoot))
        assertEquals(AppServer.url(), text(R.id.tvUrl))
        assertEquals(activity.getString(R.string.files_no_phone_time), text(R.id.tvPhoneTime))
        assertFalse(setTime.isEnabled)

        // 2023-11-14 22:13:20 UTC, sent by a phone at UTC+3 (getTimezoneOffset() = -180).
        http("POST", "/time?t=${AppServer.token}&ms=1700000000000&tz=-180")
        controller.pause().resume()
        val shown = SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(Date(1700000000000))
        assertEquals(activity.getString(R.string.files_phone_time, shown), text(R.id.tvPhoneTime))
        assertTrue(setTime.isEnabled)

        // su runs off the UI thread: the click returns before its answer shows.
        setTime.performClick()
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        assertTrue(await { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.files_time_ok) })
        assertEquals("-c date 111501132023.20", su.readLines().last())
    }
}
