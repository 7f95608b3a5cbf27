// A stand-in for the REST API of servald (Serval DNA), not the real server: it holds its Rhizome bundles in
// memory, is given them as a name, payload bytes and an optional author, holds no keys (a digest of the
// manifest's text stands in for its signature) and answers only what pellevan.rhizome.Rhizome asks.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.Base64
import org.json.JSONArray
import org.json.JSONObject

class ServaldStub(port: Int, user: String, password: String) {
    private class Stored(val fields: Map<String, Any>, val payload: ByteArray)

    private val credentials = "Basic " + Base64.getEncoder().encodeToString("$user:$password".toByteArray())
    private val bundles = linkedMapOf<String, Stored>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val port: Int get() = server.address.port

    init {
        server.createContext("/") { handle(it) }
        server.start()
    }

    @Synchronized
    fun add(name: String, payload: ByteArray, author: String? = null): String {
        // The ID here is a SHA-256 of the name, so adding the same name again replaces that
        // bundle. In servald, the bundle ID is the bundle's public key.
        val id = hex("SHA-256", name.toByteArray())
        val now = System.currentTimeMillis()
        val fields = linkedMapOf<String, Any>("id" to id, "version" to now, "filesize" to payload.size)
        if (payload.isNotEmpty()) fields["filehash"] = hex("SHA-512", payload)
        fields += listOf("service" to "file", "date" to now, "name" to name, "crypt" to 0)
        if (author != null) fields[".author"] = author
        bundles[id] = Stored(fields, payload)
        return id
    }

    fun stop() = server.stop(0)

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        if (exchange.requestHeaders.getFirst("Authorization") != credentials) {
            exchange.responseHeaders.add("WWW-Authenticate", "Basic realm=\"Serval RESTful API\"")
            return reply(exchange, 401, ByteArray(0))
        }
        val path = exchange.requestURI.path.removePrefix("/restful/rhizome/")
        val bid = path.substringBefore('/').removeSuffix(".rhm")
        val bundle = bundles[bid]
        when {
            path == "bundlelist.json" -> reply(exchange, 200, bundleList().toByteArray())
            bundle == null -> reply(exchange, 404, ByteArray(0))
            path == "$bid.rhm" -> reply(exchange, 200, manifest(bundle))
            // Both paths serve the stored payload unchanged. This matches servald only because
            // every bundle here has crypt=0.
            path == "$bid/raw.bin" || path == "$bid/decrypted.bin" -> reply(exchange, 200, bundle.payload)
            else -> reply(exchange, 404, ByteArray(0))
        }
    }

    private fun bundleList(): String {
        val header = listOf("service", "id", "version", "date", ".author", "filesize", "filehash", "name")
        val rows = bundles.values.map { bundle -> JSONArray(header.map { bundle.fields[it] ?: JSONObject.NULL }) }
        return JSONObject().put("header", JSONArray(header)).put("rows", JSONArray(rows)).toString()
    }

    private fun manifest(bundle: Stored): ByteArray {
        val text = bundle.fields.filterKeys { it != ".author" }.entries.joinToString("") { "${it.key}=${it.value}\n" }
        return text.toByteArray() + 0 + MessageDigest.getInstance("SHA-512").digest(text.toByteArray())
    }

    private fun reply(exchange: HttpExchange, code: Int, body: ByteArray) {
        exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun hex(algorithm: String, data: ByteArray) =
            MessageDigest.getInstance(algorithm).digest(data).joinToString("") { "%02X".format(it) }
}

/** Arguments: port (0 for any free one), user, password, then the files to serve as bundles. */
fun main(args: Array<String>) {
    val stub = ServaldStub(args[0].toInt(), args[1], args[2])
    for (file in args.drop(3).map(::File)) println("bundle ${stub.add(file.name, file.readBytes())} ${file.name}")
    println("servald stand-in listening on 127.0.0.1:${stub.port}")
}
