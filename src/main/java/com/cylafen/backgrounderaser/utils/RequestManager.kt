/*
 * Keeps one Volley RequestQueue per application context, created on the first getInstance call.
 */
package com.cylafen.backgrounderaser.utils

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/**
 * One Volley request queue for the app.
 */
class RequestManager private constructor(private val app: Context) {
    private val requestQueue: RequestQueue = Volley.newRequestQueue(app)

    fun <T> addToRequestQueue(request: Request<T>) {
        requestQueue.add(request)
    }

    companion object {
        private var instance: RequestManager? = null

        @Synchronized
        fun getInstance(context: Context): RequestManager {
            val app = context.applicationContext
            // A stored instance is reused only if it was built from this same application context
            // object. Otherwise a new manager and queue replace it.
            return instance?.takeIf { it.app === app } ?: RequestManager(app).also { instance = it }
        }
    }
}
