/*
 * Builds a full-screen notification center in code: a wallpaper layer, blurred on API 31 and up
 * and dimmed by a scrim, sits under a column with a date-and-clock header and a scrollable list of
 * notification cards. The cards come from NotifService's shared items. rebuild() clears and
 * refills the list on create, on restart, after Clear, and whenever the service fires its onChange
 * callback, which onCreate installs and onDestroy removes. Tapping a card opens that app and
 * closes the screen; tapping the bottom strip or pressing back closes it with no transition.
 */
package com.privelor.shell

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import java.util.Locale

/**
 * The notification center: a blurred wallpaper with the date, the clock and
 * the collected notifications shown as cards.
 */
class NotifCenterActivity : Activity() {

    private lateinit var root: FrameLayout
    private lateinit var list: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        root = FrameLayout(this)
        setContentView(root)
        // The status bar is hidden only on API 30 and up, where the insets controller exists; on
        // older versions it stays visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) window.insetsController?.hide(WindowInsets.Type.statusBars())

        val wall = WallpaperView(this)
        wall.wall = Wallpapers.current(this)
        // A missing path skips the photo, and any failure decoding or applying the file is
        // swallowed, so the screen still opens without it.
        Wallpapers.imagePath(this)?.let { try { wall.setPhoto(android.graphics.BitmapFactory.decodeFile(it)) } catch (_: Throwable) {} }
        root.addView(wall, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            // RenderEffect blur needs API 31; earlier versions show the wallpaper unblurred
            // beneath the scrim.
            wall.setRenderEffect(android.graphics.RenderEffect.createBlurEffect(44f, 44f, android.graphics.Shader.TileMode.CLAMP))
        // Black at alpha 0x99 (153 of 255, about 60%) keeps the white text readable over any
        // wallpaper.
        root.addView(View(this).apply { setBackgroundColor(0x99000000.toInt()) }, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))

