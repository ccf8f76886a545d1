/*
 * A function object that ignores its argument and returns null. Its Void? return type admits no
 * other value, so every item, a null one included, gets null.
 */
package com.ak.addcontacts

// Default content type for lazy list items: always null.
object LazyItemsNullContentType: (Any?) -> Void? {
                                            /**
                                             * Returning null for every item puts all items under
                                             * one content type.
                                             */
                                            override fun invoke(item: Any?): Void? {
                                                return null
                                            }
                                        }
