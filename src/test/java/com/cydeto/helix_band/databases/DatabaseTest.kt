/*
 * Writes rows into the blood-pressure and heart tables on the test application context and reads
 * them back through getGraphData. It checks that numbers come back as text, and that the range and
 * machine arguments filter the rows.
 */
package com.cydeto.helix_band.databases

import com.cydeto.helix_band.forgetDatabase
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    /**
     * Runs forgetDatabase before every test, because the row counts asserted below assume the
     * tables start with no rows.
     */
    @Before
    fun setUp() = forgetDatabase()

    @Test
    fun bloodPressureRowIsReadBack() {
        val table = TBL_BP(RuntimeEnvironment.getApplication())
        table.add_record("AA:BB", 121, 79, "2026-12-17", "08:30")
        // Empty range strings still return the row stored for this machine.
        val rows = table.getGraphData("", "", "AA:BB")
        assertEquals(1, rows.size)
        assertEquals("121", rows[0].systolic)
        assertEquals("79", rows[0].diastolic)
    }

    @Test
    fun heartRowsAreReadForOneMachineInADateRange() {
        val table = TBL_HEART(RuntimeEnvironment.getApplication())
        table.add_record("2", 70, "2026-12-16", "08:00:00")
        table.add_record("2", 71, "2026-12-18", "08:00:00")
        table.add_record("1", 72, "2026-12-16", "08:00:00")
        // Only machine 2's row inside the range matches. Empty strings for the range and the
        // machine return all three rows.
        assertEquals(listOf("70"), table.getGraphData("2026-12-15", "2026-12-17", "2").map { it.heartRate })
        assertEquals(3, table.getGraphData("", "", "").size)
    }
}
