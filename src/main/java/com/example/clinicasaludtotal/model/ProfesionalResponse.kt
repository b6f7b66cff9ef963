package com.example.clinicasaludtotal.model

// Respuesta para profesionales
data class ProfesionalResponse(
    val id: Int,
    val nombre: String
)
