/*
 * Draws one lazy-list row by casting the element at index to a contact and passing it to
 * ContactItem.
 */
package com.ak.addcontacts

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
fun LazyItemScope.ContactItemContent(items: List<*>, index: Int) {
                                            // The unchecked cast throws if the element is not a
                                            // Contact.
                                            val contact = items[index] as ContactGenerator.Contact
                                            ContactItem(contact)
                                        }
