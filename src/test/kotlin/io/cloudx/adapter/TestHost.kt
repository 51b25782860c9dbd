package io.cloudx.adapter

import android.os.Looper
import io.cloudx.sdk.CloudXLogger
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.time.Duration

/** Every callback a [Recorder.listener] received, as "name" with its arguments. */
class Recorder<L : Any>(type: Class<L>) {
    val calls = mutableListOf<Pair<String, List<Any?>>>()
    val names get() = calls.map { it.first }

    @Suppress("UNCHECKED_CAST")
    val listener: L = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
        when (method.name) {
            "toString" -> "Recorder"
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === args?.get(0)
            else -> { calls += method.name to (args?.toList() ?: emptyList()); null }
        }
    } as L

    fun args(name: String): List<Any?> = calls.first { it.first == name }.second
}

inline fun <reified L : Any> recorder() = Recorder(L::class.java)

val testLogger = CloudXLogger("test")

/** Runs the main looper through [millis] of virtual time, with short real pauses for background threads. */
fun settle(millis: Long = 3000) {
    repeat((millis / 100).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(5)
    }
}
