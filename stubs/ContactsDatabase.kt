// Stand-in for the phone's contacts database (the provider behind ContactsContract.AUTHORITY), kept
// in memory for the tests and the start under Robolectric: raw contacts with their name and phone
// rows, for the URIs and columns that ContactHelper uses. Each raw contact counts as one contact.
// Like the real one it refuses a query without READ_CONTACTS and a write without WRITE_CONTACTS.
package stubs

import android.Manifest
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Contacts
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts

class ContactsDatabase : ContentProvider() {
    private val rawContactIds = mutableListOf<Long>()
    private val dataRows = mutableListOf<ContentValues>()
    private var nextId = 1L

    override fun onCreate() = true

    private fun enforce(permission: String) {
        if (context!!.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            throw SecurityException("Permission Denial: requires $permission")
        }
    }

    private fun rowsOf(rawContactId: Long, mimeType: String) =
        dataRows.filter { it.getAsLong(Data.RAW_CONTACT_ID) == rawContactId && it.getAsString(Data.MIMETYPE) == mimeType }

    /**
     * Selection, selection arguments and sort order are ignored here, and only the contacts and
     * phone URIs are served. The real contacts provider filters and sorts by them and serves many
     * more URIs.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) =
        synchronized(this) {
            enforce(Manifest.permission.READ_CONTACTS)
            val columns = projection ?: arrayOf(Contacts._ID)
            MatrixCursor(columns).apply {
                when (uri) {
                    Contacts.CONTENT_URI -> rawContactIds.forEach { id -> addRow(columns.map { if (it == Contacts._ID) id else null }) }
                    Phone.CONTENT_URI -> rawContactIds.forEach { id ->
                        val name = rowsOf(id, StructuredName.CONTENT_ITEM_TYPE).firstOrNull()?.getAsString(StructuredName.DISPLAY_NAME)
                        rowsOf(id, Phone.CONTENT_ITEM_TYPE).forEach { phone ->
                            addRow(columns.map { if (it == Phone.DISPLAY_NAME) name else phone.get(it) })
                        }
                    }
                    else -> throw IllegalArgumentException("Unknown URI $uri")
                }
            }
        }

    override fun insert(uri: Uri, values: ContentValues?): Uri = synchronized(this) {
        enforce(Manifest.permission.WRITE_CONTACTS)
        val id = nextId++
        when (uri) {
            RawContacts.CONTENT_URI -> rawContactIds += id
            Data.CONTENT_URI -> dataRows += ContentValues(values)
            else -> throw IllegalArgumentException("Unknown URI $uri")
        }
        ContentUris.withAppendedId(uri, id)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = synchronized(this) {
        enforce(Manifest.permission.WRITE_CONTACTS)
        require(uri == RawContacts.CONTENT_URI && selection == null) { "Unsupported delete $uri $selection" }
        rawContactIds.size.also {
            rawContactIds.clear()
            dataRows.clear()
        }
    }

    /**
     * Updates always throw in this stub, while the real contacts provider supports them.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) =
        throw UnsupportedOperationException()

    /**
     * This stub gives no MIME type for any URI, unlike the real provider.
     */
    override fun getType(uri: Uri): String? = null
}
