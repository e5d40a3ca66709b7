/*
 * Restarts the JavaScript-run route tracking from native code by starting the application's React
 * host, and records each attempt as JSON under one key of the app's SQLite key-value table.
 * checkAndRepairIfStale chains the steps: it reads the persisted mode, returns unless tracking is
 * wanted and the host has no context, then passes attemptNativeRestart's Outcome to writeOutcome.
 */
package com.garderex.trackingwatchdog

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.dalvolor.app.BootReceiver
import com.facebook.react.ReactApplication
import org.json.JSONObject

/**
 * Restarts route tracking without any screen. The tracking runs in the app's JavaScript, so a
 * restart starts the app's React host.
 */
object TrackingRestartHelper {
    private const val OUTCOME_KEY = "__tracking_restart_outcome"

    data class Outcome(val success: Boolean, val reason: String)

    fun attemptNativeRestart(context: Context): Outcome {
        /**
         * A failure to find or start the host comes back as an Outcome with success false instead
         * of an exception.
         */
        val app = context.applicationContext as? ReactApplication
            ?: return Outcome(false, "application is not a ReactApplication")
        return try {
            app.reactHost.start()
            Outcome(true, "react host started")
        } catch (e: Exception) {
            Outcome(false, e.message ?: e.javaClass.simpleName)
        }
    }

    /** Keeps the last outcome in the store that [BootReceiver] reads. */
    fun writeOutcome(context: Context, source: String, outcome: Outcome) {
        val value = JSONObject()
            .put("source", source)
            .put("success", outcome.success)
            .put("reason", outcome.reason)
            .put("atMs", System.currentTimeMillis())
        val path = context.getDatabasePath(BootReceiver.SQLITE_DB_NAME).absolutePath
        // OPEN_READWRITE creates neither the file nor the table, so the store must already exist;
        // INSERT OR REPLACE keeps one row, holding the newest outcome.
        SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE).use { db ->
            db.execSQL(
                "INSERT OR REPLACE INTO storage (key, value) VALUES (?, ?)",
                arrayOf(OUTCOME_KEY, value.toString())
            )
        }
    }

    /**
     * Restarts tracking when it should run but the React host has no current context, and records
     * the outcome under [source].
     */
    fun checkAndRepairIfStale(context: Context, source: String) {
        val mode = BootReceiver.readPersistedTrackingMode(context)
        if (mode == null || mode == "off") return
        val app = context.applicationContext as? ReactApplication
        if (app?.reactHost?.currentReactContext != null) return
        writeOutcome(context, source, attemptNativeRestart(context))
    }
}
