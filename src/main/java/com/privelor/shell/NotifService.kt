/*
 * Mirrors other apps' notifications into the shared items list, which the notification center
 * reads through the companion object. The list is kept newest first and capped at 40. On connect
 * it is rebuilt from the notifications that are active at that moment. After that, posts and
 * removals update it by key, and each of these changes fires onChange.
 */
package com.privelor.shell

import android.content.Context
import android.provider.Settings
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification

/** Listens for notifications and keeps the most recent ones for the notification center. */
class NotifService : NotificationListenerService() {
    override fun onListenerConnected() {
        super.onListenerConnected()
        items.clear()
        // Clearing before reloading makes the list match what is currently posted each time the
        // listener binds.
        activeNotifications?.forEach { absorb(it) }
        onChange?.invoke()
    }
    override fun onNotificationPosted(sbn: StatusBarNotification) { absorb(sbn); onChange?.invoke() }
    override fun onNotificationRemoved(sbn: StatusBarNotification) {
        items.removeAll { it.key == sbn.key }; onChange?.invoke()
    }

    private fun absorb(sbn: StatusBarNotification) {
        if (sbn.packageName == packageName) return
        val n = sbn.notification ?: return
        // Group summaries are skipped, so only the child notifications of a group appear.
        if (n.flags and android.app.Notification.FLAG_GROUP_SUMMARY != 0) return
        val ex = n.extras ?: return
        val title = ex.getCharSequence(android.app.Notification.EXTRA_TITLE)?.toString().orEmpty()
        // The big text is used only when EXTRA_TEXT is absent, not when it is blank.
        val body = (ex.getCharSequence(android.app.Notification.EXTRA_TEXT) ?: ex.getCharSequence(android.app.Notification.EXTRA_BIG_TEXT))?.toString().orEmpty()
        if (title.isBlank() && body.isBlank()) return
        val app = try { packageManager.getApplicationLabel(packageManager.getApplicationInfo(sbn.packageName, 0)).toString() } catch (_: Throwable) { sbn.packageName }
        val icon = try { Icons.masked(this, packageManager.getApplicationIcon(sbn.packageName), 96) }
                   catch (_: Throwable) { Icons.builtin(this, Kind.FILES, 96) }
        val item = NotifItem(sbn.key, sbn.packageName, app, title, body, sbn.postTime, icon)
        // Removing any entry with the same key moves an updated notification to the top. A 41st
        // item drops the last, oldest one, leaving 40.
        items.removeAll { it.key == sbn.key }
        items.add(0, item)
        while (items.size > 40) items.removeAt(items.size - 1)
    }

    companion object {
        val items = ArrayList<NotifItem>()
        var onChange: (() -> Unit)? = null
        fun granted(ctx: Context): Boolean {
            // A missing setting counts as not granted; otherwise the package name is searched for
            // in the stored string.
            val flat = Settings.Secure.getString(ctx.contentResolver, "enabled_notification_listeners") ?: return false
            return flat.contains(ctx.packageName)
        }
        fun clear() {
            items.clear(); onChange?.invoke()
        }
    }
}
