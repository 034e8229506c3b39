/*
 * Provides a mutable set whose elements are the keys of a MapBuilder with Unit values, and every
 * operation delegates to that backing builder. build() freezes the backing and returns this same
 * object as a Set. Only after that may the set be serialized, through a SerializedSet replacement.
 */
package app.serial

import java.io.NotSerializableException
import java.io.Serializable

internal class SerializableSet<E>(val backing: MapBuilder<E, Unit>) : AbstractMutableSet<E>(), Serializable {
    constructor() : this(MapBuilder())

    constructor(capacity: Int) : this(MapBuilder(capacity))

    // Serialized through a replacement object; only allowed once the set has been built
    private fun writeReplace(): Any {
        if (!backing.isReadOnly) throw NotSerializableException("The set cannot be serialized while it is being built.")
        return SerializedSet(this, 1)
    }

    override val size: Int get() = backing.size

    /**
     * add and remove report a change when the backing call returns a non-negative result.
     */
    override fun add(element: E): Boolean = backing.addKey(element) >= 0

    override fun addAll(elements: Collection<E>): Boolean {
        // The check runs up front, so it still applies when elements is empty and the inherited
        // loop makes no element call.
        backing.checkIsMutable()
        return super.addAll(elements)
    }

    public fun build(): Set<E> {
        backing.build()
        return this
    }

    override fun clear() { backing.clear() }

    override fun contains(element: E): Boolean = backing.containsKey(element)

    override fun isEmpty(): Boolean = backing.isEmpty()

    override fun iterator(): MutableIterator<E> = backing.keysIterator()

    override fun remove(element: E): Boolean = backing.removeKey(element) >= 0

    override fun removeAll(elements: Collection<E>): Boolean {
        backing.checkIsMutable()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<E>): Boolean {
        backing.checkIsMutable()
        return super.retainAll(elements)
    }
}
