/*
 * Pins colorPorEstado to four colors: a past date with estado 0 and with estado 1, today's date
 * with estado 0, and an unparsable date with estado 2.
 */
package com.example.clinicasaludtotal

import androidx.compose.ui.graphics.Color
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test

class ColorPorEstadoTest {
    @Test
    fun pastDatesExpireUnlessCancelledTodayDoesNotAndBadDatesFallBack() {
        val vencido = Color(0xFFFFCDD2)
        assertEquals(vencido, colorPorEstado(0, "2020-01-01"))
        assertEquals(Color(0xFFFFEBEE), colorPorEstado(1, "2020-01-01"))
        // Built at run time in the same yyyy-MM-dd form as the fixed dates, so this check holds on
        // any day.
        val hoy = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        assertEquals(Color(0xFFF1F8E9), colorPorEstado(0, hoy))
        assertEquals(Color(0xFFE3F2FD), colorPorEstado(2, "sin fecha"))
    }
}
