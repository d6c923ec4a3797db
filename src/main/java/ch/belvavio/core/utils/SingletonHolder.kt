/*
 * Creates one instance lazily with double-checked locking: the volatile read skips the lock once
 * the instance is set, and the re-check inside the lock prevents a second creation.
 */
package ch.belvavio.core.utils

open class SingletonHolder<out T, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg)
                instance = created
                // Dropping the creator releases whatever it captured; arg is ignored on every
                // later call.
                creator = null
                created
            }
        }
    }
}
