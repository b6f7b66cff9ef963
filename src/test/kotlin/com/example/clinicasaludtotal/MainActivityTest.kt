/*
 * Drives the whole app under Robolectric against a local ClinicaStub HTTP server. Before each test
 * both RetrofitClient.baseUrl and ConsultaTurnoFirebase.databaseUrl are pointed at it, and it is
 * stopped afterwards. Each test clicks through the menu, types a DNI into the screen's only text
 * field and then waits for text to appear, since results come from suspend network calls.
 */
package com.example.clinicasaludtotal

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.example.clinicasaludtotal.stub.ClinicaStub
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh server on a free port
     * and a fresh store, and a cancellation in one test never reaches another.
     */
    private val stub = ClinicaStub()

    @Before
    fun pointAtStub() {
        // The stub serves the API under /api/ and the Firebase query at its root, so one server
        // answers both clients.
        RetrofitClient.baseUrl = stub.url + "api/"
        ConsultaTurnoFirebase.databaseUrl = stub.url
    }

    @After
    fun stopStub() = stub.stop()

    /**
     * Polls for up to 5000 ms. Matching by substring lets longer messages, such as a connection
     * error that contains "Failed to connect", satisfy the wait.
     */
    private fun waitFor(text: String) = rule.waitUntil(5_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun buscar(dni: String) {
        // onNode fails when more than one node matches, so each screen must keep exactly one
        // editable field.
        rule.onNode(hasSetTextAction()).performTextInput(dni)
        rule.onNodeWithText("Buscar turnos").performClick()
    }

    @Test
    fun menuOpensBothScreens() {
        rule.onNodeWithText("Clínica Salud Total").assertExists()
        rule.onNodeWithText("Consultar turno").performClick()
        rule.onNodeWithText("Consultar Turno").assertExists()
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("Cancelar turno").performClick()
        rule.onNodeWithText("Cancelar Turno").assertExists()
    }

    @Test
    fun consultarListsTheDnisTurnos() {
        rule.onNodeWithText("Consultar turno").performClick()
        buscar("87654321")
        waitFor("Traumatología")
        rule.onNodeWithText("Clínica médica").assertExists()
    }

    @Test
    fun consultarWithNoTurnosOrNoServer() {
        rule.onNodeWithText("Consultar turno").performClick()
        buscar("11111111")
        waitFor("No se encontraron turnos.")
        // With the server gone, the next search must fail, and the screen is expected to show the
        // connection error's text.
        stub.stop()
        rule.onNodeWithText("Buscar turnos").performClick()
        waitFor("Failed to connect")
    }

    @Test
    fun cancelarTurno() {
        rule.onNodeWithText("Cancelar turno").performClick()
        // Five digits fail the screen's eight-digit check; appending "678" below makes the valid
        // DNI 12345678.
        buscar("12345")
        waitFor("El DNI debe tener 8 números")
        rule.onNode(hasSetTextAction()).performTextInput("678")
        rule.onNodeWithText("Buscar turnos").performClick()
        waitFor("Cardiología")
        rule.onNodeWithText("Pediatría").assertExists()
        rule.onNodeWithText("Dermatología").assertDoesNotExist()
        // Exact match on "Cancelar" skips the "Cancelar Turno" title and picks the first row's
        // button, which opens the "Sí, cancelar" confirmation.
        rule.onAllNodesWithText("Cancelar")[0].performClick()
        rule.onNodeWithText("Sí, cancelar").performClick()
        waitFor("Turno cancelado correctamente")
        rule.onNodeWithText("No se encontraron turnos.").assertExists()
        // The stub now stores that turno with estado 1, so a new search returns only the remaining
        // one.
        rule.onNodeWithText("Buscar turnos").performClick()
        waitFor("Pediatría")
        rule.onNodeWithText("Cardiología").assertDoesNotExist()
    }

    @Test
    fun cancelarDropsTheResultOfAnEditedDni() {
        // Port 0 binds a free port whose socket accepts but never answers on its own, so the
        // search hangs until a reply is written by hand.
        ServerSocket(0).use { lento ->
            RetrofitClient.baseUrl = "http://127.0.0.1:${lento.localPort}/api/"
            rule.onNodeWithText("Cancelar turno").performClick()
            buscar("12345678")
            rule.waitForIdle()
            // accept blocks until the app's request arrives; the DNI is then edited before any
            // answer, so the late result for 12345678 must be dropped.
            lento.accept().use { pedido ->
                rule.onNode(hasSetTextAction()).performTextReplacement("8765432")
                // The body is the stub's real answer for 12345678, so it would show Cardiología if
                // the screen accepted it.
                val cuerpo = URL(stub.url + "api/turnos?dni=12345678").readBytes()
                pedido.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: ${cuerpo.size}\r\n\r\n".toByteArray() + cuerpo)
                // Gives the app time to handle the reply before checking that nothing from it was
                // shown.
                Thread.sleep(500)
                rule.onNodeWithText("Cardiología").assertDoesNotExist()
            }
        }
    }

    @Test
    fun cancelarShowsTheApisRefusal() {
        rule.onNodeWithText("Cancelar turno").performClick()
        buscar("11111111")
        // For a DNI with no active turnos, the stub answers success false with this message, and
        // the screen shows it beside the empty-list text.
        waitFor("No hay turnos para el DNI 11111111")
        rule.onNodeWithText("No se encontraron turnos.").assertExists()
    }
}
