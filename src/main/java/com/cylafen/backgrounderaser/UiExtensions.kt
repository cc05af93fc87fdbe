/*
 * Adds two helpers: a short toast from an Activity, and inflating a layout with this ViewGroup as
 * parent but without attaching it.
 */
package com.cylafen.backgrounderaser

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

fun Activity.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun ViewGroup.inflate(layoutRes: Int): View = LayoutInflater.from(context).inflate(layoutRes, this, false)
