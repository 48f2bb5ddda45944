package com.melteno.googlead.common.model

/** Value grade of an impression, by its eCPM. */
enum class DGAdGrade { High, Middle, Low }
