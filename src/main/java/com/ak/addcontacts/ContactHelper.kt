/*
 * Reads and writes the device's contacts through the content resolver, and each call switches to
 * the IO dispatcher so a caller on the main thread is not blocked. Counting queries aggregated
 * contacts. Reading queries phone rows, so a contact with no number is missing and one with two
 * numbers appears twice. Adding writes ten generated contacts in one batch, and deleting removes
 * every raw contact. The calls share no state, but each needs the matching contacts permission to
 * be granted first.
 */
package com.ak.addcontacts

import android.content.ContentProviderOperation
import android.content.Context
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 通讯录读写，都在 IO 线程上进行
object ContactHelper {
    /**
     * A null cursor counts as zero contacts, and use closes a cursor that is not null.
     */
    suspend fun getContactsCount(context: Context): Int = withContext(Dispatchers.IO) {
        context.contentResolver.query(
            ContactsContract.Contacts.CONTENT_URI, arrayOf(ContactsContract.Contacts._ID), null, null, null
        )?.use { it.count } ?: 0
    }

    // 一批 10 个联系人，一次 applyBatch 写入
    suspend fun addRandomContacts(context: Context) = withContext(Dispatchers.IO) {
        val operations = ArrayList<ContentProviderOperation>()
        ContactGenerator.generateContacts(10).forEach { contact ->
            val rawContactIndex = operations.size
            // A null account type and a null account name create a raw contact that belongs to no
            // account.
            operations += ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build()
            operations += ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, rawContactIndex)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, contact.name)
                .build()
            operations += ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, rawContactIndex)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, contact.phone)
                .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
                .build()
        }
        // All thirty operations go through one applyBatch call, and a failure there is thrown out
        // of this suspend function.
        context.contentResolver.applyBatch(ContactsContract.AUTHORITY, operations)
    }

    suspend fun readAllContacts(context: Context): List<ContactGenerator.Contact> = withContext(Dispatchers.IO) {
        // Columns 0 and 1 below are the display name and the number, in the order of this
        // projection.
        context.contentResolver.query(
            Phone.CONTENT_URI, arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER), null, null, null
        )?.use { cursor ->
            List(cursor.count) {
                // The lambda is called with each index from 0 to count minus 1, so the list keeps
                // the cursor's order.
                cursor.moveToPosition(it)
                ContactGenerator.Contact(cursor.getString(0), cursor.getString(1))
            }
        } ?: emptyList()
    }

    suspend fun deleteAllContacts(context: Context) = withContext(Dispatchers.IO) {
        // No selection is given, so every raw contact is targeted, and the resulting Int is the
        // provider's count of deleted rows.
        context.contentResolver.delete(RawContacts.CONTENT_URI, null, null)
    }
}
