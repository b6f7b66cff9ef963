/*
 * Holds a required integer id and a non-null name string.
 */
package com.example.clinicasaludtotal.model

data class EspecialidadResponse(
    val id: Int,
    val nombre: String
)
