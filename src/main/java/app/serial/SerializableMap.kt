/*
 * Wraps a map for Java serialization in a compact form. writeExternal writes a zero flags byte,
 * the entry count, then each key and value in turn. readExternal checks both headers and rebuilds
 * a read-only map, and readResolve hands that map back in place of the wrapper.
 */
package app.serial

import java.io.Externalizable
import java.io.InvalidObjectException
import java.io.ObjectInput
import java.io.ObjectOutput

internal class SerializableMap(var map: Map<*,*>) : Externalizable{

    constructor() : this(emptyMap<Any, Any>())

    // Deserialization yields the wrapped map, not this wrapper
    private fun readResolve(): Any = map

    override fun readExternal(input: ObjectInput) {
        val flags = input.readByte().toInt()
        if (flags != 0) throw InvalidObjectException("Unsupported flags value: $flags")
        val size = input.readInt()
        if (size < 0) throw InvalidObjectException("Illegal size value: $size.")
        // Keys repeated in the stream keep the last value read.
        map = buildMap<Any?, Any?>(size) {
            repeat(size) {
                put(input.readObject(), input.readObject())
            }
        }
    }

    override fun writeExternal(output: ObjectOutput) {
        output.writeByte(0)
        output.writeInt(map.size)
        for ((key, value) in map) {
            output.writeObject(key)
            output.writeObject(value)
        }
    }

    private companion object{
        private const val serialVersionUID: Long = 0L
    }
}
