/*
 * contains is an exact, case-sensitive match of value against each element of array.
 */
package com.prinoren.core.common.util

object ArrayUtils {
    fun contains(array: Array<String>, value: String): Boolean = array.contains(value)
}
