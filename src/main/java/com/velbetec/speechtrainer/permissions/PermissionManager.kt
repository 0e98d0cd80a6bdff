package com.velbetec.speechtrainer.permissions

import android.app.Activity
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.os.Build
import android.preference.PreferenceManager

/**
 * Manages Android runtime permissions: checking status and initiating requests.
 *
 * Contract:
 * - It checks current permissions status.
 * - it allows requesting permissions; If request is for more than one,
 * then it will call requestPermissions only once.
 */
class PermissionManager(private val context: ContextWrapper) {

    /**
     * Holds the onDone of the latest requestPermissions call until a result arrives. A newer
     * request replaces it, so only the last caller is notified.
     */
    private var callback: (() -> Unit)? = null
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    /** Preferences key that records that this permission has been requested. */
    private fun String.historyKey() = "PermissionsRequestsHistory_$this"

    /** Maps raw Android permission int to [PermissionStatus]. */
    private fun Int.toPermissionStatus(): PermissionStatus = when (this) {
        PackageManager.PERMISSION_GRANTED -> PermissionStatus.GRANTED
        PackageManager.PERMISSION_DENIED -> PermissionStatus.DENIED
        else -> PermissionStatus.NOT_REQUESTED
    }

    private fun checkPermissionStatus(permission: String): PermissionStatus {
        // Below Android M, permissions are granted at install, so NONE is reported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return PermissionStatus.NONE
        return context.checkSelfPermission(permission).toPermissionStatus()
    }

    private fun statusesFor(requiredPermissions: RequiredPermissions): Map<String, PermissionStatus> {
        return requiredPermissions.permissions.associateWithTo(HashMap()) { checkPermissionStatus(it) }
    }

    /**
     * Only the key's presence counts; the stored boolean is never read.
     */
    private fun wasRequested(permission: String) = prefs.contains(permission.historyKey())


    fun onRequestResult (activity: Activity, requestCode: Int, grantResults: IntArray){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
            // An empty result, as when the dialog is dismissed, keeps the callback pending.
            // requestCode is not checked, so any result fires it.
            if(grantResults.isEmpty()) return
            callback?.invoke()
            callback = null
    }

    /**
     * Request permissions for a set of [RequiredPermissions].
     *
     * If all requested permissions are already granted, [onDone] is invoked immediately.
     * Otherwise a system dialog is launched for all of them, and [onDone] is invoked
     * from [onRequestResult] once a result arrives.
     */
    fun requestPermissions(
        permissions: Array<RequiredPermissions>,
        activity: Activity,
        onDone: (() -> Unit)?,
    ) {
        // Stored before the SDK and empty checks. On older SDKs onDone is kept but never invoked
        // here, since statusOf reports NONE there; an empty array asks nothing, so onDone runs at once.
        callback = onDone
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        if (permissions.isEmpty()) {
            callback = null
            onDone?.invoke()
            return
        }

        // distinct() makes a permission shared by several RequiredPermissions appear only once in
        // the single system request.
        val allPermissions = permissions
            .flatMap { it.permissions }
            .distinct()
            .toTypedArray()

        // Mark all as requested
        allPermissions.forEach { prefs.edit().putBoolean(it.historyKey(), true).apply() }

        // Check if everything is already satisfied
        val allStatuses = statuses(*permissions)
        // Permissions were just marked as requested, so any denied one reports DENIED, never
        // NOT_REQUESTED. Any non-GRANTED entry launches the dialog.
        val allGranted = allStatuses.values.all { it == PermissionStatus.GRANTED }
        if (allGranted) {
            onDone?.invoke()
            return
        }

        // Already-granted permissions are included too. Every group shares one request code.
        activity.requestPermissions(allPermissions, RequiredPermissions.getRequestCode())
    }

    fun statusOf(requiredPermissions: RequiredPermissions): PermissionStatus {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return PermissionStatus.NONE
        return statuses(requiredPermissions)[requiredPermissions] ?: PermissionStatus.NONE
    }

    fun statuses(vararg permissions: RequiredPermissions): Map<RequiredPermissions, PermissionStatus> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return emptyMap()
        if(permissions.isEmpty()) return emptyMap()

        val result = HashMap<RequiredPermissions, PermissionStatus>()
        for (requiredPermissions in permissions) {
            val statusses = statusesFor(requiredPermissions)
            if (statusses.values.contains(PermissionStatus.DENIED)) {
                // Every denied permission overwrites the entry, so the last one decides:
                // DENIED if it was requested before, NOT_REQUESTED otherwise.
                statusses.filterValues { it == PermissionStatus.DENIED }
                    .forEach { (permission, _) ->
                        result[requiredPermissions] = if (wasRequested(permission)) {
                            PermissionStatus.DENIED
                        } else {
                            PermissionStatus.NOT_REQUESTED
                        }
                    }
            } else {
                // With no denial: GRANTED if any permission is granted, otherwise NONE, e.g. for
                // an empty permission list.
                result[requiredPermissions] = if (statusses.values.contains(PermissionStatus.GRANTED)) PermissionStatus.GRANTED else PermissionStatus.NONE
            }
        }
        return result
    }

}
