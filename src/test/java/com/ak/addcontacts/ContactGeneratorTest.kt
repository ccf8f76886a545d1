/*
 * Checks ContactGenerator over 200 random draws. A name is one of twenty surnames followed by
 * exactly two given-name parts from a group of twenty. A phone is one of ten three-digit prefixes
 * followed by eight digits, eleven digits in all. The count test covers positive, zero and
 * negative requests.
 */
package com.ak.addcontacts

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Under Robolectric: kotlin.random reads android.os.Build, which needs Android's runtime.
@RunWith(RobolectricTestRunner::class)
class ContactGeneratorTest {
    @Test
    fun namesAndPhonesFollowTheRules() {
        val given = "(伟|芳|娜|秀英|敏|静|丽|强|磊|军|洋|勇|艳|杰|娟|涛|明|超|秀兰|霞)"
        repeat(200) {
            val name = ContactGenerator.generateRandomName()
            assertTrue(name, name.matches(Regex("[李王张刘陈杨黄赵周吴徐孙胡朱高林何郭马罗]$given$given")))
            val phone = ContactGenerator.generateRandomPhone()
            assertTrue(phone, phone.matches(Regex("(133|138|135|136|137|139|150|151|152|157)\\d{8}")))
        }
    }

    @Test
    fun generateContactsGivesTheCountAndNoneBelowOne() {
        assertEquals(5, ContactGenerator.generateContacts(5).size)
        assertEquals(0, ContactGenerator.generateContacts(0).size)
        assertEquals(0, ContactGenerator.generateContacts(-3).size)
    }
}
