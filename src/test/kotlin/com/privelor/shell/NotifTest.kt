/*
 * Tests for NotifService, whose static items list is shared by every instance, and for
 * NotifCenterActivity, which reads it. They post and remove StatusBarNotifications to check
 * filtering, replacement by id, the 40-item cap and newest-first order. They also check the access
 * gate, which lifts once the listener setting names the service, live updates, clearing and
 * tapping a card.
 */
package com.privelor.shell

import android.app.Notification
import android.content.ComponentName
import android.os.Process
import android.provider.Settings
import android.service.notification.StatusBarNotification
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotifTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private lateinit var service: NotifService

    @Before fun start() {
        // items is static, so it must be emptied before each test or cards would leak between
        // tests.
        NotifService.clear()
        service = Robolectric.buildService(NotifService::class.java).create().get()
    }

    /**
     * Reposting with the same package and id replaces a card. The default post time of 1000 + id
     * makes higher ids newer, and every notification shares group "g", so only the summary flag
     * sets them apart.
     */
    private fun sbn(pkg: String, id: Int, title: String?, text: String?, summary: Boolean = false, time: Long = 1000L + id) =
        StatusBarNotification(pkg, pkg, id, null, Process.myUid(), 0,
            Notification.Builder(ctx, "c").setContentTitle(title).setContentText(text).setSmallIcon(android.R.drawable.star_on)
                .setGroup("g").setGroupSummary(summary).build(), Process.myUserHandle(), null, time)

    private fun titles() = NotifService.items.map { it.title }

    private fun center() = Robolectric.buildActivity(NotifCenterActivity::class.java).setup().get()

    /**
     * Writes the enabled-listeners secure setting with this service's component, which the center
     * treats as granted access.
     */
    private fun grant() = Settings.Secure.putString(ctx.contentResolver, "enabled_notification_listeners",
        ComponentName(ctx, NotifService::class.java).flattenToString())

    @Test fun listenerKeepsCardsItShouldAndSkipsTheRest() {
        service.onNotificationPosted(sbn(ctx.packageName, 1, "mine", "own app"))
        service.onNotificationPosted(sbn("com.example.chat", 2, "Group", "summary", summary = true))
        service.onNotificationPosted(sbn("com.example.chat", 3, null, " "))
        // Posts from this app, group summaries, and cards with no title and blank text are all
        // dropped.
        assertEquals(emptyList<String>(), titles())
        service.onNotificationPosted(sbn("com.example.chat", 4, "Ann", "hi"))
        service.onNotificationPosted(sbn("com.example.chat", 4, "Ann", "hi again"))
        assertEquals(listOf("hi again"), NotifService.items.map { it.text })
        assertEquals("com.example.chat", NotifService.items[0].app)
        // Removal matches the card even though the text differs.
        service.onNotificationRemoved(sbn("com.example.chat", 4, "Ann", ""))
        assertEquals(emptyList<String>(), titles())
    }

    @Test fun listenerKeepsTheNewestForty() {
        for (i in 1..41) service.onNotificationPosted(sbn("com.example.chat", i, "n$i", "t"))
        assertEquals(40, NotifService.items.size)
        // After 41 posts the oldest, n1, is dropped and the list runs newest first.
        assertEquals("n41", titles().first()); assertEquals("n2", titles().last())
    }

    @Test fun withoutAccessTheCardOpensListenerSettingsAndReturningShowsCards() {
        service.onNotificationPosted(sbn("com.example.chat", 1, "Ann", "hi"))
        val c = Robolectric.buildActivity(NotifCenterActivity::class.java).setup(); val a = c.get()
        assertTrue("Notification Access Required" in a.texts())
        tap(a.text("Open Settings"))
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(a).nextStartedActivity.action)
        // Stopping, granting access and resuming mimics returning from settings, and the cards
        // must then replace the access notice.
        c.pause().stop(); grant(); c.restart().start().resume()
        assertTrue("Ann" in a.texts() && "Notification Access Required" !in a.texts())
    }

    @Test fun withAccessCardsNewestFirstAsTheyArriveAndClear() {
        grant()
        service.onNotificationPosted(sbn("com.example.chat", 1, "First", "one"))
        val a = center()
        service.onNotificationPosted(sbn("com.example.mail", 2, "Second", "two"))
        val shown = a.texts()
        // The index check requires that "Second" is present and appears before "First".
        assertTrue(shown.toString(), shown.indexOf("Second") in 0 until shown.indexOf("First"))
        tap(a.text("Clear"))
        assertTrue("No Notifications" in a.texts() && "First" !in a.texts())
    }

    @Test fun tappingACardOpensThePostingApp() {
        grant()
        val app = install("Chat")
        service.onNotificationPosted(sbn("com.example.chat", 1, "Ann", "hi"))
        val a = center()
        tap(a.text("Ann"))
        // Tapping a card launches the posting app's launcher component and finishes the center.
        assertEquals(app, shadowOf(a).nextStartedActivity.component)
        assertTrue(a.isFinishing)
    }
}
