/*
 * Each constant's asString joins its field names with commas, for example
 * first_name,last_name,name.
 */
package com.vk.im.engine.internal.fields

/**
 * The profile fields a request asks for.
 */
enum class ApiFields(private vararg val fields: String) {
    CONVERSATIONS("first_name", "last_name", "name");

    fun asString() = fields.joinToString(",")
}
