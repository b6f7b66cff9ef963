package com.example.clinicasaludtotal.model

import com.google.gson.annotations.SerializedName

// Modelo para las fechas disponibles
data class FechaDisponibles(
    val fecha: String,
    val dia: String,
    @SerializedName("esta_lleno") val estaLleno: Boolean
)
