// Stand-in for the API client's error for a response that can't be read.
package com.vk.api.sdk.exceptions

class VKApiIllegalResponseException(cause: Throwable) : Exception(cause)
