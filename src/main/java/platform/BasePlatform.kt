package platform

import java.lang.reflect.Method

/**
 * Base platform: what is used where the running platform's own calls can't be.
 */
public open class BasePlatform public constructor() {
    // Attaches exception to cause through Throwable.addSuppressed found by reflection; does nothing
    // where Throwable has no such method.
    public open fun addSuppressed(cause: Throwable, exception: Throwable) {
        AddSuppressedHolder.method?.invoke(cause, exception)
    }

    private object AddSuppressedHolder {
        val method: Method? = Throwable::class.java.methods.find {
            it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
        }
    }
}
