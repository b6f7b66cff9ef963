/*
 * Pairs a success flag with a message string, both required.
 */
package com.example.clinicasaludtotal.model

data class ApiResponse(
    val success: Boolean,
    val message: String
)
