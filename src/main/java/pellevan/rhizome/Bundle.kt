/*
 * Holds one Rhizome bundle with its manifest, payload and optional id fields.
 */
package pellevan.rhizome

import pellevan.json.JSONOptional

data class Bundle(
        val rhizome: Rhizome,
        var manifest: Manifest,
        var payload: String = "",
        val bundleId: String? = "",
        val bundleSecret: String? = "",
        val bundleAuthor: String? = ""
) {
    /**
     * Builds a bundle from one table row: absent "id" or ".author" fields become null, and payload
     * and bundleSecret keep their defaults.
     */
    constructor(rhizome: Rhizome, optional: JSONOptional) :
            this(rhizome, Manifest(optional), bundleId = optional.getString("id"), bundleAuthor = optional.getString(".author"))
}
