/*
 * Unit tests for helper code bundled with the app. They cover File extension, resolution and
 * root-length rules, a set builder and a map wrapper that must survive Java serialization, a
 * strategy that attaches suppressed exceptions, and protobuf encoders for two inference records.
 */
package com.lanrirex.idma

import app.compat.SuppressingStrategy
import app.files.extension
import app.files.getRootLength
import app.files.hasRoot
import app.files.resolve
import app.inference.encoding.*
import app.serial.SerializableMap
import app.serial.SerializableSet
import com.google.firebase.encoders.proto.ProtobufEncoder
import com.huawei.hms.framework.network.grs.h.g.a
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.*
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocket

@RunWith(RobolectricTestRunner::class)
class LibraryPartsTest {

    @Test
    fun filePathRules() {
        // The extension is taken from the file name only: 'a.tar.gz' gives 'gz', and the dot in
        // the parent folder 'd.x' does not count.
        assertEquals(listOf("gz", ""), listOf(File("d/a.tar.gz"), File("d.x/none")).map { it.extension })
        assertEquals(File("a/b"), File("a").resolve("b"))
        assertEquals(File("/b"), File("/").resolve("b"))
        // An absolute child replaces the parent entirely.
        assertEquals(File("/etc"), File("a").resolve("/etc"))
        // An empty parent yields the child unchanged.
        assertEquals(File("b"), File("").resolve(File("b")))
        // Worked root lengths: '/usr' has root '/' (1). '//host/share/x' keeps '//host/share/'
        // (13), and without a trailing part the root is just the 12 characters. '//host' alone
        // counts as 1. 'C:' is 2 and 'C:/' is 3. A relative path has 0.
        assertEquals(listOf(1, 13, 12, 1, 2, 3, 0),
            listOf("/usr", "//host/share/x", "//host/share", "//host", "C:", "C:/x", "a/b").map(::getRootLength))
        assertTrue(File("/a").hasRoot())
        assertFalse(File("a").hasRoot())
    }

    /**
     * Serializes to memory and reads back, so an object that cannot be serialized fails inside
     * writeObject.
     */
    private fun roundTrip(o: Any): Any? {
        val out = ByteArrayOutputStream()
        ObjectOutputStream(out).use { it.writeObject(o) }
        return ObjectInputStream(out.toByteArray().inputStream()).readObject()
    }

    @Test
    fun builtSetAndMapSurviveSerialization() {
        // The duplicate 'b' is dropped and insertion order is kept, so the result is b then a.
        val set = SerializableSet<String>().apply { add("b"); add("a"); add("b") }
        // build() gives the serializable form; the builder itself is refused by the next test.
        @Suppress("UNCHECKED_CAST") val back = roundTrip(set.build()) as MutableSet<String>
        assertEquals(listOf("b", "a"), back.toList())
        // The set read back is read-only.
        assertThrows(UnsupportedOperationException::class.java) { back.add("c") }
        // A null map value must survive the round trip.
        assertEquals(mapOf(1 to "x", 2 to null), roundTrip(SerializableMap(mapOf(1 to "x", 2 to null))))
    }

    @Test(expected = NotSerializableException::class)
    fun buildingSetRefusesSerialization() {
        roundTrip(SerializableSet<String>().apply { add("a") })
    }

    @Test
    fun suppressedExceptionAttached() {
        val cause = IllegalStateException()
        val extra = IOException()
        SuppressingStrategy().addSuppressed(cause, extra)
        // addSuppressed attaches extra to cause, as the only entry in its suppressed list.
        assertArrayEquals(arrayOf<Throwable>(extra), cause.suppressed)
    }

    @Test
    fun eventAndStatsEncodedToTags1To3() {
        val encoder = ProtobufEncoder.builder()
            .registerEncoder(InferenceEvent::class.java, InferenceEventEncoder.INSTANCE)
            .registerEncoder(InferenceStats::class.java, InferenceStatsEncoder.INSTANCE).build()
        // key bytes: tag 1, 2, 3 as length-delimited (10, 18, 26) or varint (16)
        assertArrayEquals(byteArrayOf(10, 1, 97, 18, 1, 98, 26, 1, 99), encoder.encode(InferenceEvent("a", "b", "c")))
        // Unlike the event, the middle field has no length byte, because an int is written as a
        // varint right after its key.
        assertArrayEquals(byteArrayOf(10, 1, 107, 16, 5, 26, 1, 100), encoder.encode(InferenceStats("k", 5, "d")))
    }

    @Test
    fun grsVerifierAndSocketFactoryFromAsset() {
        assertSame(HttpsURLConnection.getDefaultHostnameVerifier(), a.a())
        assertTrue(a.a(RuntimeEnvironment.getApplication()).createSocket() is SSLSocket)
    }
}
