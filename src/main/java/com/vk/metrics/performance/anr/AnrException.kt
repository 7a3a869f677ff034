package com.vk.metrics.performance.anr

/**
 * Reports a main thread that did not answer in time; [ANR] gives it the main thread's stack.
 */
class AnrException(details: String) : Exception(details)
