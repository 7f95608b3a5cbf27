/*
 * Opens one credentialed REST connection and hands it to the Rhizome client exposed as rhizome.
 */
package pellevan

import pellevan.connection.RestfulConnection
import pellevan.rhizome.Rhizome

class ServalClient(host: String, port: Int, user: String, password: String) {
    private val connection = RestfulConnection(host, port, user, password)

    val rhizome = Rhizome(connection)
}
