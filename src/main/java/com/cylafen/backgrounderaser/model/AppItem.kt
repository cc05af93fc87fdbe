package com.cylafen.backgrounderaser.model

import com.cylafen.backgrounderaser.R

/**
 * An app shown in the more-apps grid. iconRes -1 means the icon is loaded from the icon url.
 */
data class AppItem(
    val packageName: String,
    val name: String = "",
    val desc: String = "",
    val iconRes: Int = R.drawable.placeholder,
    val icon: String = ""
)
