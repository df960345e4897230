package ru.ts18.player

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import ru.ts18.player.databinding.ActivityFilesBinding

/**
 * Экран управления: статус файлового сервера, корень раздачи, опция
 * применения времени телефона (показываем, что сейчас принято, и можно ли
 * поставить его на пульт) и кнопка отправки лога проблем.
 */
class FilesActivity : AppCompatActivity() {

    private lateinit var binding: ActivityFilesBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFilesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnRefresh.setOnClickListener { refresh() }
        binding.btnSetTime.setOnClickListener { applyPhoneTime() }
        binding.btnSendLog.setOnClickListener { sendLog() }
        refresh()
    }

    /**
     * This refreshes on every return to the screen, so phone time received meanwhile shows up. On
     * first start it runs right after the refresh in onCreate.
     */
    override fun onResume() {
        super.onResume()
        refresh()
    }

    private fun refresh() {
        binding.tvRoot.text = getString(R.string.files_root, AppServer.rootPath)
        binding.tvUrl.text = AppServer.url()

        val ms = PhoneTime.milliseconds
        // Null means no phone time has been received yet. Setting the clock is disabled until one
        // arrives.
        if (ms == null) {
            binding.tvPhoneTime.text = getString(R.string.files_no_phone_time)
            binding.btnSetTime.isEnabled = false
        } else {
            // This formats in the device's default time zone, not the phone's offset.
            val fmt = SimpleDateFormat("HH:mm:ss", Locale.ROOT)
            binding.tvPhoneTime.text = getString(R.string.files_phone_time, fmt.format(Date(ms)))
            binding.btnSetTime.isEnabled = true
        }
    }

    private fun sendLog() {
        Toast.makeText(this, R.string.log_sending, Toast.LENGTH_SHORT).show()
        Updater.sendLog(Logs.text()) { ok ->
            runOnUiThread {
                Toast.makeText(
                    this, if (ok) R.string.log_sent else R.string.log_failed, Toast.LENGTH_LONG,
                ).show()
            }
        }
    }

    private fun applyPhoneTime() {
        // The time can still be missing if it vanished after refresh, so this returns silently.
        val ms = PhoneTime.milliseconds ?: return
        // su can ask for root or take long, so it runs off the UI thread, as sendLog does.
        Thread {
            val ok = setTimeWithRoot(ms, PhoneTime.timeZoneMinutes)
            runOnUiThread {
                Toast.makeText(
                    this,
                    if (ok) getString(R.string.files_time_ok) else getString(R.string.files_time_no_root),
                    Toast.LENGTH_LONG,
                ).show()
            }
        }.start()
    }

    /** Ставит системное время пульта через root (`su -c date ...`). */
    private fun setTimeWithRoot(millis: Long, tzMinutes: Int): Boolean {
        return try {
            val tz = TimeZone.getTimeZone("GMT")
            // Example: tzMinutes = -180 gives rawOffset +3 h, so 12:00 UTC is written as 15:00.
            tz.rawOffset = -tzMinutes * 60_000
            // POSIX date: MMDDhhmmCCYY.ss
            val fmt = SimpleDateFormat("MMddHHmmyyyy.ss", Locale.US)
            fmt.timeZone = tz
            val dateStr = fmt.format(Date(millis))
            // The whole "date ..." string is a single argument to su -c. waitFor blocks the caller
            // (a background thread) until su exits; destroy then closes the process's streams.
            val process = Runtime.getRuntime().exec(arrayOf("su", "-c", "date $dateStr"))
            try { process.waitFor() == 0 } finally { process.destroy() }
        } catch (e: Exception) {
            // A missing su binary or a refused call ends here and is reported as no root.
            false
        }
    }
}
