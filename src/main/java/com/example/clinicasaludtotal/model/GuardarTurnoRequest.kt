package com.example.clinicasaludtotal.model

// Clase modelo para la solicitud de guardar turno
data class GuardarTurnoRequest(
    val nombre: String,
    val dni: String,
    val especialidad: String,
    val fecha: String,
    val hora: String,
    val profesional: Int
)
