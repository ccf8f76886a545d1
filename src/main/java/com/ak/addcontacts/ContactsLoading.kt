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
