/*
 * Reacts to reboot and app-update broadcasts by reading the stored tracking mode, trying a native
 * tracking restart and posting a tap-to-open reminder. Control runs from onReceive to
 * readPersistedTrackingMode, then TrackingRestartHelper, then postResumeNotification. The mode
 * string read from the app's SQLite key-value table decides whether anything happens and which
 * notification text is shown.
 */
package com.dalvolor.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.garderex.trackingwatchdog.TrackingRestartHelper

/**
 * Native BroadcastReceiver for device reboot.
 *
 * Responsibilities:
 *   1. Receive BOOT_COMPLETED, QUICKBOOT_POWERON, and MY_PACKAGE_REPLACED.
 *   2. Read persisted tracking mode from the app's SQLite database.
 *   3. If tracking mode != OFF, attempt [TrackingRestartHelper.attemptNativeRestart]
 *      and record its outcome. A failure is only logged.
 *   4. Post a high-importance notification on a dedicated resume channel
 *      prompting the user to open the app.
 */
class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // QUICKBOOT_POWERON is matched as a raw string because Intent has no constant for it; any
        // other action returns at once.
        if (action != Intent.ACTION_BOOT_COMPLETED &&
            action != "android.intent.action.QUICKBOOT_POWERON" &&
            action != Intent.ACTION_MY_PACKAGE_REPLACED
        ) {
            return
        }

        val trackingMode = readPersistedTrackingMode(context)
        Log.i(
            TAG,
            "onReceive action=$action persisted-tracking-mode=$trackingMode"
        )

        // A missing database file, a missing row or a read failure all give null and stop here.
        // Only the exact lowercase "off" counts as off, so a value such as "OFF" goes on to the
        // restart.
        if (trackingMode == null || trackingMode == "off") {
            return
        }

        // Try to restart tracking natively; a failure is only logged and the
        // resume notification is posted regardless.
        try {
            val outcome = TrackingRestartHelper.attemptNativeRestart(context)
            // The outcome is recorded with the "boot" tag; if either helper call throws, only the
            // success log is skipped.
            TrackingRestartHelper.writeOutcome(context, "boot", outcome)
            Log.i(
                TAG,
                "Native restart attempt on boot: success=${outcome.success} reason=${outcome.reason}"
            )
        } catch (e: Exception) {
            Log.w(TAG, "Native restart attempt on boot failed: ${e.message}")
        }

        postResumeNotification(context, trackingMode)
    }

    private fun postResumeNotification(context: Context, trackingMode: String) {
        // Returns quietly if the notification service cannot be obtained.
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            ?: return

        // Channels exist only from API 26; creating the same ID on each boot updates the existing
        // channel rather than adding another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Reanudar rastreo de ruta",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Aviso para reanudar el rastreo de tu ruta después de reiniciar el dispositivo."
            }
            nm.createNotificationChannel(channel)
        }

        // Without a launch intent there is no tap target, so no notification is posted.
        val openIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: return

        // NEW_TASK is needed because a receiver context has no task; CLEAR_TOP brings an existing
        // activity forward instead of stacking another.
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent across boots;
        // FLAG_IMMUTABLE satisfies the mutability flag required from API 31.
        val pi = PendingIntent.getActivity(
            context,
            0,
            openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Only "all_day" gets the whole-day wording; every other mode that is not off gets the
        // generic text.
        val body = if (trackingMode == "all_day") {
            "Toca para reanudar tu rastreo de ruta de todo el día."
        } else {
            "Toca para reanudar tu rastreo de ruta."
        }

        // PRIORITY_HIGH sets the alert level on pre-O devices, where channel importance does not
        // apply.
        val notif = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(context.applicationInfo.icon)
            .setContentTitle("Ruta pausada")
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setAutoCancel(true)
            .setContentIntent(pi)
            .build()

        // A fixed ID of 7301 means a later post replaces any earlier unread reminder rather than
        // stacking.
        nm.notify(NOTIFICATION_ID, notif)
        Log.i(TAG, "Posted route-tracking resume notification (mode=$trackingMode)")
    }

    companion object {
        /** Also read by the tracking watchdog. */
        internal fun readPersistedTrackingMode(context: Context): String? {
            // Checking existence first returns null quietly; otherwise the read-only open would
            // throw and log a warning.
            val dbFile = context.getDatabasePath(SQLITE_DB_NAME)
            if (!dbFile.exists()) return null
            return try {
                val db = SQLiteDatabase.openDatabase(
                    dbFile.absolutePath,
                    null,
                    SQLiteDatabase.OPEN_READONLY
                )
                try {
                    // The return null inside use exits readPersistedTrackingMode directly, yet use
                    // still closes the cursor and the finally block closes the database.
                    db.rawQuery(
                        "SELECT value FROM storage WHERE key = ?",
                        arrayOf(TRACKING_MODE_KEY)
                    ).use { cursor ->
                        if (!cursor.moveToFirst()) return null
                        // Strips surrounding double quotes, so a stored "all_day" in quotes
                        // becomes all_day; a SQL NULL stays null.
                        cursor.getString(0)?.trim('"')
                    }
                } finally {
                    db.close()
                }
            } catch (e: Exception) {
                // Any open or query failure becomes null, which onReceive treats the same as
                // tracking being off.
                Log.w(TAG, "Failed to read tracking mode from SQLite: ${e.message}")
                null
            }
        }

        private const val TAG = "GardeRexBootReceiver"
        internal const val SQLITE_DB_NAME = "ExpoSQLiteStorage"
        private const val TRACKING_MODE_KEY = "__tracking_mode"
        /**
         * Changing this ID would create a new channel on the next boot and leave the old one, with
         * its user settings, behind.
         */
        private const val CHANNEL_ID = "pan-plus.route-tracking.resume"
        private const val NOTIFICATION_ID = 7301
    }
}
