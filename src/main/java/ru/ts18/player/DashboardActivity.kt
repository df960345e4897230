package ru.ts18.player

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import ru.ts18.player.databinding.ActivityDashboardBinding

/**
 * Стартовый экран: плитки «Плеер» (открывает окно воспроизведения),
 * «Файловый сервер» (статус и адрес для менеджера), «TPMS», «Навигатор».
 */
class DashboardActivity : AppCompatActivity() {

    private lateinit var binding: ActivityDashboardBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDashboardBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.tilePlayer.setOnClickListener { startActivity(Intent(this, MainActivity::class.java)) }
        binding.tileFiles.setOnClickListener { startActivity(Intent(this, FilesActivity::class.java)) }
        binding.tileTpms.setOnClickListener { startActivity(Intent(this, TpmsActivity::class.java)) }
        binding.tileNav.setOnClickListener { openNavigation() }

        requestLocationPermission()
        checkForUpdates()
    }

    // ---- Обновления с сервера ----

    private fun checkForUpdates() {
        // The dialog is posted to the UI thread because the thread this callback runs on is not
        // fixed here. A null info, or one not above the installed version, shows nothing.
        Updater.check("app") { info ->
            if (info != null && info.versionCode > Updater.currentVersion(this)) runOnUiThread { showUpdateDialog(info) }
        }
    }

    private fun showUpdateDialog(info: Updater.Info) {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.update_title, info.versionName))
            .setMessage(info.notes)
            .setPositiveButton(R.string.update_now) { _, _ ->
                Updater.downloadAndInstall(this, info)
            }
            .setNegativeButton(R.string.update_later, null)
            .show()
    }

    /**
     * This only asks when the permission is missing. The request is asynchronous, so startup goes
     * on without waiting for the answer.
     */
    private fun requestLocationPermission() {
        val granted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        if (!granted) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 2)
        }
    }

    private fun openNavigation() {
        // List order is the priority order: the first installed package with a launch intent is
        // opened.
        val candidates = listOf(
            "ru.yandex.yandexnavi",   // Яндекс.Навигатор
            "ru.yandex.yandexmaps",   // Яндекс.Карты
            "ru.dublgis.dgismobile",  // 2GIS
            "app.organicmaps",        // Organic Maps
            "com.google.android.apps.maps", // Google Maps
        )
        for (pkg in candidates) {
            packageManager.getLaunchIntentForPackage(pkg)?.let {
                startActivity(it)
                // Returning here means the toast below appears only when no candidate could be
                // launched.
                return
            }
        }
        Toast.makeText(this, getString(R.string.no_nav_app), Toast.LENGTH_LONG).show()
    }
}
