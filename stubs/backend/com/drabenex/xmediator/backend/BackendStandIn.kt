/*
 * A plain stand-in of the XMediator backend (the SDK maker's ad service), for building, testing and trying the SDK
 * on this machine. It is not the real service: it listens on the loopback address and answers the calls the SDK
 * makes (init, waterfall, event notifications, error reports) from a small JSON config of partners and placements.
 */
package com.drabenex.xmediator.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.GZIPInputStream

/**
 * The config (JSON):
 * - `partners`: the networks of the session, as the init response lists them (`name`, `classname`, `params`, `mode`,
 *   and for client bidders `slots`: placement id -> bid slots `{bid_id, ad_type, bid_type}`).
 * - `placements`: placement id -> `{auto_refresh, instances, fast_impression_instances, bidders, server_bidders}`. `instances` are the waterfall
 *   instances (`id`, `name`, `classname`, `params`, `ecpm`, `timeout`). A `bidders` entry (`id`, `name`, `classname`)
 *   becomes an instance when the request carries that partner's client bid, with the bid's eCPM and params. A
 *   `server_bidders` entry (`id`, `name`, `classname`, `params`, `ecpm`, `payload_param`) becomes an instance when the
 *   request carries that partner's server-bid token: the auction's answer, put in params under `payload_param`, is
 *   `adm:<token>`. Each instance also carries its partner's params (those of the partner with its `name`), as the
 *   adapters read their network's init params from it. Instances are sent by eCPM, highest first. A bid without an
 *   eCPM is priced from its `hashed_ecpm` price point (APS's "<w>x<h>p<cents>").
 * - Optional init fields, sent as they are: `toggles`, `remote_config`, `buffering`, `economic_area`, `retry_load`,
 *   `stats`, `init_timeout`, `auction_timeout`, `enable_local_logs`, `is_test_device`.
 */
class BackendStandIn(val config: JsonObject) : AutoCloseable {

    /** A request the stand-in received: its path (without the leading slash) and JSON body. */
    data class Received(val path: String, val body: JsonObject)

    val received: MutableList<Received> = CopyOnWriteArrayList()

    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The base URL to give the SDK's `xmediator.host` setting. */
    val url: String
        get() = "http://${server.address.hostString}:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    fun received(path: String): List<JsonObject> = received.filter { it.path == path }.map { it.body }

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        val body = readBody(exchange)
        received.add(Received(path, body))
        val answer = when {
            exchange.requestMethod != "POST" -> null
            path == "xmediator/init" -> init()
            path == "xmediator/waterfall" -> waterfall(body)
            path.startsWith("xmediator/waterfall/") || path == "xmediator/error-report" -> JsonObject()
            else -> null
        }
        val bytes = (answer?.toString() ?: "{}").toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (answer == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun readBody(exchange: HttpExchange): JsonObject {
        val input = if (exchange.requestHeaders.getFirst("Content-Encoding") == "gzip") {
            GZIPInputStream(exchange.requestBody)
        } else {
            exchange.requestBody
        }
        val text = input.readBytes().decodeToString()
        return if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
    }

    private fun init() = JsonObject().apply {
        addProperty("session_id", UUID.randomUUID().toString())
        add("partners", config.get("partners") ?: JsonArray())
        addProperty("init_timeout", config.get("init_timeout")?.asLong ?: 10_000L)
        addProperty("auction_timeout", config.get("auction_timeout")?.asLong ?: 5_000L)
        add("stats", config.get("stats") ?: gson.toJsonTree(mapOf("history_hours" to 24, "max_history_hours" to 168)))
        add("retry_load", config.get("retry_load"))
        add("toggles", config.get("toggles") ?: JsonArray())
        add("economic_area", config.get("economic_area"))
        add("buffering", config.get("buffering"))
        add("remote_config", config.get("remote_config") ?: JsonObject())
        addProperty("enable_local_logs", config.get("enable_local_logs")?.asBoolean ?: false)
        addProperty("is_test_device", config.get("is_test_device")?.asBoolean ?: false)
    }

    private fun waterfall(request: JsonObject): JsonObject? {
        val placementId = request.get("placement_id")?.asString ?: return null
        val placement = config.getAsJsonObject("placements")?.getAsJsonObject(placementId) ?: return null
        val prebids = request.getAsJsonArray("prebids")?.map { it.asJsonObject }.orEmpty()
        fun prebidOf(name: String) = prebids.firstOrNull { it.get("id")?.asString == name && it.get("error").isNull() }

        val instances = placement.objects("instances").map { it.deepCopy() } +
            placement.objects("bidders").mapNotNull { bidder ->
                val bid = prebidOf(bidder.get("name").asString) ?: return@mapNotNull null
                val ecpm = bid.get("ecpm")?.takeUnless { it.isJsonNull }?.asFloat
                    ?: bid.getAsJsonObject("params")?.get("hashed_ecpm")?.asString?.substringAfterLast('p')?.toFloatOrNull()?.div(100)
                    ?: return@mapNotNull null
                bidder.deepCopy().apply {
                    add("params", bid.get("params"))
                    addProperty("ecpm", ecpm)
                    addProperty("mode", "client_bidding")
                }
            } +
            placement.objects("server_bidders").mapNotNull { bidder ->
                val token = prebidOf(bidder.get("name").asString)?.getAsJsonObject("params")
                    ?.entrySet()?.firstOrNull()?.value?.asString ?: return@mapNotNull null
                bidder.deepCopy().apply {
                    val params = getAsJsonObject("params")?.deepCopy() ?: JsonObject()
                    params.addProperty(remove("payload_param").asString, "adm:$token")
                    add("params", params)
                }
            }
        return JsonObject().apply {
            addProperty("waterfall_id", "wf-$placementId")
            addProperty("lifecycle_id", UUID.randomUUID().toString())
            addProperty("auto_refresh", placement.get("auto_refresh")?.asLong ?: 0L)
            placement.get("fast_impression_instances")?.let { fast ->
                add("fast_impression_instances", JsonArray().apply { fast.asJsonArray.forEach { add(it.asJsonObject.deepCopy().withPartnerParams().withDefaults()) } })
            }
            add("instances", JsonArray().apply {
                instances.map { it.withPartnerParams().withDefaults() }.sortedByDescending { it.get("ecpm").asFloat }.forEach(::add)
            })
        }
    }

    private fun JsonObject.withPartnerParams() = apply {
        val partner = config.objects("partners").firstOrNull { it.get("name") == get("name") }
        val params = partner?.getAsJsonObject("params")?.deepCopy() ?: JsonObject()
        getAsJsonObject("params")?.entrySet()?.forEach { (key, value) -> params.add(key, value) }
        add("params", params)
    }

    private fun JsonObject.withDefaults() = apply {
        if (!has("params")) add("params", JsonObject())
        if (!has("timeout")) addProperty("timeout", 10_000L)
        if (!has("confidence")) addProperty("confidence", 0)
    }

    private fun JsonObject.objects(name: String) = getAsJsonArray(name)?.map { it.asJsonObject }.orEmpty()

    private fun JsonElement?.isNull() = this == null || isJsonNull

    companion object {
        private val gson = Gson()

        fun fromJson(json: String) = BackendStandIn(JsonParser.parseString(json).asJsonObject)

        /** Starts the stand-in with a config file and prints its URL; it runs until the process ends. */
        @JvmStatic
        fun main(args: Array<String>) {
            val backend = fromJson(File(args.first()).readText())
            println("XMediator backend stand-in listening on ${backend.url}")
        }
    }
}
