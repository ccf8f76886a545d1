/*
 * Wraps the content in MaterialTheme with its default colors, typography and shapes.
 */
package com.ak.addcontacts.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun AddContactsTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
