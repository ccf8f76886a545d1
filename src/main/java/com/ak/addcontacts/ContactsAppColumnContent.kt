/*
 * Shows the current contact count with Refresh and Clear buttons, all driven by MutableState
 * objects the caller owns. Both buttons set isLoading to true and then call
 * permissionManager.executeWithPermissions. They pass a lambda that resets isLoading, followed by
 * the action. The action launches a coroutine on lifecycleScope to run the work. Because rendering
 * reads contactsCount and isLoading, writes made by that work (such as refreshContactCount setting
 * the count and then clearing the flag) recompose the panel.
 */
package com.ak.addcontacts

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.launch

@Composable
fun ColumnScope.ContactsAppColumnContent(
    contactsCount: MutableState<Int>,
    permissionManager: ContactsPermissionManager,
    lifecycleScope: LifecycleCoroutineScope,
    context: ComponentActivity,
    isLoading: MutableState<Boolean>,
    contactsList: MutableState<List<ContactGenerator.Contact>>
) {
    Column(
        modifier = Modifier
            .padding(16.dp)
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "当前联系人数量",
            style = MaterialTheme.typography.titleMedium
        )

        // Reading contactsCount.value here makes the number redraw whenever the refresh or clear
        // work writes a new count.
        Text(
            text = contactsCount.value.toString(),
            modifier = Modifier.padding(vertical = 8.dp),
            style = MaterialTheme.typography.displaySmall
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // isLoading is set before the permission request, so both buttons disable at once and
            // a second tap cannot start overlapping work.
            Button(
                onClick = {
                    isLoading.value = true
                    permissionManager.executeWithPermissions({ isLoading.value = false }) {
                        // refreshContactCount is suspend, so it must run in a coroutine. It writes
                        // the new count before clearing isLoading, which re-enables the buttons.
                        lifecycleScope.launch {
                            refreshContactCount(context, contactsCount, isLoading)
                        }
                    }
                },
                enabled = !isLoading.value
            ) {
                Text("刷新")
            }

            // Clear is enabled only while nothing is loading and the count is above zero. For
            // example, after a refresh returns 0, it stays disabled even though isLoading is
            // false.
            Button(
                onClick = {
                    isLoading.value = true
                    permissionManager.executeWithPermissions({ isLoading.value = false }) {
                        lifecycleScope.launch {
                            // The arguments build a ContactsAppDeleteAllEffect, and the trailing
                            // () invokes it inside the coroutine.
                            ContactsAppDeleteAllEffect(
                                context,
                                contactsCount,
                                contactsList,
                                isLoading
                            )()
                        }
                    }
                },
                enabled = !isLoading.value && contactsCount.value > 0,
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.errorContainer,
                    contentColor = MaterialTheme.colorScheme.onErrorContainer
                )
            ) {
                Text("清空")
            }
        }
    }
}
