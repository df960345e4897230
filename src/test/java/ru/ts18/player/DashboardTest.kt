package ru.ts18.player

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    private fun launch(): DashboardActivity {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(RuntimeEnvironment.getApplication().packageName)
        return Robolectric.buildActivity(DashboardActivity::class.java, intent).setup().get()
    }

    private fun started(activity: DashboardActivity, tile: Int): Intent {
        activity.requireViewById<View>(tile).performClick()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun tilesStartTheirScreensAndLocationIsAskedFor() {
        val activity = launch()
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.tilePlayer).visibility)
        assertEquals(MainActivity::class.java.name, started(activity, R.id.tilePlayer).component?.className)
        assertEquals(FilesActivity::class.java.name, started(activity, R.id.tileFiles).component?.className)
        assertEquals(TpmsActivity::class.java.name, started(activity, R.id.tileTpms).component?.className)
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
            shadowOf(activity).lastRequestedPermission.requestedPermissions.single())

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertNull(shadowOf(launch()).lastRequestedPermission)
    }

    @Test
    fun navTileOpensTheFirstInstalledNavigatorElseToasts() {
        val activity = launch()
        activity.requireViewById<View>(R.id.tileNav).performClick()
        assertEquals(activity.getString(R.string.no_nav_app), ShadowToast.getTextOfLatestToast())

        val pm = shadowOf(activity.packageManager)
        for (pkg in listOf("app.organicmaps", "ru.dublgis.dgismobile")) {
            val main = ComponentName(pkg, "$pkg.Main")
            pm.addActivityIfNotPresent(main)
            pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        assertEquals("ru.dublgis.dgismobile", started(activity, R.id.tileNav).component?.packageName)
    }
}
