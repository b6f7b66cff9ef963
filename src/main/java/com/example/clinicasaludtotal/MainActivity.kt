/*
 * Sets up the app's Compose UI. The activity builds a NavHost with three string routes, and
 * MenuScreen moves to the consult or cancel screen by navigating to those same strings, so a route
 * renamed in one place must be renamed in the other. The menu's title and button labels are
 * matched by exact text in MainActivityTest.
 */
package com.example.clinicasaludtotal

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                // Created inside setContent and remembered across recompositions, so the NavHost
                // and every screen it hosts share this one controller and its back stack.
                val navController = rememberNavController()
                // Because the start destination is "menu", MenuScreen is shown first and the other
                // screens' back presses return to it.
                NavHost(navController = navController, startDestination = "menu") {
                    composable("menu") { MenuScreen(navController) }
                    composable("consultar") { ConsultarTurnoScreen(navController) }
                    composable("cancelar") { CancelarTurnoScreen(navController) }
                }
            }
        }
    }
}

@Composable
fun MenuScreen(navController: NavController) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // MainActivityTest expects this resource to read "Clínica Salud Total".
        Text(
            text = stringResource(R.string.app_name),
            style = MaterialTheme.typography.headlineMedium
        )
        // The tests find this button by exact, case-sensitive text, so "Consultar turno" here is
        // told apart from the screen title "Consultar Turno" only by the capital T.
        Button(onClick = { navController.navigate("consultar") }, modifier = Modifier.fillMaxWidth()) {
            Text("Consultar turno")
        }
        Button(onClick = { navController.navigate("cancelar") }, modifier = Modifier.fillMaxWidth()) {
            Text("Cancelar turno")
        }
    }
}
