package com.example.clinicasaludtotal

import com.example.clinicasaludtotal.model.Turno
import retrofit2.http.GET
import retrofit2.http.Query

// Realtime Database de Firebase, leída por su interfaz REST
object ConsultaTurnoFirebase {
    // Setting: tests and runs point it at the stand-in in stubs/.
    var databaseUrl = "https://clinicasaludtotal-default-rtdb.firebaseio.com/"

    private interface FirebaseRest {
        // The answer is an object of the matching turnos keyed by their ids.
        @GET("turnos.json")
        suspend fun turnos(@Query("orderBy") orderBy: String, @Query("equalTo") equalTo: String): Map<String, Turno>
    }

    /**
     * Network and parse errors come back as a failure instead of being thrown.
     */
    suspend fun consultarTurnosPorDni(dni: String): Result<List<Turno>> = runCatching {
        RetrofitClient.create<FirebaseRest>(databaseUrl)
            .turnos("\"dni\"", "\"$dni\"")
            .values.toList()
    }
}
