package com.example.clinicasaludtotal

import com.example.clinicasaludtotal.model.ApiResponse
import com.example.clinicasaludtotal.model.ConsultarTurnoResponse
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

// API REST de la clínica
interface ApiService {
    @GET("turnos")
    suspend fun consultarTurnos(@Query("dni") dni: String): ConsultarTurnoResponse

    @POST("turnos/{id}/cancelar")
    suspend fun cancelarTurno(@Path("id") id: Int): ApiResponse
}

object RetrofitClient {
    // Setting: tests and runs point it at the stand-in in stubs/.
    var baseUrl = "https://api.clinicasaludtotal.com/"

    /**
     * Built anew on every read, so a baseUrl changed later, as the tests do, applies to the next
     * call. Retrofit throws unless the URL ends in "/".
     */
    val api: ApiService
        get() = create(baseUrl)

    // Also serves ConsultaTurnoFirebase, whose REST interface speaks JSON too.
    inline fun <reified T> create(url: String): T = Retrofit.Builder()
        .baseUrl(url)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(T::class.java)
}
