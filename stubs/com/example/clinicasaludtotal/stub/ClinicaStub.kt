// Stand-in for the clinic's REST API and for Firebase's Realtime Database (its REST interface),
// which can't be had here. One JDK HttpServer on 127.0.0.1 serves both from one in-memory store
// of turnos, loaded from stubs/turnos.json:
//   GET  /turnos.json?orderBy="dni"&equalTo="<dni>"  the Firebase query: the matching turnos by id
//   GET  /api/turnos?dni=<dni>                      the API's search: the DNI's turnos not cancelled
//   POST /api/turnos/<id>/cancelar                  the API's cancel: sets estado to 1
package com.example.clinicasaludtotal.stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class ClinicaStub(port: Int = 0) {
    private val gson = Gson()
    private val turnos = gson.fromJson(File("stubs/turnos.json").readText(), JsonObject::class.java)
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/turnos.json") { ex ->
            val q = query(ex)
            val campo = q["orderBy"]?.trim('"')
            val valor = q["equalTo"]?.trim('"')
            val encontrados = JsonObject()
            turnos.entrySet().filter { it.value.asJsonObject[campo]?.asString == valor }
                .forEach { encontrados.add(it.key, it.value) }
            answer(ex, encontrados)
        }
        server.createContext("/api/turnos") { ex ->
            val partes = ex.requestURI.path.split("/")
            if (ex.requestMethod == "POST" && partes.size == 5 && partes[4] == "cancelar") {
                val turno = turnos[partes[3]]?.asJsonObject
                when {
                    turno == null -> answer(ex, mapOf("success" to false, "message" to "El turno no existe"))
                    turno["estado"].asInt == 1 ->
                        answer(ex, mapOf("success" to false, "message" to "El turno ya estaba cancelado"))
                    else -> {
                        turno.addProperty("estado", 1)
                        answer(ex, mapOf("success" to true, "message" to "Turno cancelado correctamente"))
                    }
                }
            } else {
                val dni = query(ex)["dni"]
                val activos = turnos.entrySet().map { it.value.asJsonObject }
                    .filter { it["dni"].asString == dni && it["estado"].asInt != 1 }
                if (activos.isEmpty()) {
                    answer(ex, mapOf("success" to false, "turnos" to activos, "message" to "No hay turnos para el DNI $dni"))
                } else {
                    answer(ex, mapOf("success" to true, "turnos" to activos))
                }
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun query(ex: HttpExchange): Map<String, String> =
        (ex.requestURI.rawQuery ?: "").split("&").filter { "=" in it }.associate {
            val (k, v) = it.split("=", limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun answer(ex: HttpExchange, body: Any) {
        val bytes = gson.toJson(body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        // Every answer here has status 200. Firebase answers a query on an unindexed field with an
        // error instead.
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}

// Started by hand: the port is the first argument.
fun main(args: Array<String>) {
    val stub = ClinicaStub(args.firstOrNull()?.toInt() ?: 8080)
    println("Stand-in listening on ${stub.url}")
}
