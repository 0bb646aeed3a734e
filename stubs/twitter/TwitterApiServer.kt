// Stand-in for the Twitter API server, which can't be reached from here: a small HTTP server on
// 127.0.0.1 that does the app's three calls over a tweets file in the API v1.1 JSON form.
// POST /oauth2/token gives a bearer token for the key and secret it was started with;
// GET /1.1/search/tweets.json and /1.1/statuses/user_timeline.json need one of its tokens.
// Start it with: mvn -q compile exec:java -Dexec.mainClass=twitter.TwitterApiServerKt \
//     -Dexec.args="KEY SECRET PORT [TWEETS_FILE]"
// and point the app at it with the system property twitter.api.url=http://127.0.0.1:PORT/
package twitter

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Collections
import java.util.Locale

class TwitterApiServer(consumerKey: String, consumerSecret: String, private val tweetsFile: File, port: Int = 0) {

    private val basicCredentials = "Basic " + Base64.getEncoder().encodeToString("$consumerKey:$consumerSecret".toByteArray())
    private val tokens = Collections.synchronizedSet(mutableSetOf<String>())
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val url: String
        get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/oauth2/token") { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            if (exchange.requestMethod != "POST" || "grant_type=client_credentials" !in body.split('&')
                    || exchange.requestHeaders.getFirst("Authorization") != basicCredentials) {
                respond(exchange, 403, """{"errors":[{"code":99,"message":"Unable to verify your credentials"}]}""")
            } else {
                // Each grant makes a new random token and keeps all earlier ones valid, while the
                // real endpoint returns the same token for the app until it is invalidated.
                val token = ByteArray(24).also { SecureRandom().nextBytes(it) }.let { Base64.getUrlEncoder().encodeToString(it) }
                tokens.add(token)
                respond(exchange, 200, JsonObject().apply {
                    addProperty("token_type", "bearer")
                    addProperty("access_token", token)
                }.toString())
            }
        }
        server.createContext("/1.1/search/tweets.json") { exchange ->
            authorized(exchange) { query ->
                val text = query["q"].orEmpty()
                // Takes q as one case-insensitive substring of full_text and returns every match,
                // without the real search's operators or its default page of 15.
                val found = newestFirst().filter { it.get("full_text").asString.contains(text, ignoreCase = true) }
                JsonObject().apply { add("statuses", found.toJsonArray()) }.toString()
            }
        }
        // The timeline puts no upper limit on count, unlike the real API's cap of 200.
        server.createContext("/1.1/statuses/user_timeline.json") { exchange ->
            authorized(exchange) { query ->
                newestFirst()
                        .filter { it.getAsJsonObject("user").get("screen_name").asString.equals(query["screen_name"], ignoreCase = true) }
                        .take(query["count"]?.toInt() ?: 20)
                        .toJsonArray().toString()
            }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun authorized(exchange: HttpExchange, answer: (Map<String, String>) -> String) {
        // The scheme is case-insensitive (RFC 7235): the app sends the token_type it got, "bearer".
        val authorization = exchange.requestHeaders.getFirst("Authorization").orEmpty()
        if (!authorization.startsWith("Bearer ", ignoreCase = true) || authorization.substringAfter(' ') !in tokens) {
            respond(exchange, 401, """{"errors":[{"code":89,"message":"Invalid or expired token."}]}""")
            return
        }
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            val (name, value) = it.split('=', limit = 2)
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
        respond(exchange, 200, answer(query))
    }

    private fun newestFirst(): List<JsonObject> {
        val format = SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH)
        return JsonParser().parse(tweetsFile.readText()).asJsonArray.map { it.asJsonObject }
                .sortedByDescending { format.parse(it.get("created_at").asString) }
    }

    private fun List<JsonObject>.toJsonArray() = JsonArray().also { array -> forEach { array.add(it) } }

    private fun respond(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}

fun main(args: Array<String>) {
    val server = TwitterApiServer(args[0], args[1], File(args.getOrElse(3) { "stubs/tweets.json" }), args[2].toInt()).start()
    println("Twitter API stand-in at ${server.url}")
}
