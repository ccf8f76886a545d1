/*
 * Deletes every contact through ContactHelper, then refreshes the shared Compose state for the
 * count, the list and the loading flag, in that order.
 */
package com.ak.addcontacts

import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState

/**
 * 刪除所有聯絡人後更新人數、列表與狀態。
 */
class ContactsAppDeleteAllEffect(
    private val activity: ComponentActivity,
    private val contactsCount: MutableState<Int>,
    private val contactsList: MutableState<List<ContactGenerator.Contact>>,
    private val isLoading: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        ContactHelper.deleteAllContacts(activity)
        // The count is re-read rather than set to zero, so it shows what getContactsCount reports
        // after deletion.
        contactsCount.value = ContactHelper.getContactsCount(activity)
        contactsList.value = emptyList()
        isLoading.value = false
    }
}
