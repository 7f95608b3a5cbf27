/*
 * Fetches raw bytes over plain HTTP from one host and port, sending Basic credentials only after
 * the server challenges a request.
 */
package pellevan.connection

import java.io.IOException
import okhttp3.Authenticator
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class RestfulConnection(host: String, port: Int, user: String, password: String) {
    private val base = "http://$host:$port"

    private val client = OkHttpClient.Builder()
            .authenticator(object : Authenticator {
                override fun authenticate(route: Route?, response: Response): Request? {
                    // If the challenged request already carried credentials, they were rejected,
                    // so returning null hands back the 401 without a retry, and get then turns it
                    // into an IOException.
                    return if (response.request().header("Authorization") != null) {
                        null // Give up, we've already attempted to authenticate.
                    } else {
                        response.request().newBuilder()
                                .header("Authorization", Credentials.basic(user, password))
                                .build()
                    }
                }
            }).build()

    @Throws(IOException::class)
    fun get(path: String): ByteArray {
        // The path is appended verbatim to the base, so it needs its own leading slash.
        val request = Request.Builder()
            .url("$base$path")
            .build()

        val response = client.newCall(request).execute()
        // Any status outside 200-299 fails here.
        if (!response.isSuccessful) throw IOException("Unexpected code: $response")

        return response.body()?.bytes() ?: throw IOException("Response was null")
    }
}
