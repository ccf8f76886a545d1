package com.ak.addcontacts

import android.content.Context
import androidx.compose.runtime.MutableState

// Reads all contacts into the list state and clears the loading flag.
suspend fun loadContacts(
    context: Context,
    contactsList: MutableState<List<ContactGenerator.Contact>>,
    isLoading: MutableState<Boolean>
) {
    val contacts = ContactHelper.readAllContacts(context)
    contactsList.value = contacts
    // Cleared only after the new list is assigned.
    isLoading.value = false
}

// Reads the count again and clears the loading flag.
suspend fun refreshContactCount(
    context: Context,
    contactsCount: MutableState<Int>,
    isLoading: MutableState<Boolean>
) {
    contactsCount.value = ContactHelper.getContactsCount(context)
    isLoading.value = false
}
