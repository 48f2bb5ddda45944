package com.melteno.googlead.common.utils

/** Case-insensitive contains. */
fun String.lowerContains(other: String): Boolean = lowercase().contains(other.lowercase())
