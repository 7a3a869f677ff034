/*
 * Adds index assignment and bulk copy to Android sparse arrays, and makes an empty one with no
 * initial capacity.
 */
package com.vk.core.extensions

import android.util.SparseArray
import android.util.SparseBooleanArray

operator fun SparseBooleanArray.set(key: Int, value: Boolean) = put(key, value)

/**
 * Copies entry by entry, so a key already present here takes the value from other.
 */
fun SparseBooleanArray.putAll(other: SparseBooleanArray) {
    for (i in 0 until other.size()) put(other.keyAt(i), other.valueAt(i))
}

fun <T> SparseArray<T>.putAll(other: SparseArray<T>) {
    for (i in 0 until other.size()) put(other.keyAt(i), other.valueAt(i))
}

fun <T> emptySparseArray(): SparseArray<T> = SparseArray(0)
