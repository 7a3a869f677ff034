// Stand-in for the Fabric SDK, which is not rebuilt here: it keeps the kits it is given and starts nothing.
package io.fabric.sdk.android

import android.content.Context

abstract class Kit

object Fabric {
    val kits = mutableListOf<Kit>()

    /**
     * Accepts null; the real Fabric.with rejects a null context.
     */
    fun with(context: Context?, vararg kits: Kit) {
        this.kits.addAll(kits)
    }
}
