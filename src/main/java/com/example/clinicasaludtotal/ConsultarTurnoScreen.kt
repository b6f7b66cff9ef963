/*
 * Compose screen where a patient types an 8-digit DNI, presses search and sees the matching turnos
 * as colored cards. Remembered state drives everything: the button checks the DNI, then launches a
 * coroutine that sets loading, awaits the Result from ConsultaTurnoFirebase.consultarTurnosPorDni
 * and stores either the list or the error message. The when block then shows a spinner, the error,
 * an empty notice or the list, in that priority. Each card's background comes from colorPorEstado,
 * which looks at both estado and the turno's date.
 */
package com.example.clinicasaludtotal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.example.clinicasaludtotal.model.Turno

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.launch

@Composable
fun ConsultarTurnoScreen(navController: NavController) {
    var dni by remember { mutableStateOf("") }
    var turnos by remember { mutableStateOf<List<Turno>>(emptyList()) }
    var loading by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var dniTocado by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Only flags an error after the first edit or search press, so the empty field on first display
    // is not red.
    val dniError = dniTocado && dni.length < 8

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(modifier = Modifier.height(70.dp))
        Text(
            text = "Consultar Turno",
            style = MaterialTheme.typography.headlineMedium
        )
        Spacer(modifier = Modifier.height(24.dp))
        OutlinedTextField(
            value = dni,
            onValueChange = {
                if (it.all { c -> c.isDigit() } && it.length <= 8) {
                    dni = it
                }
                dniTocado = true
            },
            label = { Text("Ingresa tu DNI") },
            modifier = Modifier.fillMaxWidth(),
            isError = dniError,
            supportingText = {
                if (dniError) {
                    Text(
                        text = "El DNI debe tener 8 números",
                        color = MaterialTheme.colorScheme.error
                    )
                }
            },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )
        Spacer(modifier = Modifier.height(16.dp))
        Button(
            onClick = {
                dniTocado = true
                if (dni.length < 8) return@Button
                scope.launch {
                    loading = true
                    // The old error is cleared so it cannot hide a new successful result, which
                    // ranks below errorMsg in the when block.
                    errorMsg = null
                    val result = ConsultaTurnoFirebase.consultarTurnosPorDni(dni)
                    result.onSuccess {
                        turnos = it
                        loading = false
                    }.onFailure {
                        // If the failure has no message, errorMsg stays null and the screen falls
                        // back to the previous turnos or the empty notice.
                        errorMsg = it.message
                        loading = false
                    }
                }
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Buscar turnos")
        }
        Spacer(modifier = Modifier.height(24.dp))
        // The branch order sets the priority. Before any search, turnos is empty, so "No se
        // encontraron turnos." is already shown.
        when {
            loading -> CircularProgressIndicator()
            errorMsg != null -> Text(errorMsg!!, color = MaterialTheme.colorScheme.error)
            turnos.isEmpty() -> Text("No se encontraron turnos.")
            else -> LazyColumn {
                items(turnos) { turno ->
                    ConsultarTurnoItem(turno)
                }
            }
        }
    }
}

/**
 * A turno dated before today whose estado is not 1 gets the expired color ahead of its estado
 * color. For example, estado 0 with yesterday's date returns the expired color, while estado 1
 * with the same date returns the estado-1 color.
 */
fun colorPorEstado(estado: Int, fechaTurno: String): Color {
    try {
        val formato = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val fecha = formato.parse(fechaTurno)
        // The comparison is against the start of today, so a turno dated today is not expired.
        val hoy = formato.parse(formato.format(Calendar.getInstance().time))
        if (fecha != null && fecha.before(hoy) && estado != 1) return Color(0xFFFFCDD2) //vencido
    } catch (_: Exception) {}
    return when (estado) {
        0 -> Color(0xFFF1F8E9)
        1 -> Color(0xFFFFEBEE)
        2 -> Color(0xFFE3F2FD)
        else -> Color(0xFFF5F5F5)
    }
}

@Composable
fun ConsultarTurnoItem(turno: Turno) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        colors = CardDefaults.cardColors(containerColor = colorPorEstado(turno.estado, turno.fecha))
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(turno.especialidad, style = MaterialTheme.typography.titleMedium)
            Text("Profesional: ${turno.profesional}")
            Text("Fecha: ${turno.fecha} - Hora: ${turno.hora}")
        }
    }
}
