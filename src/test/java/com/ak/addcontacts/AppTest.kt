/*
 * Drives the whole app under Robolectric through stubs.Phone, which starts MainActivity against an
 * in-memory contacts database, taps buttons by label and answers permission requests. Each test
 * then checks the screen text against what the database holds. Each test starts its own Phone with
 * all three permissions granted or with none. With none, the start-up request must be answered
 * before further taps work. The database is read directly through the application's resolver,
 * which needs READ_CONTACTS.
 */
package com.ak.addcontacts

import android.Manifest.permission.POST_NOTIFICATIONS
import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.WRITE_CONTACTS
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.RawContacts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * Passing these to start grants them beforehand, while the denial tests pass none, so every
     * action there goes through a request.
     */
    private val all = arrayOf(READ_CONTACTS, WRITE_CONTACTS, POST_NOTIFICATIONS)
    private val resolver get() = RuntimeEnvironment.getApplication().contentResolver

    /**
     * Inserts raw contacts with empty values and no name or phone rows. They raise the count but
     * add no rows to rowsInDatabase, so addBehindTheApp(3) makes the count 3 while the phone query
     * stays empty.
     */
    private fun addBehindTheApp(count: Int) = repeat(count) { resolver.insert(RawContacts.CONTENT_URI, ContentValues()) }

    /**
     * Lists each phone row as a name and a number in cursor order, stopping when moveToNext finds
     * no more rows. The !! fails the test if the query gives no cursor.
     */
    private fun rowsInDatabase() = resolver.query(Phone.CONTENT_URI, arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER), null, null, null)!!
        .use { generateSequence { if (it.moveToNext()) listOf(it.getString(0), it.getString(1)) else null }.toList() }

    @Test
    fun startShowsTheCountOfTheDatabaseWithoutAskingWhenHeld() {
        // The before lambda runs after the provider is registered and the permissions are granted
        // but before the activity starts. The start-up read therefore already sees 3.
        val phone = stubs.Phone().start(*all) { addBehindTheApp(3) }
        assertEquals("3", phone.count())
        assertNull(phone.pending)
    }

    @Test
    fun addRandomContactsWritesTen() {
        val phone = stubs.Phone().start(*all)
        phone.tap("添加随机联系人")
        assertEquals("10", phone.count())
        assertEquals(10, rowsInDatabase().size)
    }

    @Test
    fun refreshReadsContactsAddedBehindTheApp() {
        val phone = stubs.Phone().start(*all)
        addBehindTheApp(2)
        // The screen still shows the count read at start, and only tapping 刷新 reads the database
        // again and shows 2.
        assertEquals("0", phone.count())
        phone.tap("刷新")
        assertEquals("2", phone.count())
    }

    @Test
    fun showListsEveryNameAndNumber() {
        val phone = stubs.Phone().start(*all)
        phone.tap("添加随机联系人")
        phone.tap("显示联系人")
        val screen = phone.screen()
        // Everything after the 显示联系人 button is the list's text, a name and then a number for each
        // row. It must equal the flattened database rows in the same order.
        assertEquals(rowsInDatabase().flatten(), screen.subList(screen.indexOf("[显示联系人]") + 1, screen.size))
    }

    @Test
    fun clearDeletesEverythingAndIsDisabledAtZero() {
        val phone = stubs.Phone().start(*all)
        assertTrue("[清空 (disabled)]" in phone.screen())
        phone.tap("添加随机联系人")
        phone.tap("显示联系人")
        phone.tap("清空")
        assertEquals("0", phone.count())
        // After clearing, the show button is the last screen entry, so no list rows, toast, dialog
        // or request remain.
        assertEquals("[显示联系人]", phone.screen().last())
        assertTrue("[清空 (disabled)]" in phone.screen())
        assertEquals(0, rowsInDatabase().size)
    }

    @Test
    fun denialShowsToastRunsNothingAndEnablesTheButtonsAgain() {
        val phone = stubs.Phone().start()
        // With nothing granted, the start-up request asks for all three permissions together, in
        // this order.
        assertEquals("asking: $READ_CONTACTS, $WRITE_CONTACTS, $POST_NOTIFICATIONS", phone.screen().last())
        phone.answer(false)
        phone.tap("添加随机联系人")
        phone.answer(false)
        assertTrue("toast: 部分权限被拒绝，可能影响功能使用" in phone.screen())
        assertTrue("[添加随机联系人]" in phone.screen())
        // An interrupted request answers with no permissions at all.
        phone.tap("刷新")
        // Hands RESULT_CANCELED with no data to the request that 刷新 started, which also takes that
        // request off the pending list.
        shadowOf(phone.activity).run { receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null) }
        phone.settle()
        // Only the refresh button and one toast match, so the cancelled request also ends in the
        // denial toast and leaves the button enabled.
        assertEquals(listOf("[刷新]", "toast: 部分权限被拒绝，可能影响功能使用"), phone.screen().filter { "刷新" in it || "toast" in it })
        // READ_CONTACTS is granted only now, so the direct read can confirm that nothing was
        // written during the denials.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_CONTACTS)
        assertEquals(0, rowsInDatabase().size)
    }

    @Test
    fun grantRunsTheWaitingOperation() {
        val phone = stubs.Phone().start()
        phone.answer(false)
        phone.tap("添加随机联系人")
        // Granting the request raised by the tap runs the waiting addition, which writes ten
        // contacts.
        phone.answer(true)
        assertTrue("toast: 所有必需权限已获得" in phone.screen())
        assertEquals("10", phone.count())
    }

    @Test
    fun requestSpecificPermissionExplainsAndRunsItsOwnCallbacks() {
        val phone = stubs.Phone().start()
        phone.answer(false)
        // Reads MainActivity's private permissionManager field by reflection so the test can call
        // the manager directly.
        val manager = MainActivity::class.java.getDeclaredField("permissionManager")
            .apply { isAccessible = true }.get(phone.activity) as ContactsPermissionManager
        val calls = mutableListOf<String>()
        // This request is denied next, and earlier never shows up in calls.
        manager.requestContactsPermissions { calls += "earlier" }
        phone.answer(false)
        // Makes the system report that a rationale should be shown for READ_CONTACTS, which leads
        // to the explaining dialog.
        shadowOf(phone.activity.packageManager).setShouldShowRequestPermissionRationale(READ_CONTACTS, true)

        manager.requestSpecificPermission(READ_CONTACTS, { calls += "granted" }, { calls += "denied" })
        phone.settle()
        assertTrue("dialog: 需要权限 / 需要读取联系人权限以访问通讯录" in phone.screen())
        // The negative button runs only the denied callback and starts no request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        phone.settle()
        assertEquals(listOf("denied"), calls)

        manager.requestSpecificPermission(READ_CONTACTS, { calls += "granted" }, { calls += "denied" })
        phone.settle()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        phone.settle()
        // The positive button instead issues a request for READ_CONTACTS alone, and denying it
        // records the second denied.
        assertEquals("asking: $READ_CONTACTS", phone.screen().last())
        phone.answer(false)
        shadowOf(phone.activity.packageManager).setShouldShowRequestPermissionRationale(READ_CONTACTS, false)
        // Without a rationale, the request goes straight to the system, and granting it runs the
        // granted callback.
        manager.requestSpecificPermission(READ_CONTACTS, { calls += "granted" }, { calls += "denied" })
        phone.answer(true)
        // With the permission already held, the granted callback runs at once and no request is
        // made.
        manager.requestSpecificPermission(READ_CONTACTS, { calls += "held" }, { calls += "denied" })
        assertEquals(listOf("denied", "denied", "granted", "held"), calls)
    }
}
