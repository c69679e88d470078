// Stand-in for the forecast server that the weather screen asks (Open-Meteo's GET /v1/forecast),
// which these machines can't reach. It serves the same JSON shape on 127.0.0.1 at a free port, with
// values from a simple model of the query: the temperature from the latitude and the hour of day,
// the humidity from the hour, the wind from the latitude, and the weather code from the temperature
// and the humidity. Times are the location's local time, its offset taken from the longitude.
package com.privelor.shell.stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject

class ForecastServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** The address to put before /v1/forecast. */
    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/v1/forecast") { ex ->
            val (code, body) = try { 200 to forecast(query(ex.requestURI.rawQuery.orEmpty())).toString() }
                catch (e: IllegalArgumentException) { 400 to JSONObject().put("error", true).put("reason", e.message).toString() }
            val bytes = body.toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(code, bytes.size.toLong()); ex.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun query(raw: String) = raw.split("&").filter { "=" in it }
        .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun forecast(q: Map<String, String>): JSONObject {
        val lat = q["latitude"]?.toDoubleOrNull() ?: throw IllegalArgumentException("latitude is missing")
        val lon = q["longitude"]?.toDoubleOrNull() ?: throw IllegalArgumentException("longitude is missing")
        val days = q["forecast_days"]?.toIntOrNull() ?: 7
        // The timezone parameter is ignored here: the offset always comes from the longitude.
        // Open-Meteo, given timezone=auto, uses the location's own time zone.
        val now = LocalDateTime.now(ZoneOffset.ofHours((lon / 15).roundToInt())).withSecond(0).withNano(0)
        val fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm")
        val out = JSONObject().put("latitude", lat).put("longitude", lon)
        fields(q["current"]).let { list ->
            if (list.isNotEmpty()) out.put("current", JSONObject().put("time", now.format(fmt)).also { c ->
                list.forEach { c.put(it, value(it, lat, now.hour + now.minute / 60.0)) }
            })
        }
        fields(q["hourly"]).let { list ->
            if (list.isNotEmpty()) {
                val hours = (0 until days * 24).map { now.toLocalDate().atStartOfDay().plusHours(it.toLong()) }
                out.put("hourly", JSONObject().put("time", JSONArray(hours.map { it.format(fmt) })).also { h ->
                    list.forEach { f -> h.put(f, JSONArray(hours.map { value(f, lat, it.hour.toDouble()) })) }
                })
            }
        }
        return out
    }

    private fun fields(s: String?) = s?.split(",")?.filter { it.isNotBlank() } ?: emptyList()

    // Warmest at 15:00 and most humid at 03:00; colder and windier away from the equator.
    private fun value(field: String, lat: Double, hour: Double): Number {
        val day = cos((hour - 15) / 24 * 2 * Math.PI)
        val temp = Math.round((30 - 0.45 * abs(lat) + 6 * day) * 10) / 10.0
        val humidity = (60 - 25 * day).roundToInt()
        return when (field) {
            "temperature_2m" -> temp
            "relative_humidity_2m" -> humidity
            "wind_speed_10m" -> Math.round((6 + abs(lat) / 5 + 3 * day) * 10) / 10.0
            "weather_code" -> when { humidity >= 80 -> if (temp <= 0) 71 else 61; humidity >= 70 -> 3; humidity >= 55 -> 2; else -> 0 }
            else -> throw IllegalArgumentException("unknown variable $field")
        }
    }
}
