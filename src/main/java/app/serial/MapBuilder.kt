package app.serial

/**
 * A map that is filled while it is being built and read-only once build() has run. Keys keep
 * their insertion order; an index is a key's position in that order.
 */
internal class MapBuilder<K, V>(capacity: Int) {
    constructor() : this(DEFAULT_CAPACITY)

    private val map = LinkedHashMap<K, V?>(capacity)

    var isReadOnly: Boolean = false
        private set

    val size: Int get() = map.size

    /**
     * Freezes the builder and returns its entries as a read-only map. Keys added through addKey
     * have null values.
     */
    fun build(): Map<K, V> {
        checkIsMutable()
        isReadOnly = true
        @Suppress("UNCHECKED_CAST")
        return java.util.Collections.unmodifiableMap(map) as Map<K, V>
    }

    fun checkIsMutable() {
        if (isReadOnly) throw UnsupportedOperationException()
    }

    /**
     * @return the new key's index when it was added, or -(index) - 1 of the existing key when it
     * was already there
     */
    fun addKey(key: K): Int {
        checkIsMutable()
        if (map.containsKey(key)) return -map.keys.indexOf(key) - 1
        map[key] = null
        return map.size - 1
    }

    /**
     * @return the index the key had, or -1 when it was not there
     */
    fun removeKey(key: K): Int {
        checkIsMutable()
        if (!map.containsKey(key)) return -1
        val index = map.keys.indexOf(key)
        map.remove(key)
        return index
    }

    fun containsKey(key: K): Boolean = map.containsKey(key)

    fun isEmpty(): Boolean = map.isEmpty()

    fun clear() {
        checkIsMutable()
        map.clear()
    }

    fun keysIterator(): MutableIterator<K> {
        val iterator = map.keys.iterator()
        return object : MutableIterator<K> {
            override fun hasNext(): Boolean = iterator.hasNext()

            override fun next(): K = iterator.next()

            override fun remove() {
                checkIsMutable()
                iterator.remove()
            }
        }
    }

    private companion object {
        private const val DEFAULT_CAPACITY = 8
    }
}
