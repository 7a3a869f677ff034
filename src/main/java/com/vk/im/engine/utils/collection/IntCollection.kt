/*
 * Wraps ints for API requests: join gives an argument such as 1,2,3, and chunked splits the list
 * in order.
 */
package com.vk.im.engine.utils.collection

class IntCollection(val values: List<Int>) {
    fun size() = values.size
    fun isEmpty() = values.isEmpty()
    fun join(separator: String) = values.joinToString(separator)
}

/**
 * Splits the collection, in order, into pieces of at most [size] ints.
 */
fun IntCollection.chunked(size: Int): List<IntCollection> = values.chunked(size).map(::IntCollection)
