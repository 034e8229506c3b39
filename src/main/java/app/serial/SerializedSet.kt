package app.serial

import java.io.Externalizable
import java.io.InvalidObjectException
import java.io.ObjectInput
import java.io.ObjectOutput

/**
 * The form a built SerializableSet is written in. Wire format: one tag byte that must be 1 (a
 * set), an Int element count, then each element.
 */
internal class SerializedSet(private var collection: Collection<*>, private val tag: Int) : Externalizable {

    constructor() : this(emptySet<Any?>(), 1)

    // Deserialization yields the built set, not this wrapper
    private fun readResolve(): Any = collection

    override fun writeExternal(output: ObjectOutput) {
        output.writeByte(tag)
        output.writeInt(collection.size)
        for (element in collection) {
            output.writeObject(element)
        }
    }

    override fun readExternal(input: ObjectInput) {
        val readTag = input.readByte().toInt()
        if (readTag != 1) throw InvalidObjectException("Unsupported collection type tag: $readTag")
        val size = input.readInt()
        if (size < 0) throw InvalidObjectException("Illegal size value: $size.")
        // Duplicate elements in the stream collapse into one.
        val set = SerializableSet<Any?>(size)
        repeat(size) {
            set.add(input.readObject())
        }
        collection = set.build()
    }

    private companion object {
        private const val serialVersionUID: Long = 0L
    }
}
