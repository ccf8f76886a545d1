/*
 * Adapts an item-based content-type function into the index-based form a lazy list asks for, by
 * fetching the element at the index and passing it on.
 */
package com.ak.addcontacts

class ContactItemContentTypeLambda(
                                            private val contentType: (Any?) -> Any?,
                                            private val items: List<*>
                                        ) : (Int) -> Any? {
                                            /**
                                             * An index outside items throws from List.get instead
                                             * of returning null.
                                             */
                                            override fun invoke(index: Int): Any? {
                                                return contentType
                                                    .invoke(items[index])
                                            }
                                        }
