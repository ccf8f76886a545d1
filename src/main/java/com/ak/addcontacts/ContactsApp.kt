/*
 * Builds the main screen from three pieces of remembered state: the contact count, a loading flag
 * and the loaded list. Helpers launched on the activity's lifecycle scope write to this state,
 * which recomposes the screen. On first composition the screen requests the contacts permissions
 * and reads the count once they are granted. Each button sets the loading flag before handing its
 * work to the permission manager, and it also passes a lambda that clears the flag again.
 */
package com.ak.addcontacts

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.launch

@Composable
fun ContactsApp(
    permissionManager: ContactsPermissionManager,
    activity: ComponentActivity,
    lifecycleScope: LifecycleCoroutineScope
) {
    // These values are kept with remember, so they survive recomposition but are lost if the
    // activity is recreated.
    val contactsCount = remember { mutableStateOf(0) }
    val isLoading = remember { mutableStateOf(false) }
    val contactsList = remember { mutableStateOf(emptyList<ContactGenerator.Contact>()) }

    // 启动时请求权限，获得后读取联系人数量
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so it runs once when the screen enters composition. Its
        // callback launches on lifecycleScope rather than on the effect's own scope.
        permissionManager.requestContactsPermissions {
            lifecycleScope.launch { ContactsAppInitialCountEffect(activity, contactsCount)() }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ContactsAppColumnContent(contactsCount, permissionManager, lifecycleScope, activity, isLoading, contactsList)

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {
            Button(
                onClick = {
                    isLoading.value = true
                    permissionManager.executeWithPermissions({ isLoading.value = false }) {
                        lifecycleScope.launch {
                            ContactsAppRandomContactsEffect(activity, contactsCount, isLoading)()
                        }
                    }
                },
                enabled = !isLoading.value
            ) {
                Text("添加随机联系人")
            }

            Button(
                onClick = {
                    isLoading.value = true
                    permissionManager.executeWithPermissions({ isLoading.value = false }) {
                        lifecycleScope.launch { loadContacts(activity, contactsList, isLoading) }
                    }
                },
                enabled = !isLoading.value
            ) {
                Text("显示联系人")
            }
        }

        // The list is read once into a local, so the key lambda, the content-type lambda and the
        // rows all use the same snapshot.
        val contacts = contactsList.value
        LazyColumn(modifier = Modifier.fillMaxWidth()) {
            // Keyed by the row's own object, which readAllContacts creates once per row.
            items(
                contacts.size,
                key = ContactItemKeyLambda({ contact -> contacts.indexOfFirst { it === contact } }, contacts),
                contentType = ContactItemContentTypeLambda(LazyItemsNullContentType, contacts)
            ) {
                ContactItemContent(contacts, it)
            }
        }
    }
}
