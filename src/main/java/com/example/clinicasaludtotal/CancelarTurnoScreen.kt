/*
 * Shows a screen where a patient DNI is typed, that patient's appointments are looked up through
 * RetrofitClient.api, and one of them can be cancelled after a confirmation dialog. The typed DNI
 * drives searchTurnos, whose callback fills the turnos state. That state renders one
 * CancelarTurnoItem per appointment. Each item's button stores the chosen Turno and opens the
 * dialog, and confirming runs confirmCancelTurno. All feedback goes through one shared
 * SnackbarHostState, and the suspend calls run in the screen's remembered coroutine scope.
 */
package com.example.clinicasaludtotal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.clinicasaludtotal.model.Turno
import kotlinx.coroutines.launch

@Composable
fun CancelarTurnoScreen(navController: NavController) {
    // Holds digits only, because onValueChange drops any input containing a non-digit. Only a
    // minimum length is checked, so "1234567" is flagged while "123456789" passes.
    var dni by remember { mutableStateOf("") }
    // Set to true by the first edit or by a search press, and never set back to false.
    var dniTocado by remember { mutableStateOf(false) }
    var turnos by remember { mutableStateOf<List<Turno>>(emptyList()) }
    var showDialog by remember { mutableStateOf(false) }
    // Filled by an item's button before the dialog opens. It is not cleared afterwards; the
    // dialog's visibility depends on showDialog alone.
    var turnoSeleccionado by remember { mutableStateOf<Turno?>(null) }
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    // The error only shows once the field has been edited or a search was tried, so an untouched
    // empty field is not flagged.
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
            text = "Cancelar Turno",
            style = MaterialTheme.typography.headlineMedium
        )

        Spacer(modifier = Modifier.height(24.dp))

        OutlinedTextField(
            value = dni,
            onValueChange = {
                if (it.all { c -> c.isDigit() }) {
                    dni = it
                    dniTocado = true
                    // Each accepted edit discards the previous results, so the list never shows
                    // appointments for a DNI other than the one in the field. The check skips the
                    // state write when the list is already empty.
                    if (turnos.isNotEmpty()) turnos = emptyList()
                }
            },
            label = { Text("DNI del paciente") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            isError = dniError,
            supportingText = {
                if (dniError) {
                    Text(
                        text = "El DNI debe tener 8 números",
                        color = MaterialTheme.colorScheme.error
                    )
                }
            }
        )

        Spacer(modifier = Modifier.height(16.dp))

        Button(
            onClick = {
                dniTocado = true
                if (dni.length < 8) {
                    // Runs in a coroutine because showSnackbar suspends until the message is
                    // dismissed or times out.
                    scope.launch { showDniLengthSnackbar(snackbarHostState) }
                } else {
                    // Results are delivered through the callback, and dropped if the DNI was edited
                    // meanwhile; an empty result shows the "No se encontraron turnos." message.
                    val buscado = dni
                    scope.launch { searchTurnos(buscado, snackbarHostState) { if (dni == buscado) turnos = it } }
                }
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Buscar turnos")
        }

        Spacer(modifier = Modifier.height(24.dp))

        // An empty list stands both for "not searched yet" and for "nothing found", so this text
        // also appears before any search.
        if (turnos.isEmpty()) {
            Text("No se encontraron turnos.", style = MaterialTheme.typography.bodyMedium)
        } else {
            LazyColumn {
                items(turnos) { turno ->
                    CancelarTurnoItem(
                        turno = turno,
                        turnoSeleccionado = { turnoSeleccionado = it },
                        openDialog = { showDialog = it }
                    )
                }
            }
        }
    }

    // Dialog de confirmación para cancelar turno
    if (showDialog && turnoSeleccionado != null) {
        // Copied to a local because a delegated var cannot be smart-cast. The confirm lambda then
        // keeps this exact Turno.
        val turno = turnoSeleccionado!!
        AlertDialog(
            onDismissRequest = { showDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        // The dialog stays open until confirmCancelTurno has a response or an
                        // exception, and that function closes it.
                        confirmCancelTurno(turno, snackbarHostState, { showDialog = it }, { turnos = it })
                    }
                }) {
                    Text("Sí, cancelar")
                }
            },
            dismissButton = {
                TextButton(onClick = { showDialog = false }) {
                    Text("No")
                }
            },
            title = { Text("Confirmar cancelación") },
            text = { Text("¿Desea cancelar el turno seleccionado?") }
        )
    }

    // Snackbar para mensajes
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // The Box is drawn after the Column and fills the screen, so the snackbar overlays the
        // content at bottom center.
        SnackbarHost(hostState = snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter))
    }
}

suspend fun showDniLengthSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("El DNI debe tener 8 números")
}

/**
 * onResult is called only when a response arrives, and an unsuccessful one yields an empty list.
 * On an exception no callback runs, so the current list is kept and only the error message is
 * shown. The server message is shown after the result is applied.
 */
suspend fun searchTurnos(dni: String, snackbarHostState: SnackbarHostState, onResult: (List<Turno>) -> Unit) {
    try {
        val response = RetrofitClient.api.consultarTurnos(dni)
        onResult(if (response.success) response.turnos else emptyList())
        response.message?.let { snackbarHostState.showSnackbar(it) }
    } catch (e: Exception) {
        snackbarHostState.showSnackbar("Error de conexión: ${e.message}")
    }
}

suspend fun confirmCancelTurno(
    turno: Turno,
    snackbarHostState: SnackbarHostState,
    setShowDialog: (Boolean) -> Unit,
    setTurnos: (List<Turno>) -> Unit
) {
    // The try is an expression, so the server's message and the connection-error text both end up
    // in message.
    val message = try {
        val response = RetrofitClient.api.cancelarTurno(turno.id)
        // There is no DNI here to search again, so the list is emptied.
        if (response.success) setTurnos(emptyList())
        response.message
    } catch (e: Exception) {
        "Error de conexión: ${e.message}"
    }
    // The dialog is closed before the snackbar call, since showSnackbar suspends until the message
    // goes away.
    setShowDialog(false)
    snackbarHostState.showSnackbar(message)
}

/**
 * Renders one appointment card. Its button sets the selection before opening the dialog; the
 * dialog only appears once turnoSeleccionado is non-null.
 */
@Composable
fun CancelarTurnoItem(turno: Turno, turnoSeleccionado: (Turno) -> Unit, openDialog: (Boolean) -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(turno.especialidad, style = MaterialTheme.typography.titleMedium)
            Text("Profesional: ${turno.profesional}")
            Text("Fecha: ${turno.fecha} - Hora: ${turno.hora}")
            Button(onClick = {
                turnoSeleccionado(turno)
                openDialog(true)
            }) {
                Text("Cancelar")
            }
        }
    }
}
