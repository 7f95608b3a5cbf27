/*
 * Holds a Rhizome bundle manifest whose fields are all nullable, built from either a JSON object
 * or key=value text. Both secondary constructors read the same keys in primary-constructor order,
 * and an absent key becomes null. fromBinarySig parses the text into a map and reads it through
 * PropertyMap, whose numeric getters throw on non-numeric values.
 */
package pellevan.rhizome

import pellevan.json.JSONOptional

data class Manifest (
    val id: String? = null,
    var version: Long? = null,
    var fileSize : Int? = null,
    val service: String? = null,
    val date: Long? = null,
    var fileHash: String? = null,
    var tail: Int? = null,
    val sender: String? = null,
    val recipient: String? = null,
    val name: String? = null,
    val crypt: Int? = null,
    val BK: String? = null,
    val custom: Map<String,String> = mutableMapOf()
) {
    constructor(data: JSONOptional) : this(
        data.getString("id"),
        data.getLong("version"),
        data.getInt("filesize"),
        data.getString("service"),
        data.getLong("date"),
        data.getString("filehash"),
        data.getInt("tail"),
        data.getString("sender"),
        data.getString("recipient"),
        data.getString("name"),
        data.getInt("crypt"),
        data.getString("BK")
    )

    constructor(data: PropertyMap) : this(
        data.getString("id"),
        data.getLong("version"),
        data.getInt("filesize"),
        data.getString("service"),
        data.getLong("date"),
        data.getString("filehash"),
        data.getInt("tail"),
        data.getString("sender"),
        data.getString("recipient"),
        data.getString("name"),
        data.getInt("crypt"),
        data.getString("BK")
    )
}

/**
 * Lines without "=" are dropped, and each other line is split at its first "=", so "name=a=b"
 * stores "a=b". A repeated key keeps its last value.
 */
fun fromBinarySig(response: String): Manifest {
    val data = mutableMapOf<String, String>()
    response.split("\n")
        .filter { it.contains("=") }
        .map { it.split("=", limit = 2) }
        .forEach { data[it[0]] = it[1] }
    return Manifest(PropertyMap(data))
}
