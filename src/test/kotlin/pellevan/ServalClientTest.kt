/*
 * Tests the Rhizome client against a local ServaldStub on a free port, holding one authored text
 * bundle and one empty bundle. JUnit makes a new instance for each test, so each test gets its own
 * stub, and stop() shuts that stub down afterwards.
 */
package pellevan

import java.io.IOException
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import stubs.ServaldStub

class ServalClientTest {
    private val stub = ServaldStub(0, "user", "secret")
    /**
     * Sixty-four hex characters, the form of the author the stub returns in the ".author" column.
     */
    private val author = "0123456789ABCDEF".repeat(4)
    private val noteId = stub.add("note.txt", "hello serval".toByteArray(), author)
    /**
     * The stub gives an empty payload no filehash, so the tests expect fileHash to be null for
     * this bundle.
     */
    private val emptyId = stub.add("empty.txt", ByteArray(0))
    private val binary = ByteArray(256) { it.toByte() }
    private val rhizome = ServalClient("127.0.0.1", stub.port, "user", "secret").rhizome

    @AfterTest
    fun stop() = stub.stop()

    @Test
    fun listsBundles() {
        val bundles = rhizome.getBundleList().associateBy { it.bundleId }
        assertEquals(setOf(noteId, emptyId), bundles.keys)
        val note = bundles.getValue(noteId)
        assertEquals(author, note.bundleAuthor)
        // The 12 is the byte length of "hello serval".
        assertEquals(listOf(noteId, "note.txt", "file", 12), note.manifest.run { listOf(id, name, service, fileSize) })
        assertNull(bundles.getValue(emptyId).bundleAuthor)
        assertNull(bundles.getValue(emptyId).manifest.fileHash)
    }

    @Test
    fun fetchesManifest() {
        val listed = rhizome.getBundleList().single { it.bundleId == noteId }.manifest
        val manifest = rhizome.getManifest(noteId)
        assertEquals(0, manifest.crypt)
        // The stub's bundle list has no crypt column, so the listed manifest should match the
        // fetched one only once crypt is cleared.
        assertEquals(listed, manifest.copy(crypt = null))
        // A SHA-512 digest in hex: 64 bytes times two characters.
        assertEquals(128, manifest.fileHash?.length)
        assertNull(rhizome.getManifest(emptyId).fileHash)
    }

    @Test
    fun fetchesRawPayload() {
        assertContentEquals("hello serval".toByteArray(), rhizome.getRaw(noteId))
        assertContentEquals(ByteArray(0), rhizome.getRaw(emptyId))
        // All 256 byte values must come back unchanged, with no text conversion.
        assertContentEquals(binary, rhizome.getRaw(stub.add("data.bin", binary)))
    }

    @Test
    fun fetchesDecryptedPayload() {
        assertContentEquals("hello serval".toByteArray(), rhizome.getDecrypted(noteId))
        assertContentEquals(binary, rhizome.getDecrypted(stub.add("data.bin", binary)))
    }

    @Test
    fun refusedCredentialsAndUnknownBundleFail() {
        val refused = ServalClient("127.0.0.1", stub.port, "user", "wrong").rhizome
        // With the wrong password, the stub answers 401.
        assertFailsWith<IOException> { refused.getBundleList() }
        // No bundle has this ID, so the stub answers 404.
        assertFailsWith<IOException> { rhizome.getManifest("F".repeat(64)) }
    }
}
