/*
 * Robolectric tests for the weather screen. They point the "weather_api" preference at a local
 * server, open Weather by tapping the home screen, and wait until "Loading…" disappears. Three
 * servers are tried: ForecastServer's modelled forecast, a port with no listener, and a server
 * replying "hello". The tests check the temperature, condition, hourly strip and error messages.
 */
package com.privelor.shell

import android.content.Context
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.privelor.shell.stubs.ForecastServer
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URL
import java.util.Calendar
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class WeatherTest {
    /**
     * The test fetches this query itself to learn what ForecastServer's model returns for these
     * coordinates.
     */
    private val query = "/v1/forecast?latitude=23.588&longitude=58.382&current=temperature_2m,relative_humidity_2m,wind_speed_10m,weather_code&hourly=temperature_2m,weather_code&timezone=auto&forecast_days=1"

    /** Points the setting at api, opens Weather from the home screen and waits for the fetch to reach the screen. */
    private fun weather(api: String): MiniAppActivity {
        // commit() writes synchronously, so the setting is in place before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("aura", Context.MODE_PRIVATE).edit().putString("weather_api", api).commit()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        tap(home.text("Weather"))
        // Builds the activity from the intent the home screen started, which carries its extras.
        val a = Robolectric.buildActivity(MiniAppActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val end = System.currentTimeMillis() + 10_000
        // The fetch finishes off the main thread. This polls in real time for up to 10 s, and
        // texts() idles the main looper on each pass so posted results reach the views.
        while ("Loading…" in a.texts() && System.currentTimeMillis() < end) Thread.sleep(20)
        ShadowLooper.idleMainLooper()
        return a
    }

    @Test fun showsTheServedForecast() = ForecastServer().use { server ->
        val served = JSONObject(URL(server.url + query).readText())
        val a = weather(server.url)
        val cur = served.getJSONObject("current")
        val shown = a.texts()
        assertTrue(shown.toString(), "${Math.round(cur.getDouble("temperature_2m"))}°" in shown)
        // Covers the codes ForecastServer produces: 0, 2, 3 and 61, with 71 (rain at or below 0°)
        // expected as Snow.
        val cond = when (cur.getInt("weather_code")) { 0 -> "Clear"; 2 -> "Mostly Clear"; 3 -> "Cloudy"; 61 -> "Rain"; else -> "Snow" }
        assertTrue(shown.toString(), cond in shown)
        val times = served.getJSONObject("hourly").getJSONArray("time")
        val now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // Characters 11..13 of "yyyy-MM-dd'T'HH:mm" are the hour, so "…T15:00" gives 15. Only
        // hours from the current one onward are counted.
        val expected = (0 until times.length()).count { times.getString(it).substring(11, 13).toInt() >= now }
        assertEquals(expected, (a.content.all().filterIsInstance<HorizontalScrollView>().single().getChildAt(0) as LinearLayout).childCount)
    }

    @Test fun offlineWhenNothingListens() {
        // Binding port 0 picks a free port, and closing it at once leaves nothing listening there.
        val port = ServerSocket(0).use { it.localPort }
        assertTrue("Offline — check connection" in weather("http://127.0.0.1:$port").texts())
    }

    @Test fun unreadableWhenTheBodyIsNotAForecast() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Replies 200 with a 5-byte body that is not JSON.
        server.createContext("/") { ex -> ex.sendResponseHeaders(200, 5); ex.responseBody.use { it.write("hello".toByteArray()) } }
        server.start()
        try { assertTrue("Could not read weather data" in weather("http://127.0.0.1:${server.address.port}").texts()) } finally { server.stop(0) }
    }
}
