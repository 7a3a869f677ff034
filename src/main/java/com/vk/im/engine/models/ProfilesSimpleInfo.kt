package com.vk.im.engine.models

/**
 * The names of the users and groups that came with a response, by id.
 */
class ProfilesSimpleInfo(val users: Map<Int, String>, val groups: Map<Int, String>)
