/*
 * Holds a success flag and a list of strings named horas_ocupadas.
 */
package com.example.clinicasaludtotal.model

data class HorasOcupadasResponse(val success: Boolean, val horas_ocupadas: List<String>)
