// Stand-in for the API client's command type: a request run through a VKApiManager.
package com.vk.api.sdk.internal

import com.vk.api.sdk.VKApiManager

abstract class ApiCommand<T> {
    abstract fun b(manager: VKApiManager): T
}
