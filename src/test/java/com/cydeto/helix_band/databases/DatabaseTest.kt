package com.cydeto.helix_band.databases

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {

    @Test
    fun bloodPressureRowIsReadBack() {
        val table = TBL_BP(RuntimeEnvironment.getApplication())
        table.add_record("AA:BB", 121, 79, "2026-12-17", "08:30")
        val rows = table.getGraphData("", "", "AA:BB")
        assertEquals(1, rows.size)
        assertEquals("121", rows[0].systolic)
        assertEquals("79", rows[0].diastolic)
    }
}
