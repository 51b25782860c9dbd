package io.cloudx.adapter

import android.os.Looper
import io.cloudx.sdk.CloudXLogger
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.time.Duration

/** Every callback a [Recorder.listener] received, as "name" with its arguments. */
class Recorder<L : Any>(type: Class<L>) {
    val calls: MutableList<Pair<String, List<Any?>>> = java.util.Collections.synchronizedList(mutableListOf())
    val names get() = synchronized(calls) { calls.map { it.first } }

    @Suppress("UNCHECKED_CAST")
    val listener: L = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
        when (method.name) {
            "toString" -> "Recorder"
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === args?.get(0)
            else -> { calls += method.name to (args?.toList() ?: emptyList()); null }
        }
    } as L

    fun args(name: String): List<Any?> = synchronized(calls) { calls.first { it.first == name }.second }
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

/**
 * Waits for a result that a background thread delivers: until [done] holds, up to [limitMs] of real time,
 * running the main looper in between unless [runMainLooper] is false.
 */
fun settleUntil(limitMs: Long = 10_000, runMainLooper: Boolean = true, done: () -> Boolean) {
    val end = System.nanoTime() + limitMs * 1_000_000
    while (!done() && System.nanoTime() < end) if (runMainLooper) settle(100) else Thread.sleep(10)
}
