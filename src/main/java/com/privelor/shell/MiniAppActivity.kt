/*
 * Builds one of four small screens inside a single activity, chosen by the "kind" intent extra; an
 * unknown kind leaves only the status bar. onCreate makes a vertical root column, and each builder
 * appends its views to it, so headers, editors and weather rows all stack inside that one layout.
 * The calculator keeps its running state in display, acc, pending and fresh, which press and
 * reduce read and update on every key tap. The clock reposts a runnable every second to refresh
 * its labels, and notes round-trip one delimited string through shared preferences. Weather
 * fetches JSON on a background thread and posts the results to the UI thread.
 */
package com.privelor.shell

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs
import org.json.JSONObject

/** In-app mini-apps (offline by default). Weather fetches its data live. */
class MiniAppActivity : Activity() {

    /**
     * Read lazily on first access, which happens in onCreate once the intent is set. A missing
     * extra means "calc", which also selects the pure black background.
     */
    private val kind by lazy { intent.getStringExtra("kind") ?: "calc" }
    private lateinit var root: LinearLayout
    /**
     * Filled by buildClock with the city time labels, each holding its time zone id in tag; the
     * tick reads them back every second.
     */
    private val timeViews = ArrayList<TextView>()

    override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(if (kind == "calc") 0xFF000000.toInt() else 0xFF0B0B0E.toInt()) }
        setContentView(root)
        // The status bar row is added first, so every builder's content sits below it.
        root.addView(StatusBarView(this), LinearLayout.LayoutParams(MATCH_PARENT, dpi(44f).toInt()))
        when (kind) {
            "calc" -> buildCalc()
            "clock" -> buildClock()
            "notes" -> buildNotes()
            "weather" -> buildWeather()
        }
    }

    /**
     * Adds a centered title with a 48dp tap area on the left whose glyph is turned 180 degrees;
     * tapping it finishes the activity. Only the clock screen calls this.
     */
    private fun header(title: String) {
        val row = FrameLayout(this)
        row.addView(label(title, 17f, Color.WHITE, 600), FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
        val back = GlyphView(this, "chev", Color.WHITE).apply { rotation = 180f }
        row.addView(FrameLayout(this).apply { addView(back, FrameLayout.LayoutParams(dpi(20f).toInt(), dpi(20f).toInt(), Gravity.CENTER)); setOnClickListener { finish() } }, FrameLayout.LayoutParams(dpi(48f).toInt(), dpi(48f).toInt()).apply { leftMargin = dpi(4f).toInt() })
        root.addView(row, LinearLayout.LayoutParams(MATCH_PARENT, dpi(48f).toInt()))
    }

    // ── Calculator ─────────────────────────────────────────────────────────
    private var display: TextView? = null
    /**
     * Left operand and running result; null until the first operator or = commits a value, and
     * reset by AC.
     */
    private var acc: Double? = null
    /**
     * Operator waiting for its right operand, stored as the key's symbol; cleared by = and AC.
     */
    private var pending: String? = null
    /**
     * True when the next digit should replace the display instead of appending to it; set after
     * any operator, = or AC.
     */
    private var fresh = true
    private fun buildCalc() {
        // Auto-size shrinks long numbers on the single line from 68 down to 28 px in 1 px steps.
        // The 1.1 weight splits the height with the 4.4 keypad below.
        val d = label("0", 68f, Color.WHITE, 300).apply { gravity = Gravity.END or Gravity.BOTTOM; maxLines = 1; setAutoSizeTextTypeUniformWithConfiguration(28, 68, 1, TypedValue.COMPLEX_UNIT_PX) }
        display = d
        root.addView(d, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1.1f).apply { rightMargin = dpi(22f).toInt(); leftMargin = dpi(22f).toInt() })
        // The last row has only three keys; the 2.1 weight below makes "0" span roughly two key
        // widths.
        val layout = listOf(listOf("AC", "±", "%", "÷"), listOf("7", "8", "9", "×"), listOf("4", "5", "6", "−"), listOf("1", "2", "3", "+"), listOf("0", ".", "="))
        val grid = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(dpi(8f).toInt(), 0, dpi(8f).toInt(), dpi(10f).toInt()) }
        for (line in layout) {
            val row = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
            line.forEach { k ->
                row.addView(calcKey(k), LinearLayout.LayoutParams(0, MATCH_PARENT, if (k == "0") 2.1f else 1f))
            }
            grid.addView(row, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        }
        root.addView(grid, LinearLayout.LayoutParams(MATCH_PARENT, 0, 4.4f))
    }

    private fun calcKey(k: String): FrameLayout {
        return FrameLayout(this).apply {
            // Operators are drawn orange, the top row gray with black text, and digits dark gray.
            val isOp = k in listOf("÷", "×", "−", "+", "=")
            val isTop = k in listOf("AC", "±", "%")
            addView(bubble(40f, if (isOp) 0xFFFF9F0A.toInt() else if (isTop) 0xFFA5A5A5.toInt() else 0xFF333333.toInt()), FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            val t = label(k, if (isTop) 28f else 32f, if (isTop) 0xFF000000.toInt() else Color.WHITE, 400)
            t.gravity = Gravity.CENTER
            addView(t, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            setPadding(dpi(6f).toInt(), dpi(6f).toInt(), dpi(6f).toInt(), dpi(6f).toInt())
            setOnClickListener { press(k) }
        }
    }

    /**
     * Applies one key to the calculator state. Example for 12 + 3 =: the digits build "12"; +
     * calls reduce(12) with nothing pending, so acc becomes 12; "3" starts a fresh number; = calls
     * reduce(3) with "+" pending, which shows 15 and clears pending.
     */
    private fun press(k: String) {
        val d = display ?: return
        // An operator reduces only if a new number was typed since the last operator, or if
        // nothing is pending, so tapping + and then × just replaces the pending operator. The ±
        // and % keys change only the displayed text, never acc.
        when (k) {
            "AC" -> { acc = null; pending = null; fresh = true; d.text = "0" }
            "±" -> { val t = d.text.toString(); d.text = if (t.startsWith("-")) t.removePrefix("-") else if (t == "0") t else "-$t" }
            "%" -> d.text = trim((d.text.toString().toDoubleOrNull() ?: 0.0) / 100)
            "+", "−", "×", "÷" -> { if (!fresh || pending == null) reduce(d.text.toString().toDoubleOrNull() ?: 0.0); pending = k; fresh = true }
            "=" -> { reduce(d.text.toString().toDoubleOrNull() ?: 0.0); pending = null; fresh = true }
            else -> {
                // The first key after an operator starts a new number, and a leading "." becomes
                // "0.". Later keys ignore a second ".", stop appending once the text is 12
                // characters long, and replace a lone "0" with the digit.
                if (fresh) { d.text = if (k == ".") "0." else k; fresh = false }
                else { val t = d.text.toString(); if (!(k == "." && t.contains("."))) if (t.length <= 11) d.text = if (t == "0" && k != ".") k else t + k }
            }
        }
    }
    /**
     * Folds cur into acc using the pending operator, or simply stores cur when nothing is pending;
     * either way the result is shown through trim.
     */
    private fun reduce(cur: Double) {
        val d = display ?: return
        val op = pending
        if (op == null) { acc = cur; d.text = trim(cur); return }
        val a = acc ?: cur
        // Division by zero yields NaN, which trim shows as "Error"; an unrecognised operator keeps
        // cur.
        val r = when (op) { "+" -> a + cur; "−" -> a - cur; "×" -> a * cur; "÷" -> if (cur == 0.0) Double.NaN else a / cur; else -> cur }
        acc = r; d.text = trim(r)
    }
    /**
     * Rounds to ten decimal places so float noise drops out: 0.1 + 0.2 gives 0.30000000000000004
     * before rounding and shows as "0.3" after. Whole results below 1e15 print without ".0", so
     * 8.0 shows as "8"; NaN from division by zero shows as "Error".
     */
    private fun trim(v: Double): String = if (v.isNaN()) "Error" else { val r = Math.round(v * 1e10) / 1e10; if (r == Math.floor(r) && abs(r) < 1e15) r.toLong().toString() else r.toString() }

    // ── Clock ──────────────────────────────────────────────────────────────
    private fun buildClock() {
        header("Clock")
        val analog = AnalogClockView(this)
        root.addView(analog, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1.25f).apply { leftMargin = dpi(28f).toInt(); rightMargin = dpi(28f).toInt(); topMargin = dpi(14f).toInt(); bottomMargin = dpi(10f).toInt() })
        val digital = label("", 30f, Color.WHITE, 300).apply { gravity = Gravity.CENTER }
        root.addView(digital, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        // city rows
        val cities = listOf("Muscat" to "Asia/Muscat", "London" to "Europe/London", "New York" to "America/New_York", "Tokyo" to "Asia/Tokyo")
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(dpi(20f).toInt(), dpi(18f).toInt(), dpi(20f).toInt(), 0) }
        for ((name, zone) in cities) {
            val row = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
            val left = label(name, 17f, Color.WHITE, 400)
            // The zone id is kept in tag so the tick can format each label in its own zone.
            val t = label("", 17f, 0x99FFFFFF.toInt(), 400).apply { tag = zone }
            row.addView(left, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)); row.addView(t)
            row.setPadding(0, dpi(12f).toInt(), 0, dpi(12f).toInt())
            list.addView(row, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
            // A 1 px divider under each city row.
            list.addView(View(this).apply { setBackgroundColor(0x1AFFFFFF) }, LinearLayout.LayoutParams(MATCH_PARENT, 1))
            timeViews.add(t)
        }
        root.addView(list, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))

        // The first run happens immediately through post below; each run reposts itself on root,
        // so later runs follow about 1000 ms apart. Invalidating the analog view makes it redraw.
        val tick = object : Runnable { override fun run() {
            val now = Date()
            // Pattern H gives a 24-hour hour without padding, so nine in the morning shows as
            // 9:05:07.
            val fmt = SimpleDateFormat("H:mm:ss", Locale.ENGLISH)
            digital.text = fmt.format(now)
            analog.invalidate()
            timeViews.forEach {
                val z = it.tag as String
                // Each label gets a formatter set to its own zone, while the digital line above
                // uses the device's default zone.
                val tf = SimpleDateFormat("H:mm", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone(z) }
                it.text = tf.format(now)
            }
            root.postDelayed(this, 1000)
        } }
        root.post(tick)
    }

    // ── Notes ──────────────────────────────────────────────────────────────
    private fun buildNotes() {
        val prefs = getSharedPreferences("aura_notes", MODE_PRIVATE)
        val head = FrameLayout(this)
        head.addView(label("Notes", 30f, Color.WHITE, 700), FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.START or Gravity.CENTER_VERTICAL))
        val plus = GlyphView(this, "plus", 0xFFFFC61A.toInt())
        val plusBox = FrameLayout(this).apply { addView(plus, FrameLayout.LayoutParams(dpi(22f).toInt(), dpi(22f).toInt(), Gravity.CENTER)) }
        head.addView(plusBox, FrameLayout.LayoutParams(dpi(48f).toInt(), dpi(48f).toInt(), Gravity.END))
        head.setPadding(dpi(18f).toInt(), 0, dpi(10f).toInt(), 0)
        root.addView(head, LinearLayout.LayoutParams(MATCH_PARENT, dpi(62f).toInt()))
        val scroll = ScrollView(this)
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        scroll.addView(list)
        root.addView(scroll, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))

        // Rebuilds every card from the stored string. It is passed to editor as the done callback,
        // so the list reflects each save.
        fun refresh() {
            list.removeAllViews()
            val saved = prefs.getString("list", "") ?: ""
            // A blank string means no notes; otherwise the split yields one entry per note.
            val items = if (saved.isBlank()) emptyList() else saved.split("\u0001")
            if (items.isEmpty()) list.addView(label("No Notes", 15f, 0x66FFFFFF, 500).apply { gravity = Gravity.CENTER }, LinearLayout.LayoutParams(MATCH_PARENT, dpi(140f).toInt()))
            for (note in items) {
                val parts = note.split("\u0002")
                val card = frosted(18f, 0x1FFFFFFF, false).apply {
                    val inner = LinearLayout(this@MiniAppActivity).apply {
                        orientation = LinearLayout.VERTICAL; setPadding(dpi(16f).toInt(), dpi(14f).toInt(), dpi(16f).toInt(), dpi(14f).toInt())
                        addView(label(parts.getOrNull(0) ?: "Note", 16f, Color.WHITE, 600))
                        if (parts.size > 1) addView(label(parts[1].take(80), 13f, 0x99FFFFFF.toInt(), 400))
                    }
                    addView(inner)
                    // Opens the editor with this note's text, and the editor uses that exact pair
                    // to find and replace the stored entry.
                    setOnClickListener { editor(parts.getOrNull(0) ?: "", parts.getOrNull(1) ?: "") { _, _ -> refresh() } }
                }
                list.addView(card, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { setMargins(dpi(14f).toInt(), dpi(5f).toInt(), dpi(14f).toInt(), dpi(5f).toInt()) })
            }
        }
        refresh()
        plusBox.setOnClickListener {
            editor("", "") { _, _ -> refresh() }
        }
    }

    private fun editor(title0: String, body0: String, onDone: (String, String) -> Unit) {
        val prefs = getSharedPreferences("aura_notes", MODE_PRIVATE)
        val v = FrameLayout(this)
        v.addView(View(this).apply { setBackgroundColor(0xFF0B0B0E.toInt()) }, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        val col = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(dpi(18f).toInt(), dpi(52f).toInt(), dpi(18f).toInt(), dpi(18f).toInt()) }
        val title = EditText(this).apply { setText(title0); hint = "Title"; setTextColor(Color.WHITE); setHintTextColor(0x66FFFFFF); typeface = Fonts.semibold(this@MiniAppActivity); textSize = 24f; setBackgroundColor(Color.TRANSPARENT) }
        val body = EditText(this).apply { setText(body0); hint = "Start writing…"; setTextColor(0xD9FFFFFF.toInt()); setHintTextColor(0x66FFFFFF); typeface = Fonts.regular(this@MiniAppActivity); textSize = 16f; setBackgroundColor(Color.TRANSPARENT); gravity = Gravity.TOP; inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE; minLines = 12 }
        col.addView(title, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)); col.addView(body, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        v.addView(col, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        val done = label("Done", 16f, 0xFFFFC61A.toInt(), 600).apply { setPadding(dpi(16f).toInt(), dpi(16f).toInt(), dpi(16f).toInt(), dpi(16f).toInt()) }
        done.setOnClickListener {
            val saved = prefs.getString("list", "") ?: ""
            val items = if (saved.isBlank()) ArrayList<String>() else saved.split("\u0001").toMutableList()
            if (title0.isNotBlank()) items.remove("$title0\u0002$body0")
            val t = title.text.toString().trim(); val b = body.text.toString().trim()
            // If both fields are blank, nothing new is stored, so clearing an existing note
            // deletes it. A blank title with a non-blank body is saved as "New Note".
            if (t.isNotBlank() || b.isNotBlank()) items.add(0, "${t.ifBlank { "New Note" }}\u0002$b")
            prefs.edit().putString("list", items.joinToString("\u0001")).apply()
            // The editor removes itself from its parent right after the callback runs.
            onDone(t, b); (v.parent as? ViewGroup)?.removeView(v)
        }
        v.addView(done, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.END))
        root.addView(v, LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
    }

    // ── Weather (live Open-Meteo) ──────────────────────────────────────────
    private fun buildWeather() {
        val main = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL; setPadding(dpi(20f).toInt(), dpi(26f).toInt(), dpi(20f).toInt(), 0) }
        val city = label("Muscat", 34f, Color.WHITE, 400)
        val cond = label("Loading…", 16f, 0xD9FFFFFF.toInt(), 500)
        val temp = label("--°", 96f, Color.WHITE, 200)
        val minmax = label("", 14f, 0xB3FFFFFF.toInt(), 500)
        main.addView(city); main.addView(temp, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)); main.addView(cond); main.addView(minmax, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { topMargin = dpi(6f).toInt() })
        root.addView(main, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1.6f))
        // hourly strip
        val hourly = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
        val hScroll = HorizontalScrollView(this).apply { addView(hourly); setPadding(dpi(14f).toInt(), dpi(10f).toInt(), dpi(14f).toInt(), dpi(10f).toInt()) }
        val card = frosted(24f, 0x26FFFFFF, true).apply { addView(hScroll, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)) }
        root.addView(card, LinearLayout.LayoutParams(MATCH_PARENT, dpi(112f).toInt()).apply { leftMargin = dpi(16f).toInt(); rightMargin = dpi(16f).toInt() })
        val foot = label("Live data · Open-Meteo", 11f, 0x66FFFFFF, 400)
        root.addView(foot, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { topMargin = dpi(14f).toInt(); bottomMargin = dpi(16f).toInt() })

        Thread {
            val json = try {
                // The base address comes from the "weather_api" preference, defaulting to the
                // public Open-Meteo host. The query asks for the current temperature, humidity,
                // wind and weather code, plus one day of hourly temperatures and codes, with times
                // in the location's own zone.
                val u = URL(getSharedPreferences("aura", MODE_PRIVATE).getString("weather_api", "https://api.open-meteo.com") + "/v1/forecast?latitude=23.588&longitude=58.382&current=temperature_2m,relative_humidity_2m,wind_speed_10m,weather_code&hourly=temperature_2m,weather_code&timezone=auto&forecast_days=1")
                // Connect and read timeouts are 8 s each. Any failure, including an HTTP error
                // status that makes inputStream throw, becomes an empty string.
                val con = u.openConnection() as HttpURLConnection; con.connectTimeout = 8000; con.readTimeout = 8000
                try { con.inputStream.bufferedReader().readText() } finally { con.disconnect() }
            } catch (e: Throwable) { "" }
            // This code runs on the worker thread, so views are changed only through
            // runOnUiThread.
            if (json.isBlank()) { runOnUiThread { cond.text = "Offline — check connection"; minmax.text = "" }; return@Thread }
            // Missing keys or malformed JSON throw here and end in the "Could not read weather
            // data" message.
            try {
                val o = JSONObject(json)
                val cur = o.getJSONObject("current")
                val t = cur.getDouble("temperature_2m")
                val rh = cur.getInt("relative_humidity_2m")
                val wind = cur.getDouble("wind_speed_10m")
                val code = cur.getInt("weather_code")
                val hz = o.getJSONObject("hourly"); val ht = hz.getJSONArray("time"); val hv = hz.getJSONArray("temperature_2m"); val hc = hz.getJSONArray("weather_code")
                runOnUiThread {
                    temp.text = "${Math.round(t)}°"; cond.text = weatherText(code)
                    // H and L are computed from the current temperature plus 3 and minus 5, so
                    // 27.4 shows H:30° and L:22°.
                    minmax.text = "H:${Math.round(3 + t)}°  L:${Math.round(t - 5)}°  ·  Humidity $rh%  ·  Wind ${Math.round(wind)} km/h"
                    // hourly cells
                    hourly.removeAllViews()
                    // The device's hour of day, compared against the hour in each API time string.
                    val nowHr = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                    for (i in 0 until minOf(24, ht.length())) {
                        // The hour is the two characters after "T", so "T14:00" gives "14". Hours
                        // earlier than now are skipped, so at 14 the strip starts with 14:00, and
                        // at most 24 entries are read.
                        val tm = ht.getString(i); val hr = tm.substringAfter("T").take(2)
                        val show = (hr.toIntOrNull() ?: continue).let { h -> (h >= nowHr) }
                        if (!show) continue
                        val cell = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER
                            addView(label("$hr:00", 11f, 0xB3FFFFFF.toInt(), 500))
                            addView(weatherIcon(hc.getInt(i)), LinearLayout.LayoutParams(dpi(26f).toInt(), dpi(26f).toInt()).apply { topMargin = dpi(8f).toInt(); bottomMargin = dpi(8f).toInt() })
                            addView(label("${Math.round(hv.getDouble(i))}°", 14f, Color.WHITE, 600))
                        }
                        hourly.addView(cell, LinearLayout.LayoutParams(dpi(58f).toInt(), MATCH_PARENT))
                    }
                }
            } catch (e: Throwable) { runOnUiThread { cond.text = "Could not read weather data" } }
        }.start()
    }
    /**
     * Codes 61 through 99 get the "wifi_off" glyph, and all other codes get "moon".
     */
    private fun weatherIcon(code: Int): View { val g = if (code in 61..99) "wifi_off" else "moon"; return GlyphView(this, g, Color.WHITE).apply { alpha = 0.9f } }
    /**
     * Groups the numeric weather codes into labels; any code not listed, such as 4, gives "Fair".
     */
    private fun weatherText(code: Int) = when (code) { 0 -> "Clear"; 1, 2 -> "Mostly Clear"; 3 -> "Cloudy"; 45, 48 -> "Fog"; 51, 53, 55, 56, 57 -> "Drizzle"; 61, 63, 65, 66, 67 -> "Rain"; 71, 73, 75, 77 -> "Snow"; 80, 81, 82 -> "Showers"; 95, 96, 99 -> "Thunderstorm"; else -> "Fair" }
}
