/*
 * Hosts the Compose UI and passes it one permission manager bound to this activity and its
 * lifecycle coroutine scope.
 */
package com.ak.addcontacts

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import com.ak.addcontacts.ui.theme.AddContactsTheme

class MainActivity : ComponentActivity() {
    private lateinit var permissionManager: ContactsPermissionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Created in onCreate before setContent, so its result launcher is registered before the
        // activity starts.
        permissionManager = ContactsPermissionManager(this, lifecycleScope)
        
        enableEdgeToEdge()
        setContent {
            AddContactsTheme {
                ContactsApp(permissionManager, this, lifecycleScope)
            }
        }
    }
}
