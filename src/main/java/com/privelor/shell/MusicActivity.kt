/*
 * Builds a now-playing screen in code and keeps it in step with the media state that Media
 * reports. onCreate assigns every lateinit view, then calls sync once and posts tick, which
 * re-runs sync every 700 ms. Transport taps call Media.prev, Media.next or Media.toggle, then
 * schedule an extra sync a few hundred milliseconds later, so the screen updates without waiting
 * for the next tick. sync takes the text, art and playing flag from Media.now, and the duration
 * and position from Media.controller. All views must be assigned before the first sync, because
 * sync reads every one of them.
 */
package com.privelor.shell

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Shader
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Locale

// Now-playing screen: cover art, track info, progress and transport controls
// for whatever media session is currently active.
class MusicActivity : Activity() {
    private lateinit var art: ImageView
    private lateinit var title: TextView
    private lateinit var sub: TextView
    private lateinit var playBtn: GlyphView
    private lateinit var progress: ProgressLine  // full-width track progress
    private lateinit var elapsed: TextView
    private lateinit var total: TextView
    /**
     * Built lazily, on first read. The setImageBitmap call in onCreate triggers that read, and
     * sync reuses the same bitmap whenever a track has no art.
     */
    private val placeholder by lazy { placeholderArt() }

    private val ink = 0xFFFFFFFF.toInt()
    private val mid = 0xFFB0B0B8.toInt()
    /**
     * ARGB colour: white with alpha 0x99, which is 153 of 255, or about 60% opacity.
     */
    private val low = 0x99FFFFFF.toInt()

    // Refreshes the track state every 700 ms while the view is still attached.
    private val tick = object : Runnable {
        override fun run() {
            sync()
            // The runnable re-posts itself through the parent of progress. If that parent is null
            // or is not a View, the chain simply ends.
            progress.parent?.let { (it as? View)?.postDelayed(this, 700) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ctx: Context = this
        val root = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFF000000.toInt()) }
        setContentView(root)
        // The padding is applied only to the left and right, so every row below, including the
        // status bar, is inset by 22dp on each side.
        val pad = dpi(ctx, 22f).toInt()
        root.setPadding(pad, 0, pad, 0)

        root.addView(StatusBarView(ctx), LinearLayout.LayoutParams(MATCH_PARENT, dpi(ctx, 44f).toInt()))

        // Title bar: back chevron on the left, centred label, plus on the right.
        val titleCap = FrameLayout(ctx)
        // The glyph is rotated 90 degrees. The back action itself is the click listener on the
        // surrounding 46dp cell, which calls finish().
        val backGlyph = GlyphView(ctx, "chev", ink).apply { rotation = 90f }
        val backBtn = FrameLayout(ctx).apply {
            addView(backGlyph, FrameLayout.LayoutParams(dpi(ctx, 22f).toInt(), dpi(ctx, 22f).toInt(), Gravity.CENTER))
            setOnClickListener { finish() }
        }
        titleCap.addView(backBtn, FrameLayout.LayoutParams(dpi(ctx, 46f).toInt(), dpi(ctx, 46f).toInt()))
        titleCap.addView(label(ctx, "NOW PLAYING", 10.5f, low, 600).apply { letterSpacing = 0.12f },
            FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
        val plusBtn = FrameLayout(ctx).apply {
            addView(GlyphView(ctx, "plus", ink), FrameLayout.LayoutParams(dpi(ctx, 20f).toInt(), dpi(ctx, 20f).toInt(), Gravity.CENTER))
        }
        titleCap.addView(plusBtn, FrameLayout.LayoutParams(dpi(ctx, 46f).toInt(), dpi(ctx, 46f).toInt(), Gravity.END))
        root.addView(titleCap, LinearLayout.LayoutParams(MATCH_PARENT, dpi(ctx, 52f).toInt()))

        // The cover fills all remaining vertical space, with rounded corners.
        val coverWrap = FrameLayout(ctx)
        art = ImageView(ctx).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            clipToOutline = true
            // The radius is recomputed from the view's current size each time an outline is
            // requested, so the corners follow layout changes. clipToOutline makes the
            // centre-cropped image respect that outline.
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(v: View, o: Outline) {
                    o.setRoundRect(0, 0, v.width, v.height, dpi(this@MusicActivity, 18f))
                }
            }
            setImageBitmap(placeholder)
        }
        coverWrap.addView(art, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        // Height 0 with weight 1 lets the cover take whatever height the fixed-size rows leave
        // over.
        root.addView(coverWrap, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f).apply { topMargin = dpi(ctx,10f).toInt(); bottomMargin = dpi(ctx,8f).toInt() })

