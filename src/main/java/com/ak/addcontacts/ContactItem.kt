/*
 * Draws one contact as a full-width row, padded 16 dp at the sides and 8 dp above and below.
 * SpaceBetween puts the name at the left edge and the phone number at the right edge.
 */
package com.ak.addcontacts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ContactItem(contact: ContactGenerator.Contact) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(contact.name)
        Text(contact.phone)
    }
}
