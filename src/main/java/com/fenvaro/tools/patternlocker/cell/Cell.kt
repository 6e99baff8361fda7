/*
 * Cells are equal by row and column, and of() is a static factory for Java callers.
 */
package com.fenvaro.tools.patternlocker.cell

/** One dot of the 3x3 pattern grid. */
data class Cell(val row: Int, val column: Int) {
    companion object {
        @JvmStatic
        fun of(row: Int, column: Int): Cell = Cell(row, column)
    }
}
