package com.fenriro.sdk.core.ui.ext

import android.content.Context
import android.view.LayoutInflater

/**
 * Function forms of [permissionsAllMediaStorage] and [layoutInflater], for callers written
 * against getters.
 */
fun getPermissionsAllMediaStorage(): Array<String> = permissionsAllMediaStorage

fun Context.getLayoutInflater(): LayoutInflater = layoutInflater
