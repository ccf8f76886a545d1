/*
 * Adds random contacts through ContactHelper, then refreshes the shared count and clears the
 * loading flag.
 */
package com.ak.addcontacts

import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState

/**
 * 新增隨機聯絡人後更新人數與狀態。
 */
class ContactsAppRandomContactsEffect(
    private val activity: ComponentActivity,
    private val contactsCount: MutableState<Int>,
    private val isLoading: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        ContactHelper.addRandomContacts(activity)
        // The count is re-read after insertion rather than incremented, so it matches what
        // getContactsCount reports.
        contactsCount.value = ContactHelper.getContactsCount(activity)
        isLoading.value = false
    }
}
