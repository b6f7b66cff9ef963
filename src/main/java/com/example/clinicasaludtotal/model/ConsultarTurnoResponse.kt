/*
 * Bundles a success flag with a Turno list; message defaults to null.
 */
package com.example.clinicasaludtotal.model

data class ConsultarTurnoResponse(
    val success: Boolean,
    val turnos: List<Turno>,
    val message: String? = null  // Opcional
)
