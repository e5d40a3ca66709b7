/*
 * Exposes Google Play services activity-transition detection to JavaScript as an Expo module.
 * Starting updates registers enter transitions for five activity types, with a broadcast
 * PendingIntent aimed at ActivityTransitionReceiver. OnCreate stores this instance in the
 * receiver's shared boundModule field, and the receiver then calls emitTransition to forward each
 * event to JS. Stopping builds an equal PendingIntent so the earlier registration can be found and
 * removed. The ACTIVITY_RECOGNITION permission must be granted before starting on Android 10 and
 * later.
 */
package com.garderex.activityrecognition

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.DetectedActivity
import expo.modules.interfaces.permissions.PermissionsResponseListener
import expo.modules.interfaces.permissions.PermissionsStatus
import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.Exceptions
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

/**
 * Google Activity Recognition Transition API 모듈.
 *
 * 전환 이벤트는 ActivityTransitionReceiver가 받아 바인딩된 모듈을 통해
 * "onActivityTransition" 이벤트로 JS에 전달합니다.
 */
class ActivityRecognitionModule : Module() {

    companion object {
        /**
         * The request code and the intent together identify the PendingIntent, so start and stop
         * must both build it from the same values for removal to match.
         */
        private const val REQUEST_CODE = 47021
    }

    // 모니터링할 활동 유형
    private val monitoredActivities = listOf(
        DetectedActivity.STILL,
        DetectedActivity.WALKING,
        DetectedActivity.RUNNING,
        DetectedActivity.ON_BICYCLE,
        DetectedActivity.IN_VEHICLE,
    )

    /**
     * Every method that needs a Context goes through here, so it fails with ReactContextLost once
     * the React context is gone.
     */
    private fun getContext(): Context =
        appContext.reactContext ?: throw Exceptions.ReactContextLost()

    private fun hasPermission(): Boolean {
        // ACTIVITY_RECOGNITION is a runtime permission only from Android 10 (Q), so earlier
        // versions count as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return true
        return ContextCompat.checkSelfPermission(
            getContext(),
            Manifest.permission.ACTIVITY_RECOGNITION,
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun pendingIntent(): PendingIntent {
        val ctx = getContext()
        val intent = Intent(ctx, ActivityTransitionReceiver::class.java).apply {
            action = ActivityTransitionReceiver.ACTION_TRANSITION
        }
        // On Android 12 (S) and later, a PendingIntent must state whether it is mutable. Mutable
        // lets Play services attach the transition result to the broadcast, and
        // FLAG_UPDATE_CURRENT reuses any existing matching intent.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
        return PendingIntent.getBroadcast(ctx, REQUEST_CODE, intent, flags)
    }

    private fun permissionStatusString(): String {
        return if (hasPermission()) "granted" else "denied"
    }

    override fun definition() = ModuleDefinition {
        Name("GardeRexActivityRecognition")

        Events("onActivityTransition")

        OnCreate {
            ActivityTransitionReceiver.boundModule = this@ActivityRecognitionModule
        }

        OnDestroy {
            // The field is cleared only if it still points to this instance, so a newer module
            // that bound itself first stays bound.
            if (ActivityTransitionReceiver.boundModule == this@ActivityRecognitionModule) {
                ActivityTransitionReceiver.boundModule = null
            }
        }

        /** 현재 권한 상태 조회 */
        Function("getPermissionStatus") {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return@Function "granted"
            permissionStatusString()
        }

        /** 권한 요청 */
        AsyncFunction("requestPermission") { promise: Promise ->
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                promise.resolve("granted")
                return@AsyncFunction
            }
            // The call throws if the Expo permissions module is not available, instead of
            // resolving.
            val permissions = appContext.permissions
                ?: throw Exceptions.PermissionsModuleNotFound()

            permissions.askForPermissions(
                PermissionsResponseListener { result ->
                    val granted = result[Manifest.permission.ACTIVITY_RECOGNITION]?.status == PermissionsStatus.GRANTED
                    promise.resolve(if (granted) "granted" else "denied")
                },
                Manifest.permission.ACTIVITY_RECOGNITION,
            )
        }

        /** 활동 전환 감지 시작 */
        AsyncFunction("startTransitionUpdates") { promise: Promise ->
            if (!hasPermission()) {
                // This check runs before any call to Play services, so a missing permission is
                // reported with its own error code.
                promise.reject("E_PERMISSION_DENIED", "ACTIVITY_RECOGNITION permission not granted", null)
                return@AsyncFunction
            }

            // Only ENTER transitions are requested, so each event marks the start of one of the
            // five listed activities, and never the end of one.
            val transitions = monitoredActivities.map { activityType ->
                ActivityTransition.Builder()
                    .setActivityType(activityType)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                    .build()
            }

            val request = ActivityTransitionRequest(transitions)
            // Success resolves with null. Failure rejects with the exception message, or with a
            // fixed text when the message is null.
            ActivityRecognition.getClient(getContext())
                .requestActivityTransitionUpdates(request, pendingIntent())
                .addOnSuccessListener { promise.resolve(null) }
                .addOnFailureListener { e ->
                    promise.reject("E_START_FAILED", e.message ?: "requestActivityTransitionUpdates failed", e)
                }
        }

        /** 활동 전환 감지 중지 */
        AsyncFunction("stopTransitionUpdates") { promise: Promise ->
            ActivityRecognition.getClient(getContext())
                .removeActivityTransitionUpdates(pendingIntent())
                .addOnSuccessListener { promise.resolve(null) }
                .addOnFailureListener { e ->
                    promise.reject("E_STOP_FAILED", e.message ?: "removeActivityTransitionUpdates failed", e)
                }
        }

    }

    // 외부(Receiver)에서 emit을 트리거
    internal fun emitTransition(activity: String, rawType: String, atMs: Double) {
        // The event fields are passed through exactly as the receiver supplies them, and atMs is a
        // Double of milliseconds.
        sendEvent("onActivityTransition", mapOf(
            "activity" to activity,
            "rawType" to rawType,
            "atMs" to atMs,
        ))
    }

}
