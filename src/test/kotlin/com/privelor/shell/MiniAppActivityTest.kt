/*
 * Robolectric tests for MiniAppActivity, opened with a "kind" extra of calc, clock or notes. They
 * press labelled keys, read visible text and check the calculator's results and errors, the
 * clock's per-zone times and analog face, and adding, editing, deleting and persisting notes.
 */
package com.privelor.shell

import android.content.Intent
import android.widget.EditText
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MiniAppActivityTest {
    /**
     * Every call builds a new activity, so state seen after a second open must have been saved.
     */
    private fun open(kind: String) = Robolectric.buildActivity(MiniAppActivity::class.java, Intent().putExtra("kind", kind)).setup().get()

    /**
     * Taps each label in turn and returns the first visible text, which the tests read as the
     * calculator display.
     */
    private fun MiniAppActivity.keys(vararg k: String): String { k.forEach { tap(text(it)) }; return texts()[0] }

    @Test fun calculatorMultiplies() {
        assertEquals("42", open("calc").keys("7", "×", "6", "="))
        // A second operator replaces the first: 5, +, ×, 3 evaluates as 5 × 3 = 15.
        assertEquals("15", open("calc").keys("5", "+", "×", "3", "="))
    }

    @Test fun calculatorDivisionByZeroAndRounding() {
        val a = open("calc")
        assertEquals("Error", a.keys("8", "÷", "0", "="))
        assertEquals("0", a.keys("AC"))
        // Once 8 ÷ 0 has errored, further operations still end in Error.
        assertEquals("Error", a.keys("8", "÷", "0", "+", "1", "="))
        a.keys("AC")
        // A leading "." starts a fraction, and .1 + .2 must show 0.3 without a floating-point
        // tail.
        assertEquals("0.3", a.keys(".", "1", "+", ".", "2", "="))
    }

    @Test fun clockShowsEachZonesTime() {
        val a = open("clock")
        // Reading the screen between two instants lets either second count, in case the clock
        // ticks during the read.
        val before = Date(); val shown = a.texts(); val after = Date()
        fun fmt(p: String, zone: TimeZone) = setOf(before, after).map { SimpleDateFormat(p, Locale.ENGLISH).apply { timeZone = zone }.format(it) }
        assertTrue(shown.toString(), shown.any { it in fmt("H:mm:ss", TimeZone.getDefault()) })
        for ((city, zone) in listOf("Muscat" to "Asia/Muscat", "London" to "Europe/London", "New York" to "America/New_York", "Tokyo" to "Asia/Tokyo"))
            // Each city label is followed by its zone's time in H:mm.
            assertTrue(city, shown[shown.indexOf(city) + 1] in fmt("H:mm", TimeZone.getTimeZone(zone)))
        val analog = a.content.all().filterIsInstance<AnalogClockView>().single()
        assertTrue(analog.isShown && analog.width > 0 && analog.height > 0)
    }

    private fun MiniAppActivity.write(title: String, body: String) {
        // The first EditText is the title and the second is the body.
        val (t, b) = content.all().filterIsInstance<EditText>()
        t.setText(title); b.setText(body); tap(text("Done"))
    }

    @Test fun notesAddEditDeleteAndPersist() {
        val a = open("notes")
        tap(a.content.all().filterIsInstance<GlyphView>().first { it.name == "plus" })
        a.write("Shopping", "milk")
        assertTrue(a.texts().containsAll(listOf("Shopping", "milk")))
        // Tapping a note opens it, and saving it replaces the note instead of adding a copy.
        tap(a.text("Shopping")); a.write("Shopping", "eggs")
        assertEquals(1, a.texts().count { it == "Shopping" })
        assertTrue("eggs" in a.texts() && "milk" !in a.texts())
        // A freshly opened activity still shows the edit, so notes are persisted.
        assertTrue(open("notes").texts().containsAll(listOf("Shopping", "eggs")))
        tap(a.content.all().filterIsInstance<GlyphView>().first { it.name == "plus" }); a.write("Shopping", "bread")
        tap(a.text("eggs")); a.write("Shopping", "tea")
        assertTrue(a.texts().containsAll(listOf("bread", "tea")))
        // Saving a blank title and an empty body deletes the note. Deleting both notes leaves "No
        // Notes", which stays after reopening.
        tap(a.text("bread")); a.write(" ", ""); tap(a.text("Shopping")); a.write(" ", "")
        assertTrue("No Notes" in a.texts())
        assertTrue("No Notes" in open("notes").texts())
    }
}
