/*
 * Follows one media session owned by another app and calls onChange when that session's playback
 * state or metadata changes, or when the list of active sessions changes. start registers for
 * session-list changes only if this app's package is among the enabled notification listeners,
 * then refresh picks the session to follow. stop undoes both registrations, and controller holds
 * the session currently followed.
 */
package ru.ts18.player

import android.content.ComponentName
import android.content.Context
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.provider.Settings

/**
 * Tracks the active media session of another app (e.g. a Bluetooth source) through
 * MediaSessionManager. Requires notification access for BtNotificationListener.
 */
class BtSource(private val context: Context, private val onChange: () -> Unit) {

    private val manager = context.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager
    private val listenerComponent = ComponentName(context, BtNotificationListener::class.java)

    var controller: MediaController? = null
        private set

    fun hasAccess(): Boolean {
        val flat = Settings.Secure.getString(context.contentResolver, "enabled_notification_listeners")
            ?: return false
        // The setting is a colon-separated list of flattened component names. Any listener from
        // this package counts as access.
        return flat.split(":").any {
            ComponentName.unflattenFromString(it)?.packageName == context.packageName
        }
    }

    private val controllerCallback = object : MediaController.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackState?) = onChange()
        override fun onMetadataChanged(metadata: MediaMetadata?) = onChange()
    }
    private val sessionsCallback = MediaSessionManager.OnActiveSessionsChangedListener { refresh() }
    private var started = false

    fun start() {
        if (!hasAccess()) return
        // A second start only picks the session again, without registering the listener twice.
        if (started) { refresh(); return }
        started = true
        try {
            // Registration errors are swallowed and started stays true.
            manager.addOnActiveSessionsChangedListener(sessionsCallback, listenerComponent)
        } catch (e: Exception) {}
        refresh()
    }

    fun stop() {
        if (started) {
            try { manager.removeOnActiveSessionsChangedListener(sessionsCallback) } catch (e: Exception) {}
            started = false
        }
        controller?.unregisterCallback(controllerCallback)
        controller = null
    }

    /** Picks a playing session of another app, or the first one, and follows it. */
    fun refresh() {
        val all = try {
            manager.getActiveSessions(listenerComponent)
        } catch (e: Exception) {
            emptyList()
        }
        // Sessions of this app are excluded, so it never follows itself.
        val others = all.filter { it.packageName != context.packageName }
        val next = others.firstOrNull { it.playbackState?.state == PlaybackState.STATE_PLAYING }
            ?: others.firstOrNull()
        // Comparing session tokens avoids registering again on the same session. Switching from
        // session A to B unregisters A before B is registered.
        if (next?.sessionToken != controller?.sessionToken) {
            controller?.unregisterCallback(controllerCallback)
            controller = next
            next?.registerCallback(controllerCallback)
            Logs.add("bt", "active=${next?.packageName ?: "none"} sessions=${
                others.joinToString { it.packageName }
            }")
        }
        // onChange fires on every refresh, even when the followed session has not changed.
        onChange()
    }
}
