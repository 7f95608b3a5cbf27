// The library's example: lists the bundles of a servald's Rhizome store, then fetches each one's manifest and payload.
package example

import pellevan.ServalClient

/** Arguments: host, port, user, password. */
fun main(args: Array<String>) {
    val rhizome = ServalClient(args[0], args[1].toInt(), args[2], args[3]).rhizome
    for (bundle in rhizome.getBundleList()) {
        // Rows without an id are skipped, as every fetch below needs one.
        val id = bundle.bundleId ?: continue
        println("listed:    ${bundle.manifest}")
        println("manifest:  ${rhizome.getManifest(id)}")
        // Decoded with the platform default charset.
        println("raw:       ${String(rhizome.getRaw(id))}")
        println("decrypted: ${String(rhizome.getDecrypted(id))}")
    }
}
