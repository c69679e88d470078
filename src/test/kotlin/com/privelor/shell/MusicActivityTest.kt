/*
 * Robolectric tests for MusicActivity. One registers a media controller with metadata and a
 * playing state in the shadow MediaSessionManager, then checks the title, artist, elapsed and
 * remaining times, progress bar and play/pause button. The other opens the activity with no
 * session at all.
 */
package com.privelor.shell

import android.content.Context
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MusicActivityTest {
    /** The play button is the one bright play or pause glyph; the footer's are dim. */
    private fun MusicActivity.playButton() = content.all().filterIsInstance<GlyphView>()
        .filter { it.color == 0xFFFFFFFF.toInt() && it.name in setOf("play", "pause") }.map { it.name }

    private fun open() = Robolectric.buildActivity(MusicActivity::class.java).setup().get()

    @Test fun showsTheActiveSession() {
        val ctx = RuntimeEnvironment.getApplication()
        // The controller is built from a fresh session's token and then filled in through its
        // shadow.
        val controller = MediaController(ctx, MediaSession(ctx, "player").sessionToken)
        shadowOf(controller).setMetadata(MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song")
            .putString(MediaMetadata.METADATA_KEY_ARTIST, "Band").putLong(MediaMetadata.METADATA_KEY_DURATION, 180_000).build())
        // Playing at 90 s of 180 s at speed 1 gives "1:30", "-1:30" and a progress of 0.5.
        shadowOf(controller).setPlaybackState(PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 90_000, 1f).build())
        // Adding the controller to the manager is what lets the activity find an active session.
        shadowOf(ctx.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager).addController(controller)
        val a = open()
        assertTrue(a.texts().containsAll(listOf("Song", "Band", "1:30", "-1:30")))
        assertEquals(0.5f, a.content.all().filterIsInstance<ProgressLine>().first().value)
        assertEquals(listOf("pause"), a.playButton())
        // Advancing the main looper 30 s should move the position to 120 s, or about 0.667 of the
        // track. This shows progress is recomputed as time passes.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
        assertEquals(120f / 180, a.content.all().filterIsInstance<ProgressLine>().first().value, 0.01f)
    }

    @Test fun withoutASessionNothingPlays() {
        val a = open()
        // With no session, the texts are the NowPlaying defaults and both times read zero.
        assertTrue(a.texts().containsAll(listOf("Not Playing", "0:00", "-0:00")))
        assertEquals(listOf("play"), a.playButton())
    }
}
