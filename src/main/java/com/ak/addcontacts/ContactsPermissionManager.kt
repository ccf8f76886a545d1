/*
 * Wraps Android's runtime permission flow for the contacts permissions, plus notifications on API
 * 33 and up, behind callback-style methods. Each request method first checks what is already
 * granted and, if nothing is missing, runs its success action at once. Otherwise it stores success
 * and failure actions in two shared fields and launches the single multi-permission launcher.
 * handlePermissionResult then invokes whichever actions were stored most recently, so a newer
 * request replaces the callbacks of an unfinished earlier one.
 */
package com.ak.addcontacts

import android.Manifest
import android.app.AlertDialog
import android.content.ContentValues.TAG
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ContactsPermissionManager(
    private val activity: ComponentActivity,
    private val coroutineScope: CoroutineScope
) {
    /**
     * Registered while the object is built. The Activity Result API requires registration before
     * the activity reaches STARTED, so instances must be created early, for example in onCreate.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> = activity.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions -> handlePermissionResult(permissions) }

    fun requestContactsPermissions(
        onGranted: () -> Unit
    ) {
        Log.d(TAG, "请求联系人权限")
        onPermissionsGranted = onGranted
        // Clears any denial action left by an earlier request, so a denial here only shows the
        // toast.
        onPermissionsDenied = null
        
        if (hasContactsPermissions(activity)) {
            Log.d(TAG, "已有所需权限")
            onGranted()
        } else {
            val permissionsToRequest = REQUIRED_PERMISSIONS.filter {
                ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
            }.toTypedArray()

            if (permissionsToRequest.isNotEmpty()) {
                Log.d(TAG, "请求权限: ${permissionsToRequest.joinToString()}")
                permissionLauncher.launch(permissionsToRequest)
            }
        }
    }

    private fun handlePermissionResult(permissions: Map<String, Boolean>) {
        // An empty result map (an interrupted request) counts as denied.
        val allGranted = permissions.isNotEmpty() && permissions.all { it.value }
        
        // 使用协程处理结果
        coroutineScope.launch {
            // This runs in a coroutine of the supplied scope; if that scope has been cancelled,
            // neither the toast nor the callbacks run.
            if (allGranted) {
                Toast.makeText(
                    activity,
                    "所有必需权限已获得",
                    Toast.LENGTH_SHORT
                ).show()
                onPermissionsGranted?.invoke()
            } else {
                val denied = permissions.filterValues { !it }
                Log.d("Permissions", "被拒绝的权限: ${denied.keys}")
                Toast.makeText(
                    activity,
                    "部分权限被拒绝，可能影响功能使用",
                    Toast.LENGTH_SHORT
                ).show()
                onPermissionsDenied?.invoke()
            }
        }
    }

    // 带检查的权限请求方法
    fun executeWithPermissions(onDenied: () -> Unit = {}, operation: () -> Unit) {
        // Only the missing permissions decide the path here. With none missing, the operation runs
        // synchronously on the caller's thread and onDenied is never used.
        val permissionsToRequest = REQUIRED_PERMISSIONS.filter { permission ->
            ContextCompat.checkSelfPermission(
                activity,
                permission
            ) != PackageManager.PERMISSION_GRANTED
        }.toTypedArray()

        if (permissionsToRequest.isEmpty()) {
            operation()
        } else {
            // 设置授权后的回调
            onPermissionsGranted = operation
            onPermissionsDenied = onDenied
            permissionLauncher.launch(permissionsToRequest)
        }
    }

    companion object {
        // 根据Android版本要求的必要权限
        private val REQUIRED_PERMISSIONS = when {
            // On API 33 and up the notification permission is also required, so
            // hasContactsPermissions and both bulk request methods include it. Below 33 only the
            // two contacts permissions apply.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> arrayOf(
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.POST_NOTIFICATIONS
            )
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> arrayOf(
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS
            )
            else -> arrayOf(
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS
            )
        }

        // 检查所有必要权限是否已授予
        fun hasContactsPermissions(context: Context): Boolean = REQUIRED_PERMISSIONS.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun checkSpecificPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    fun requestSpecificPermission(
        permission: String,
        onGranted: () -> Unit,
        onDenied: () -> Unit
    ) {
        // Stored before the check so that a launched request, including one launched from the
        // explanation dialog, reports back through these callbacks.
        onPermissionsGranted = onGranted
        onPermissionsDenied = onDenied
        when {
            checkSpecificPermission(permission) -> onGranted()
            // The dialog is shown when the system says a rationale should be shown. Its cancel
            // button calls onDenied directly and launches nothing.
            activity.shouldShowRequestPermissionRationale(permission) -> showPermissionExplanationDialog(
                permission, onGranted, onDenied
            )
            else -> permissionLauncher.launch(arrayOf(permission))
        }
    }

    private fun showPermissionExplanationDialog(
        permission: String,
        onGranted: () -> Unit,
        onDenied: () -> Unit
    ) {
        AlertDialog.Builder(activity)
            .setTitle("需要权限")
            .setMessage(getPermissionExplanation(permission))
            .setPositiveButton("授权") { _, _ ->
                permissionLauncher.launch(arrayOf(permission))
            }
            .setNegativeButton("取消") { _, _ ->
                onDenied()
            }
            .show()
    }

    /**
     * Action for the next all-granted result. Every request method overwrites it, and it is not
     * cleared after it runs.
     */
    private var onPermissionsGranted: (() -> Unit)? = null

    // Set beside onPermissionsGranted; run when a launched request is denied.
    private var onPermissionsDenied: (() -> Unit)? = null

    /**
     * Falls back to a generic message for any permission other than the three listed.
     */
    private fun getPermissionExplanation(permission: String) = when(permission) {
        Manifest.permission.POST_NOTIFICATIONS -> "需要通知权限以显示操作状态"
        Manifest.permission.WRITE_CONTACTS -> "需要写入联系人权限以修改通讯录"
        Manifest.permission.READ_CONTACTS -> "需要读取联系人权限以访问通讯录"
        else -> "需要此权限以确保功能正常使用"
    }
}
