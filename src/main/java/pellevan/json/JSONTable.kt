package pellevan.json

import pellevan.rhizome.Bundle
import pellevan.rhizome.Rhizome
import org.json.JSONObject

/**
 * This class deals with Serval's idiosyncratic way of encoding tables in JSON.  The tables themselves aren't real JSON
 * - the rows/others aren't actually maps - but if you stick all of that into a JSONObject, then you can sort of treat
 * them as maps.
 */
class JSONTable(private val objects: List<JSONObject>) {
    constructor(data: JSONObject) : this (data.transform())

    fun toBundles(rhizome: Rhizome): List<Bundle> {
        return objects.map { Bundle(rhizome, JSONOptional(it)) }
    }
}

/**
 * Pairs each row cell with the header name at the same index, e.g. header ["id","name"] and row
 * ["A1","x"] give {"id":"A1","name":"x"}.
 */
fun JSONObject.transform(): List<JSONObject> {
    val header = this.getJSONArray("header")
    val rows = this.getJSONArray("rows")
    val objects = mutableListOf<JSONObject>()
    for (j in 0 until rows.length()) {
        val row = rows.getJSONArray(j)
        val rowObject = JSONObject()
        for (i in 0 until row.length()) {
            // A row longer than the header throws JSONException from getString.
            rowObject.put(header.getString(i), row.opt(i))
        }
        objects.add(rowObject)
    }
    return objects
}
