/*
 * Reads the contact count through ContactHelper and writes it into the shared Compose state,
 * suspending its caller until done.
 */
package com.ak.addcontacts

import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState

/**
 * 組件載入後更新通訊錄人數。
 */
class ContactsAppInitialCountEffect(
    private val activity: ComponentActivity,
    private val contactsCount: MutableState<Int>
) {
    suspend operator fun invoke() {
        contactsCount.value = ContactHelper.getContactsCount(activity)
    }
}
