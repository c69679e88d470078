/*
 * Reads and controls the first media session the system reports as active. `controller` looks
 * sessions up under NotifService's component. `now` turns that controller's metadata and playback
 * state into a NowPlaying value. `toggle`, `next` and `prev` send transport commands to it. Every
 * call looks the controller up again, so nothing is kept between calls.
 */
package com.privelor.shell

import android.content.ComponentName
import android.content.Context
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState

/** Queries the system's active media session (needs the notification listener) to show now playing. */
object Media {
    private fun manager(ctx: Context): MediaSessionManager? =
        ctx.getSystemService(Context.MEDIA_SESSION_SERVICE) as? MediaSessionManager

    fun controller(ctx: Context): MediaController? {
        // Any Throwable, including the SecurityException raised when the listener isn't granted,
        // becomes null, which callers treat as no session.
        return try {
            val mgr = manager(ctx) ?: return null
            val cn = ComponentName(ctx, NotifService::class.java)
            mgr.getActiveSessions(cn).firstOrNull()
        } catch (_: Throwable) { null }
    }

    fun now(ctx: Context): NowPlaying {
        // With no session, the no-argument NowPlaying is returned.
        val c = controller(ctx) ?: return NowPlaying()
        val m = c.metadata; val s = c.playbackState
        val title = m?.getString(MediaMetadata.METADATA_KEY_TITLE)
        // The artist falls back to the album, then to an empty string.
        val artist = m?.getString(MediaMetadata.METADATA_KEY_ARTIST)
            ?: m?.getString(MediaMetadata.METADATA_KEY_ALBUM) ?: ""
        val playing = s?.state == PlaybackState.STATE_PLAYING
        // A failure while reading a bitmap becomes null art rather than an exception.
        val art = runCatching {
            m?.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART)
                ?: m?.getBitmap(MediaMetadata.METADATA_KEY_ART)
        }.getOrNull()
        // A missing title falls back to the last package segment, for example "com.example.player"
        // gives "player".
        return NowPlaying(title ?: c.packageName.substringAfterLast('.'),
            artist, playing, art, true)
    }

    fun toggle(ctx: Context) { controller(ctx)?.let {
        // Any state other than playing, including null, sends play.
        if (it.playbackState?.state == PlaybackState.STATE_PLAYING) it.transportControls.pause()
        else it.transportControls.play()
    } }
    fun next(ctx: Context) { controller(ctx)?.transportControls?.skipToNext() }
    fun prev(ctx: Context) { controller(ctx)?.transportControls?.skipToPrevious() }
}
