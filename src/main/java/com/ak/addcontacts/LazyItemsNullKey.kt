package com.ak.addcontacts

// Default content type for lazy list items: always null.
object LazyItemsNullKey: (Any?) -> Void? {
                                            /**
                                             * Returning null for every item puts all items under
                                             * one content type.
                                             */
                                            override fun invoke(p1: Any?): Void? {
                                                return null
                                            }
                                        }