        val col = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(dpi(14f).toInt(), dpi(54f).toInt(), dpi(14f).toInt(), dpi(24f).toInt()) }
        // Header: date and big clock centered at the top, Clear at the bottom end
        val header = FrameLayout(this)
        // Locale.ENGLISH keeps weekday and month names in English whatever the device language;
        // the pattern gives the full weekday, the day without a leading zero and the full month
        // name.
        val day = java.text.SimpleDateFormat("EEEE, d MMMM", Locale.ENGLISH).format(java.util.Date())
        header.addView(label(day, 15f, 0xE6FFFFFF.toInt(), 600), FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL or Gravity.TOP))
        // H:mm is a 24-hour clock with no leading zero on the hour, so a quarter past nine reads
        // 9:15 in the morning and 21:15 at night; both header strings are formatted once here and
        // are not refreshed while the screen stays open.
        val time = java.text.SimpleDateFormat("H:mm", Locale.ENGLISH).format(java.util.Date())
        // The 22 dp top margin puts the clock under the date line, and both are centered in the
        // header.
        header.addView(label(time, 44f, 0xFFFFFFFF.toInt(), 700).apply { letterSpacing = -0.02f },
            FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL or Gravity.TOP).apply { topMargin = dpi(22f).toInt() })
        val clear = label("Clear", 15f, 0xFF0A84FF.toInt(), 500).apply {
            setPadding(dpi(10f).toInt(), dpi(8f).toInt(), dpi(10f).toInt(), dpi(8f).toInt())
            // NotifService.clear() also fires onChange, which posts one more rebuild through
            // runOnUiThread; the direct rebuild updates the list even when no callback is set.
            setOnClickListener { NotifService.clear(); rebuild() }
        }
        header.addView(clear, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.END or Gravity.BOTTOM))
        // The header has a fixed 120 dp height, so Clear in its bottom-end corner sits just above
        // the list.
        col.addView(header, LinearLayout.LayoutParams(MATCH_PARENT, dpi(120f).toInt()))

        val scroll = ScrollView(this).apply { overScrollMode = ScrollView.OVER_SCROLL_NEVER }
        list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        scroll.addView(list, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        // Zero height with weight 1 gives the scroll view all the column height left below the
        // header.
        col.addView(scroll, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        root.addView(col, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        // Notifications that arrive while the screen is open redraw it through NotifService.onChange.
        rebuild()
        // The callback is one shared slot, so a later onCreate replaces it; runOnUiThread keeps
        // view changes on the main thread whichever thread calls it.
        NotifService.onChange = { runOnUiThread { rebuild() } }

        // A bottom strip that dismisses on tap
        root.addView(View(this).apply { setOnClickListener { finish(); overridePendingTransition(0, 0) } },
            FrameLayout.LayoutParams(MATCH_PARENT, dpi(54f).toInt(), Gravity.BOTTOM))

        // Slide the column in from above
        col.translationY = -dpi(40f)
        // The column starts 40 dp above its place and moves down over 240 ms.
        col.animate().translationY(0f).setDuration(240).start()
    }

    /**
     * Empties and refills the list in one of three states: an access prompt when notification
     * access is not granted, a 120 dp placeholder when the shared list is empty, or one card per
     * item in list order, which NotifService keeps newest first. Each of the first two branches
     * returns, so only one state shows at a time.
     */
    private fun rebuild() {
        list.removeAllViews()
        if (!NotifService.granted(this)) {
            val c = frosted(24f, 0x33FFFFFF, true)
            val ic = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(dpi(18f).toInt(), dpi(18f).toInt(), dpi(18f).toInt(), dpi(18f).toInt()) }
            inCard(ic, "Notification Access Required", 15f, 600)
            inCard(ic, "Allow Aura to read notifications so they can appear here.", 13f, 400, 0xB3FFFFFF.toInt())
            ic.addView(label("Open Settings", 14f, 0xFF0A84FF.toInt(), 600).apply {
                setPadding(0, dpi(12f).toInt(), 0, 0)
                // Opens the system screen listing notification listeners, where access can be
                // granted.
                setOnClickListener { startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)) }
            })
            c.addView(ic); list.addView(c, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
            return
        }
        if (NotifService.items.isEmpty()) {
            list.addView(label("No Notifications", 15f, 0x99FFFFFF.toInt(), 500).apply { gravity = Gravity.CENTER },
                LinearLayout.LayoutParams(MATCH_PARENT, dpi(120f).toInt())); return
        }
        for (n in NotifService.items) list.addView(card(n))
    }

    /**
     * Adds one text line to a card body with a 6 dp gap below it; the colour defaults to opaque
     * white.
     */
    private fun inCard(p: LinearLayout, t: String, sz: Float, w: Int, col: Int = 0xFFFFFFFF.toInt()) {
        p.addView(label(t, sz, col, w), LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { bottomMargin = dpi(6f).toInt() })
    }

    /**
     * Builds one card: the app icon at 36 dp on the left, then a column with the upper-cased app
     * name pushed against the post time, an optional one-line title and an optional body of up to
     * three lines, both cut with an ellipsis at the end and both skipped when blank.
     */
    private fun card(n: NotifItem): FrameLayout {
        val outer = FrameLayout(this)
        val c = frosted(24f, 0x38FFFFFF, true)
        val row = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL; setPadding(dpi(14f).toInt(), dpi(13f).toInt(), dpi(14f).toInt(), dpi(14f).toInt()) }
        row.addView(ImageView(this).apply { setImageBitmap(n.icon) }, LinearLayout.LayoutParams(dpi(36f).toInt(), dpi(36f).toInt()))
        val text = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val top = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
        top.addView(label(n.app.uppercase(), 11.5f, 0xCCFFFFFF.toInt(), 600).apply { letterSpacing = 0.04f },
            LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        // The post time uses the same H:mm pattern as the header clock, so a card shows only the
        // time of day, never the date.
        val ts = java.text.SimpleDateFormat("H:mm", Locale.ENGLISH).format(java.util.Date(n.time))
        top.addView(label(ts, 11.5f, 0x99FFFFFF.toInt(), 400))
        text.addView(top, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        if (n.title.isNotBlank()) text.addView(label(n.title, 14.5f, 0xFFFFFFFF.toInt(), 600).apply { maxLines = 1; ellipsize = android.text.TextUtils.TruncateAt.END },
            LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dpi(3f).toInt() })
        if (n.text.isNotBlank()) text.addView(label(n.text, 13.5f, 0xD9FFFFFF.toInt(), 400).apply { maxLines = 3; ellipsize = android.text.TextUtils.TruncateAt.END },
            LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dpi(3f).toInt() })
        row.addView(text, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f).apply { marginStart = dpi(10f).toInt() })
        c.addView(row); outer.addView(c, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        // Opens the posting app's launch activity if it has one; failures in the lookup or the
        // start are swallowed, and the screen closes either way.
        outer.setOnClickListener {
            try { packageManager.getLaunchIntentForPackage(n.pkg)?.let { startActivity(it) } } catch (_: Throwable) {}
            finish()
        }
        // Setting the params on the card itself lets rebuild add it without passing any, keeping a
        // 10 dp gap between cards.
        outer.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { bottomMargin = dpi(10f).toInt() }
        return outer
    }

    // Access may have been granted in the settings opened from the prompt, so coming back redraws;
    // the first build is onCreate's.
    override fun onRestart() { super.onRestart(); rebuild() }

    /**
     * Clearing the shared callback stops the service from rebuilding the views of a destroyed
     * activity.
     */
    override fun onDestroy() { NotifService.onChange = null; super.onDestroy() }

    /**
     * Back closes the screen with no exit animation, matching the bottom strip.
     */
    @Deprecated("Deprecated in Java") override fun onBackPressed() { super.onBackPressed(); overridePendingTransition(0, 0) }
}
