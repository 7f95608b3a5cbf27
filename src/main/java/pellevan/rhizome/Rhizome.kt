/*
 * Fetches Rhizome bundle data over a RestfulConnection, building each path from the bundle id
 * under /restful/rhizome/. Payloads come back as bytes, the bundle list JSON is wrapped in a
 * JSONTable, and manifest text goes to fromBinarySig.
 */
package pellevan.rhizome

import java.io.IOException
import pellevan.connection.RestfulConnection
import pellevan.json.JSONTable
import org.json.JSONObject

class Rhizome (private val connection: RestfulConnection) {
    fun getBundleList() = JSONTable(JSONObject(String(connection.get("/restful/rhizome/bundlelist.json")))).toBundles(this)

    @Throws(IOException::class)
    fun getRaw(bid: String): ByteArray {
        return connection.get("/restful/rhizome/" + bid + "/raw.bin")
    }

    @Throws(IOException::class)
    fun getDecrypted(bid: String): ByteArray {
        return connection.get("/restful/rhizome/" + bid + "/decrypted.bin")
    }

    @Throws(IOException::class)
    fun getManifest(bid: String): Manifest {
        // Kotlin's String(ByteArray) decodes the response as UTF-8.
        return fromBinarySig(String(connection.get("/restful/rhizome/" + bid + ".rhm")))
    }
}
