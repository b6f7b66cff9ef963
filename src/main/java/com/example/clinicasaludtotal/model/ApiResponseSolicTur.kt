/*
 * Carries the same success and message fields as ApiResponse, separately typed.
 */
package com.example.clinicasaludtotal.model

data class ApiResponseSolicTur(val success: Boolean, val message: String)
