package pellevan.rhizome

/**
 * Provides typed wrapper of a Map<String, String> access
 */
class PropertyMap (private val data : Map<String, String>) {
    fun getString(name: String) = data[name]

    /**
     * A missing key gives null. A present but non-numeric value throws NumberFormatException.
     */
    fun getInt(name: String) : Int? {
        return data[name]?.toInt()
    }

    fun getLong(name: String) : Long? {
        return data[name]?.toLong()
    }
}
