/*
 * Checks the TPMS screen against a simulated USB receiver and checks its status rules directly.
 * The first test registers a fake bulk-IN serial device and lets the activity open it. It then
 * feeds raw bytes through the Robolectric shadow of the activity's private connection and waits on
 * the main looper until the wheel views fill in. The other two tests start the activity with no
 * device attached: one checks the status text and the order in which TpmsActivity.status picks a
 * status, the other checks the fallback button.
 */
package ru.ts18.player

import android.content.Context
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class TpmsTest {
    private lateinit var activity: TpmsActivity

    private fun text(id: Int) = activity.requireViewById<TextView>(id).text.toString()

    /** A receiver frame 55 AA 08 ID P T S C; a wrong checksum when bad. */
    private fun frame(id: Int, p: Int, t: Int, s: Int, bad: Boolean = false): ByteArray {
        // The final byte is the checksum: the XOR of the first seven bytes. For frame(0, 68, 75,
        // 0) that is 55^AA^08^00^44^4B^00 = F8. The bytes 0xAA and above sign-extend in toInt, but
        // toByte keeps only the low 8 bits, so the result is unaffected.
        val b = byteArrayOf(0x55, 0xAA.toByte(), 8, id.toByte(), p.toByte(), t.toByte(), s.toByte(), 0)
        // With bad set, flipping the lowest bit guarantees the checksum no longer matches.
        b[7] = (b.take(7).fold(0) { x, v -> x xor v.toInt() } xor if (bad) 1 else 0).toByte()
        return b
    }

    @Test
    fun framesShowPressureTemperatureAndStatus() {
        // A bulk IN endpoint of 12 bytes: frames arrive split across reads and beside others.
        val endpoint = UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 12, 0)
        val intf = UsbInterface(0, 0, "tpms", 0xFF, 0, 0).apply { setEndpoints(arrayOf(endpoint)) }
        val config = UsbConfiguration(1, "tpms", 0, 50).apply { setInterfaces(arrayOf(intf)) }
        // The vendor and product ids and the single endpoint are all the activity gets to see of
        // the receiver.
        val device = UsbDevice.Builder("/dev/bus/usb/001/002", 0x1a86, 0x7523, 0, 0, 0, "QinHeng", "TPMS", "1.0",
            arrayOf(config), "1", false, false, false, false, false)
            .build(object : IUsbSerialReader.Stub() { override fun getSerial(packageName: String?) = "1" })
        val usb = RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE) as UsbManager
        // Passing true grants USB permission up front, so setup can open the device without a
        // permission dialog.
        shadowOf(usb).addOrUpdateUsbDevice(device, true)

        activity = Robolectric.buildActivity(TpmsActivity::class.java).setup().get()
        assertEquals(activity.getString(R.string.tpms_connected), text(R.id.tvStatus))
        // The private field is read by reflection because incoming bytes can only be injected
        // through the shadow of the connection the activity opened.
        val receiver = shadowOf(ReflectionHelpers.getField<UsbDeviceConnection>(activity, "connection"))
        val frontLeft = frame(0, 68, 75, 0)
        val rearLeft = frame(2, 45, 70, 0)
        // Each write is 12 bytes, the endpoint's packet size. The first write carries a whole
        // frame plus the first four bytes of the next one.
        receiver.writeIncomingData(frontLeft + rearLeft.copyOf(4))
        // The second write completes rearLeft, then adds a frame for wheel 0 with a bad checksum
        // and 100 as the pressure byte; wheel 1 must still read 2.3 bar, so that frame has to be
        // dropped.
        receiver.writeIncomingData(rearLeft.copyOfRange(4, 8) + frame(0, 100, 75, 0, bad = true))
        // w3 fills last of the valid frames, so waiting for it covers both.
        await { text(R.id.w3Pressure).isNotEmpty() }

        // Raw 68 must read 2.3 bar and raw 75 must read 25 degrees; ids 0 and 2 land on wheels 1
        // and 3.
        assertEquals("2.3 bar", text(R.id.w1Pressure))
        assertEquals(activity.getString(R.string.tpms_temperature, 25), text(R.id.w1Temp))
        assertEquals(activity.getString(R.string.tpms_ok), text(R.id.w1Status))
        assertEquals("1.5 bar", text(R.id.w3Pressure))
        assertEquals(activity.getString(R.string.tpms_low), text(R.id.w3Status))
        // Wheel 2 (id 1) never got a frame, so it stays blank.
        assertEquals("", text(R.id.w2Pressure))
    }

    @Test
    fun noReceiverAndTheStatusRules() {
        activity = Robolectric.buildActivity(TpmsActivity::class.java).setup().get()
        // No device is registered in this test, so the activity reports that no USB receiver is
        // present.
        assertEquals(activity.getString(R.string.tpms_no_usb), text(R.id.tvStatus))

        // The order shown here is lost, leak, low/high, hot, battery, ok. The cases also pin the
        // boundaries: 1.8 and 3.0 bar and 75 degrees still count as ok.
        assertEquals(R.string.tpms_lost, TpmsActivity.status(1.0, 90, 0x20 or 0x08 or 0x10))
        assertEquals(R.string.tpms_leak, TpmsActivity.status(1.0, 90, 0x08 or 0x10))
        assertEquals(R.string.tpms_low, TpmsActivity.status(1.7, 90, 0x10))
        assertEquals(R.string.tpms_high, TpmsActivity.status(3.1, 90, 0x10))
        assertEquals(R.string.tpms_hot, TpmsActivity.status(2.3, 76, 0x10))
        assertEquals(R.string.tpms_battery, TpmsActivity.status(2.3, 75, 0x10))
        assertEquals(R.string.tpms_ok, TpmsActivity.status(1.8, 75, 0))
        assertEquals(R.string.tpms_ok, TpmsActivity.status(3.0, 20, 0))
    }

    @Test
    fun fallbackWithoutTheHeadUnitsAppToasts() {
        activity = Robolectric.buildActivity(TpmsActivity::class.java).setup().get()
        // The click does nothing visible except the toast checked next.
        activity.requireViewById<View>(R.id.btnFallback).performClick()
        assertEquals(activity.getString(R.string.no_tpms_app), ShadowToast.getTextOfLatestToast())
    }
}
