/*
 * Turns an item-based key function into an index-based one by looking up the element at the index
 * and passing it on.
 */
package com.ak.addcontacts

class ContactItemKeyLambda(private val key: (Any?) -> Any, private val items: List<*>) :
                                            (Int) -> Any {
                                            override fun invoke(index: Int): Any {
                                                return key
                                                    .invoke(items[index]) }
                                        }