        // Single-line track title and artist.
        title = label(ctx, "Not Playing", 21f, 0xFFFFFFFF.toInt(), 700).apply { maxLines = 1 }
        sub = label(ctx, "Open a music app to start playback", 17f, mid, 400).apply { maxLines = 1 }
        root.addView(title, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dpi(ctx,10f).toInt() })
        root.addView(sub, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dpi(ctx,2f).toInt() })

        // Full-width 4dp progress track.
        progress = ProgressLine(ctx)
        // The value is left at its default here; sync sets it from the playback position.
        root.addView(progress, LinearLayout.LayoutParams(MATCH_PARENT, dpi(ctx,4f).toInt()).apply { topMargin = dpi(ctx,20f).toInt() })
        // Elapsed on the left, -remaining on the right.
        val tRow = FrameLayout(ctx)
        elapsed = label(ctx, "0:00", 12f, low, 500)
        total = label(ctx, "-0:00", 12f, low, 500)
        tRow.addView(elapsed, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
        tRow.addView(total, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.END))
        root.addView(tRow, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dpi(ctx,7f).toInt() })

        // Transport: prev/next controls on each side of the play/pause toggle.
        val row = LinearLayout(ctx).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER; weightSum = 5.4f }
        control(ctx, row, "prev", 30f, 1f, hollow = false) { Media.prev(this) }
        control(ctx, row, "prev", 22f, 1f, hollow = false) { Media.prev(this) }.alpha = 0.85f
        val playWrap = FrameLayout(ctx)
        playBtn = GlyphView(ctx, "play", ink)
        playWrap.addView(playBtn, FrameLayout.LayoutParams(dpi(ctx,40f).toInt(), dpi(ctx,40f).toInt(), Gravity.CENTER))
        // This tap waits 280 ms before re-reading state, whereas control uses 260 ms, giving the
        // player time to report the toggled state.
        playWrap.setOnClickListener { Media.toggle(this); playWrap.postDelayed({ sync() }, 280) }
        row.addView(playWrap, LinearLayout.LayoutParams(0, MATCH_PARENT, 1.4f))
        control(ctx, row, "next", 22f, 1f, hollow = false) { Media.next(this) }.alpha = 0.85f
        control(ctx, row, "next", 30f, 1f, hollow = false) { Media.next(this) }
        root.addView(row, LinearLayout.LayoutParams(MATCH_PARENT, dpi(ctx, 84f).toInt()).apply {
            topMargin = dpi(ctx, 10f).toInt()
        })

        // Footer: a dimmed pause/bar/play row, then the speaker output row.
        val mini = LinearLayout(ctx).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL }
        mini.addView(GlyphView(ctx, "pause", 0x66FFFFFF), LinearLayout.LayoutParams(dpi(ctx,15f).toInt(), dpi(ctx,15f).toInt()))
        val mbar = ProgressLine(ctx).apply { value = 0.62f; setTall(true) }
        mini.addView(mbar, LinearLayout.LayoutParams(0, dpi(ctx,8f).toInt(), 1f).apply {
            leftMargin = dpi(ctx,10f).toInt(); rightMargin = dpi(ctx,10f).toInt()
        })
        mini.addView(GlyphView(ctx, "play", 0x66FFFFFF), LinearLayout.LayoutParams(dpi(ctx,18f).toInt(), dpi(ctx,18f).toInt()))
        root.addView(mini, LinearLayout.LayoutParams(MATCH_PARENT, dpi(ctx,40f).toInt()).apply { topMargin = dpi(ctx,6f).toInt() })
        val speaker = LinearLayout(ctx).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER }
        speaker.addView(GlyphView(ctx, "rotate", mid), LinearLayout.LayoutParams(dpi(ctx,15f).toInt(), dpi(ctx,15f).toInt()))
        speaker.addView(label(ctx, "  Aura Speaker", 12f, mid, 500))
        root.addView(speaker, LinearLayout.LayoutParams(MATCH_PARENT, dpi(ctx,32f).toInt())
            .apply { bottomMargin = dpi(ctx, 14f).toInt() })

        // The first sync runs before any tick, so the initial frame already shows the current
        // track. tick is posted only after every lateinit view has been assigned.
        sync()
        root.postDelayed(tick, 700)
    }

    // A tappable glyph cell in the transport row; refreshes the state shortly after a tap.
    private fun control(ctx: Context, row: LinearLayout, name: String, size: Float,
                        weight: Float, hollow: Boolean, onTap: () -> Unit): FrameLayout {
        val wrap = FrameLayout(ctx)
        val glyph = GlyphView(ctx, name, ink)
        // size is in dp. It is converted once and used for both the width and the height of the
        // centred glyph.
        val px = dpi(ctx, size).toInt()
        wrap.addView(glyph, FrameLayout.LayoutParams(px, px, Gravity.CENTER))
        // The refresh is posted on the cell itself, after onTap has returned.
        wrap.setOnClickListener { onTap(); wrap.postDelayed({ sync() }, 260) }
        row.addView(wrap, LinearLayout.LayoutParams(0, MATCH_PARENT, weight))
        // The cell is returned so that callers can adjust it, as the inner prev and next cells do
        // with alpha.
        return wrap
    }

    // Gradient cover with the built-in music icon, shown until real album art is available.
    private fun placeholderArt(): Bitmap {
        val s = 720
        val bmp = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        val p = Paint().apply {
            // With null positions, the three colours are spread evenly along the diagonal from the
            // top-left to the bottom-right corner. CLAMP is the tile mode, so nothing is tiled.
            shader = LinearGradient(0f, 0f, s.toFloat(), s.toFloat(),
                intArrayOf(0xFF2B1055.toInt(), 0xFF7597DE.toInt(), 0xFFE55D87.toInt()),
                null, Shader.TileMode.CLAMP)
        }
        c.drawRect(0f, 0f, s.toFloat(), s.toFloat(), p)
        // three translucent concentric circles
        val g = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x66FFFFFF }
        // On the 720px bitmap, the circles are centred at (504, 216) with radii 115.2, 187.2 and
        // 259.2. The outer ones run past the edges and are clipped.
        for (i in 0..2) c.drawCircle(s * 0.7f, s * 0.3f, s * (0.16f + 0.1f * i), g)
        // the built-in music icon, centred
        val note = Icons.builtin(this, Kind.MUSIC, 240)
        // The offsets centre the icon whatever size it comes back at. A 240px-wide icon, for
        // example, is drawn starting at x = 240.
        c.drawBitmap(note, (s - note.width) / 2f, (s - note.height) / 2f, null)
        return bmp
    }

    private fun sync() {
        val now = Media.now(this)
        title.text = now.title
        // A blank or whitespace-only artist string is shown as "Unknown Artist".
        sub.text = if (now.artist.isBlank()) "Unknown Artist" else now.artist
        playBtn.name = if (now.playing) "pause" else "play"
        art.setImageBitmap(now.art ?: placeholder)   // the placeholder when there is no art

        val c = Media.controller(this)
        // Duration is 0 when there is no controller or no metadata. MediaMetadata.getLong also
        // returns 0 when the duration key is absent.
        val dur = c?.metadata?.getLong(android.media.MediaMetadata.METADATA_KEY_DURATION) ?: 0L
        // Players push a new state only on changes, so while playing the position runs on from
        // the last update at the reported speed.
        val pos = c?.playbackState?.let { s -> s.position + if (s.state == android.media.session.PlaybackState.STATE_PLAYING) ((android.os.SystemClock.elapsedRealtime() - s.lastPositionUpdateTime) * s.playbackSpeed).toLong() else 0L } ?: 0L
        // Checking dur > 0 avoids dividing by zero. If pos runs past dur, the bar is clamped to 1,
        // and fmt turns the negative remainder into "0:00", so the label reads "-0:00".
        if (dur > 0) {
            progress.value = (pos.toFloat() / dur).coerceIn(0f, 1f)
            elapsed.text = fmt(pos)
            total.text = "-" + fmt(dur - pos)
        } else {
            progress.value = 0f; elapsed.text = "0:00"; total.text = "-0:00"
        }
    }

    private fun fmt(ms: Long): String {
        // Negative input becomes 0, and integer division drops the milliseconds, so 61999 ms
        // becomes 61 s and shows as "1:01". Minutes are not wrapped into hours: 3725000 ms shows
        // as "62:05".
        val s = (ms / 1000).coerceAtLeast(0)
        // Locale.ENGLISH keeps the output in ASCII digits whatever the device locale is.
        return String.format(Locale.ENGLISH, "%d:%02d", s / 60, s % 60)
    }
}
