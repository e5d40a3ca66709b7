package com.garderex.apprestart

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Activity that finds the app's launch intent and starts it with clean-task
 * flags, then kills the current process.
 */
class PhoenixActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the package has no launch intent, nothing is started, but the process still exits.
        packageManager.getLaunchIntentForPackage(packageName)?.let { intent ->
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        }
        finish()
        Runtime.getRuntime().exit(0)
    }

    companion object {
        fun trigger(context: Context) {
            val intent = Intent(context, PhoenixActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            // Exits right after queuing the activity start, without waiting for it to appear.
            Runtime.getRuntime().exit(0)
        }
    }
}
