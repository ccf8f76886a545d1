/*
 * Builds random Chinese-style contacts. A name is one family character plus two independently
 * drawn given-name entries, and a phone number is a fixed three-digit prefix plus eight random
 * digits, 11 digits in all. generateContacts pairs one of each per contact.
 */
package com.ak.addcontacts

import kotlin.random.Random

object ContactGenerator {
    // 常用的中文姓氏
    private val FAMILY_NAMES = arrayOf(
        "李", "王", "张", "刘", "陈", "杨", "黄", "赵", "周", "吴",
        "徐", "孙", "胡", "朱", "高", "林", "何", "郭", "马", "罗"
    )

    // 常用的中文名字
    private val GIVEN_NAMES = arrayOf(
        "伟", "芳", "娜", "秀英", "敏", "静", "丽", "强", "磊", "军",
        "洋", "勇", "艳", "杰", "娟", "涛", "明", "超", "秀兰", "霞"
    )

    // 生成随机姓名
    fun generateRandomName(): String {
        val familyName = FAMILY_NAMES[Random.nextInt(FAMILY_NAMES.size)]
        val firstName = GIVEN_NAMES[Random.nextInt(GIVEN_NAMES.size)]
        // Drawn independently, so both parts can match, and two-character entries make the name
        // longer.
        val secondName = GIVEN_NAMES[Random.nextInt(GIVEN_NAMES.size)]
        return "$familyName$firstName$secondName"
    }

    // 生成中国手机号码
    fun generateRandomPhone(): String {
        val prefixes = arrayOf("133", "138", "135", "136", "137", "139", "150", "151", "152", "157")
        val prefix = prefixes[Random.nextInt(prefixes.size)]
        val suffix = (0..7).map { Random.nextInt(0, 10) }.joinToString("")
        return "$prefix$suffix"
    }

    data class Contact(
        val name: String,
        val phone: String
    )

    // 生成指定数量的随机联系人
    fun generateContacts(count: Int): List<Contact> {
        /**
         * A count of zero or below gives an empty list, because the range 1..count is then empty.
         */
        return (1..count).map {
            Contact(generateRandomName(), generateRandomPhone())
        }
    }
}
