/*
 * JvmName sets the Java class holding this top-level constant to GetPATRequestKt.
 */
@file:JvmName("GetPATRequestKt")

package com.fenriro.sdk.audiobrowser.mubert

const val REQUEST_GET_MUBERT_PAT = "GetServiceAccess"
