/*
 * Holds a Turno's fields; Gson's SerializedName binds profesional to the identically named JSON
 * key.
 */
package com.example.clinicasaludtotal.model

import com.google.gson.annotations.SerializedName

data class Turno(
    val id: Int,
    val especialidad: String,
    val fecha: String,
    val hora: String,
    val estado: Int,
    @SerializedName("profesional") val profesional: String
)
