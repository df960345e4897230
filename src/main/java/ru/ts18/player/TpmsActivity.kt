package ru.ts18.player

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.hardware.usb.UsbRequest
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.nio.ByteBuffer
import java.util.Locale
import ru.ts18.player.databinding.ActivityTpmsBinding

/**
 * Давление в шинах с USB-приёмника TPMS. Приёмник шлёт кадры по 8 байт:
 * 55 AA 08 ID P T S C (ID 0..3 — колесо, P × 3.44 кПа, T − 50 °C, S — флаги, C — XOR семи байт).
 */
class TpmsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityTpmsBinding
    private lateinit var usb: UsbManager
    @Volatile private var connection: UsbDeviceConnection? = null
    private var request: UsbRequest? = null
    private var pending = ByteArray(0)

    private val permissionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) connect()
            else binding.tvStatus.setText(R.string.tpms_permission_denied)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTpmsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        usb = getSystemService(Context.USB_SERVICE) as UsbManager

        val filter = IntentFilter(ACTION_USB_PERMISSION)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(permissionReceiver, filter, RECEIVER_NOT_EXPORTED)
        else registerReceiver(permissionReceiver, filter)
        binding.btnRetry.setOnClickListener { connect() }
        binding.btnFallback.setOnClickListener { openHeadUnitTpms() }
        connect()
    }

    override fun onDestroy() {
        close()
        unregisterReceiver(permissionReceiver)
        super.onDestroy()
    }

    private fun connect() {
        close()
        val devices = usb.deviceList.values
        if (devices.isEmpty()) { binding.tvStatus.setText(R.string.tpms_no_usb); return }
        val found = devices.firstNotNullOfOrNull { d -> bulkIn(d)?.let { Pair(d, it) } }
        if (found == null) { binding.tvStatus.setText(R.string.tpms_not_found); return }
        val (device, endpoint) = found
        if (!usb.hasPermission(device)) {
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
            val intent = Intent(ACTION_USB_PERMISSION).setPackage(packageName)
            usb.requestPermission(device, PendingIntent.getBroadcast(this, 0, intent, flags))
            return
        }
        val c = usb.openDevice(device)
        if (c == null || !c.claimInterface(endpoint.first, true)) {
            c?.close()
            binding.tvStatus.setText(R.string.tpms_open_failed); return
        }
        connection = c
        binding.tvStatus.setText(R.string.tpms_connected)
        Logs.add("tpms", "connected ${device.deviceName}")
        // Читаем bulk IN через UsbRequest: queue() ставит буфер, requestWait() ждёт данных.
        val request = UsbRequest().apply { initialize(c, endpoint.second) }
        this.request = request
        Thread {
            val buf = ByteBuffer.allocate(endpoint.second.maxPacketSize)
            try {
                while (connection === c && request.queue(buf) && c.requestWait() === request) {
                    val chunk = buf.array().copyOf(buf.position())
                    buf.clear()
                    if (chunk.isNotEmpty()) runOnUiThread { feed(chunk) }
                }
            } catch (e: Exception) {
                if (connection === c) Logs.add("tpms", "read failed: ${e.message}")
            }
        }.start()
    }

    private fun close() {
        val c = connection
        connection = null
        request?.close()
        request = null
        c?.close()
    }

    /** Интерфейс и конечная точка bulk IN устройства, если есть. */
    private fun bulkIn(device: UsbDevice): Pair<UsbInterface, UsbEndpoint>? {
        for (i in 0 until device.interfaceCount) {
            val intf = device.getInterface(i)
            for (e in 0 until intf.endpointCount) {
                val ep = intf.getEndpoint(e)
                if (ep.type == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.direction == UsbConstants.USB_DIR_IN) {
                    return Pair(intf, ep)
                }
            }
        }
        return null
    }

    /** Собирает кадры из прочитанных байт: кадр может прийти частями или вместе с другими. */
    private fun feed(bytes: ByteArray) {
        val data = pending + bytes
        var start = 0
        while (data.size - start >= 8) {
            if (data[start] != 0x55.toByte() || data[start + 1] != 0xAA.toByte() || data[start + 2] != 8.toByte()) {
                start++; continue
            }
            var xor = 0
            for (k in 0 until 7) xor = xor xor data[start + k].toInt()
            if ((xor and 0xFF) == (data[start + 7].toInt() and 0xFF)) {
                show(data[start + 3].toInt() and 0xFF, data[start + 4].toInt() and 0xFF,
                    data[start + 5].toInt() and 0xFF, data[start + 6].toInt() and 0xFF)
            }
            start += 8
        }
        pending = data.copyOfRange(start, data.size)
    }

    private fun show(id: Int, p: Int, t: Int, s: Int) {
        val views = when (id) {
            0 -> Triple(binding.w1Pressure, binding.w1Temp, binding.w1Status)
            1 -> Triple(binding.w2Pressure, binding.w2Temp, binding.w2Status)
            2 -> Triple(binding.w3Pressure, binding.w3Temp, binding.w3Status)
            3 -> Triple(binding.w4Pressure, binding.w4Temp, binding.w4Status)
            else -> return
        }
        val bar = p * 3.44 / 100
        val celsius = t - 50
        views.first.text = String.format(Locale.ROOT, "%.1f bar", bar)
        views.second.text = getString(R.string.tpms_temperature, celsius)
        val status = status(bar, celsius, s)
        views.third.setText(status)
        views.third.setTextColor(if (status == R.string.tpms_ok) getColor(R.color.text) else ALARM_COLOR)
    }

    private fun openHeadUnitTpms() {
        val intent = packageManager.getLaunchIntentForPackage(HEAD_UNIT_TPMS)
        if (intent != null) startActivity(intent)
        else Toast.makeText(this, R.string.no_tpms_app, Toast.LENGTH_LONG).show()
    }

    companion object {
        private const val ACTION_USB_PERMISSION = "ru.ts18.player.USB_PERMISSION"
        /** Штатное приложение TPMS магнитолы. */
        private const val HEAD_UNIT_TPMS = "com.teyes.tpms"
        private const val ALARM_COLOR = 0xFFFF5252.toInt()

        /** Состояние колеса: первое подходящее правило. */
        internal fun status(bar: Double, celsius: Int, flags: Int): Int = when {
            flags and 0x20 != 0 -> R.string.tpms_lost
            flags and 0x08 != 0 -> R.string.tpms_leak
            bar < 1.8 -> R.string.tpms_low
            bar > 3.0 -> R.string.tpms_high
            celsius > 75 -> R.string.tpms_hot
            flags and 0x10 != 0 -> R.string.tpms_battery
            else -> R.string.tpms_ok
        }
    }
}
