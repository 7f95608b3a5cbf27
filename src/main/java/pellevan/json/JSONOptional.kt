/*
 * Wraps a JSONObject so that reading an absent or unconvertible field returns null instead of
 * throwing JSONException, which lets callers such as the Bundle constructor pass optional fields
 * straight through.
 */
package pellevan.json

import org.json.JSONException
import org.json.JSONObject

class JSONOptional(private val jsonObject: JSONObject) {
    fun getString(name: String): String? =
            try{
                jsonObject.getString(name)
            } catch (e: JSONException) {
                null
            }
    fun getInt(name: String): Int? {
        return try {
            jsonObject.getInt(name)
        } catch (e: JSONException) {
            null
        }
    }
    fun getLong(name: String): Long? {
        return try {
            jsonObject.getLong(name)
        } catch (e: JSONException) {
            null
        }
    }
}
