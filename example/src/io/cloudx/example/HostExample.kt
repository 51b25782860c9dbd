// The host example: plays the CloudX host under Robolectric for one network's adapter objects,
// found by class name as the host finds them, and prints every listener callback.
// Usage: example/run <network> <job,job,...> key=value ...   (see README.md)
package io.cloudx.example

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXNativeAd
import io.cloudx.sdk.CloudXNativeAdView
import io.cloudx.sdk.CloudXPrivacySettings
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.*
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.time.Duration
import kotlin.system.exitProcess

/**
 * System property through which main hands the command-line arguments to the JUnit test, because
 * JUnitCore creates HostExample itself and passes it no arguments.
 */
private const val ARGS = "example.args"
/**
 * Passed as the host SDK version to every adapter params type that takes one; the app-open params
 * take none.
 */
private const val SDK_VERSION = "1.0.0"

fun main(args: Array<String>) {
    System.setProperty(ARGS, args.joinToString("\u0001"))
    // Running through JUnitCore lets RobolectricTestRunner set up the Android environment before
    // Host.run executes.
    val result = JUnitCore().run(HostExample::class.java)
    result.failures.forEach { println(it.trace) }
    // The exit code is 0 only when the single test passed; an exception thrown by any job becomes
    // a failure whose trace was printed just above.
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
class HostExample {
    /**
     * Rebuilds the argument list from the property that main set and runs every requested job
     * inside this one test.
     */
    @Test
    fun run() = Host(System.getProperty(ARGS).split('\u0001')).run()
}

/**
 * Holds the parsed inputs and the state that all jobs share: one activity, one logger and one set
 * of server and local extras, all filled before the first job runs.
 */
private class Host(args: List<String>) {
    private val network = args[0]
    /**
     * The second argument is a comma-separated job list; blank entries are dropped, so
     * "init,,banner" runs two jobs and a missing argument runs none.
     */
    private val jobs = args.getOrElse(1) { "" }.split(',').filter { it.isNotBlank() }
    /**
     * Each later argument is split at its first '=': "a=b=c" gives key "a" and value "b=c", and an
     * argument without '=' gets an empty value.
     */
    private val inputs = args.drop(2).map { it.substringBefore('=') to it.substringAfter('=', "") }
    /**
     * One activity, created and resumed by Robolectric, serves as the context for every adapter
     * call and as the parent of every shown view.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val logger = CloudXLogger(network)
    private val serverExtras = Bundle()
    private val localExtras = mutableMapOf<String, Any>()
    private var adm = ""
    private var consent: Boolean? = null
    private var doNotSell: Boolean? = null
    /**
     * This is read on each use. Bundle.getString yields null when ad_unit_id was stored as a
     * Boolean or Bundle, so the fallback applies then as well.
     */
    private val adUnitId get() = serverExtras.getString("ad_unit_id") ?: "example-ad-unit"

    fun run() {
        // Inputs are applied in order, so a repeated key overwrites the earlier value. consent and
        // do_not_sell accept only an exact "true" or "false"; any other value leaves them null.
        for ((key, value) in inputs) when {
            key == "adm" -> adm = value
            key == "consent" -> consent = value.toBooleanStrictOrNull()
            key == "do_not_sell" -> doNotSell = value.toBooleanStrictOrNull()
            key.startsWith("meta:") -> putMetaData(key.removePrefix("meta:"), value)
            // Local values become Boolean only for an exact "true" or "false" and otherwise stay
            // Strings. Only the native job passes these extras on.
            key.startsWith("local:") -> localExtras[key.removePrefix("local:")] = value.toBooleanStrictOrNull() ?: value
            else -> putValue(serverExtras, key, parse(value))
        }
        // Jobs run in the given order. Each job is followed by settle, so callbacks posted late by
        // one job print under its own header before the next job starts.
        for (job in jobs) {
            println("== $network $job")
            runJob(job)
            settle()
        }
    }

    /**
     * Each job looks up one object by a fixed class name. When that class is absent, find prints a
     * notice and returns null, and the job does nothing.
     */
    private fun runJob(job: String) {
        when (job) {
            "init" -> find<CloudXAdapterInitializer>("Initializer")?.initialize(
                CloudXAdapterInitParams(activity, serverExtras, false, SDK_VERSION, listener(), logger)
            )
            "extras" -> find<CloudXAdapterBidRequestExtrasProvider>("BidRequestExtrasProvider")?.provideExtras(
                CloudXAdapterBidExtrasParams(activity, requestedFormat(), adUnitId, serverExtras, SDK_VERSION, listener(), logger)
            )
            "privacy" -> find<CloudXAdapterPrivacyHandler>("PrivacyHandler")?.updatePrivacySettings(
                CloudXAdapterPrivacyParams(activity, CloudXPrivacySettings(consent, doNotSell), logger)
            )
            "metadata" -> find<CloudXAdapterMetadataProvider>("MetadataProvider")?.run {
                println("adapterVersion=$adapterVersion networkSdkVersion=$networkSdkVersion minimumSdkVersion=$minimumSdkVersion " +
                    "minimumSdkVersionCode=$minimumSdkVersionCode adapterApiVersion=$adapterApiVersion extras=${show(extras)}")
            }
            "banner", "mrec" -> find<CloudXAdViewAdapterFactory>("AdViewFactory")?.let { factory ->
                var view: View? = null
                // Any job other than mrec that reaches here, which means banner, gets the standard
                // size.
                val size = if (job == "mrec") CloudXAdViewSize.MREC else CloudXAdViewSize.standard
                // The listener keeps the first argument of onAdLoaded as the view to show.
                val adapter = factory.create(CloudXAdViewAdapterParams(activity, adUnitId, adm, serverExtras, size, SDK_VERSION,
                    listener { name, args -> if (name == "onAdLoaded") view = args[0] as View }, logger))
                adapter.load(CloudXAdapterLoadParams())
                // Settling first lets an asynchronous onAdLoaded set view. If no load arrives
                // within the settle window, view stays null and nothing is shown.
                settle()
                // The loaded view becomes the activity content and is settled so it gets laid out
                // before one click is tried on it.
                view?.let { activity.setContentView(it); settle(); clickOnce(it) }
                // destroy runs whether or not the ad loaded.
                adapter.destroy()
            }
            "interstitial" -> find<CloudXInterstitialAdapterFactory>("InterstitialFactory")?.let { factory ->
                fullscreen<CloudXInterstitialAdapterListener> { l -> factory.create(CloudXInterstitialAdapterParams(activity, adUnitId, adm, serverExtras, SDK_VERSION, l, logger)) }
            }
            "rewarded" -> find<CloudXRewardedAdapterFactory>("RewardedFactory")?.let { factory ->
                fullscreen<CloudXRewardedAdapterListener> { l -> factory.create(CloudXRewardedAdapterParams(activity, adUnitId, adm, serverExtras, SDK_VERSION, CloudXReward(), l, logger)) }
            }
            "appopen" -> find<CloudXAppOpenAdapterFactory>("AppOpenFactory")?.let { factory ->
                fullscreen<CloudXAppOpenAdapterListener> { l -> factory.create(CloudXAppOpenAdapterParams(activity, adUnitId, adm, serverExtras, l, logger)) }
            }
            "native" -> find<CloudXNativeAdAdapterFactory>("NativeFactory")?.let { factory ->
                var ad: CloudXNativeAd? = null
                // The native adapter is the only one that receives localExtras. Its listener keeps
                // the ad delivered by onNativeAdLoaded.
                val adapter = factory.create(CloudXNativeAdAdapterParams(activity, adm, serverExtras, localExtras, SDK_VERSION,
                    listener { name, args -> if (name == "onNativeAdLoaded") ad = args[0] as CloudXNativeAd }, logger))
                adapter.load(CloudXAdapterLoadParams())
                settle()
                // The ad is shown and clicked only if onNativeAdLoaded arrived during the settle
                // above.
                ad?.let { showNative(it, adapter) }
                adapter.destroy()
            }
            else -> println("unknown job $job")
        }
    }

    /** Creates, loads, shows once loaded and destroys a fullscreen ad. */
    private inline fun <reified L : Any> fullscreen(create: (L) -> CloudXFullscreenAdapter) {
        // Set by the listener's onAdLoaded callback and checked after settling.
        var loaded = false
        val adapter = create(listener { name, _ -> if (name == "onAdLoaded") loaded = true })
        adapter.load(CloudXAdapterLoadParams())
        settle()
        // isAdReady is printed whether or not the ad loaded; show is called only when onAdLoaded
        // was seen.
        println("isAdReady=${adapter.isAdReady()}")
        if (loaded) {
            adapter.show(CloudXAdapterShowParams(activity))
            settle()
        }
        adapter.destroy()
    }

    /**
     * Prints every asset, builds a native ad view with one view per asset slot, registers it for
     * interaction, tells the adapter it is attached, then clicks once.
     */
    private fun showNative(ad: CloudXNativeAd, adapter: CloudXNativeAdAdapter) {
        println("assets: title=${ad.title} body=${ad.body} callToAction=${ad.callToAction} advertiser=${ad.advertiser} " +
            "starRating=${ad.starRating} icon=${ad.icon} mainImage=${ad.mainImage} mediaView=${ad.mediaView?.javaClass?.simpleName} " +
            "isExpired=${ad.isExpired}")
        val container = CloudXNativeAdView(activity).apply {
            titleView = TextView(activity); bodyView = TextView(activity); advertiserView = TextView(activity)
            callToActionView = TextView(activity); iconView = ImageView(activity)
            mediaContentViewGroup = FrameLayout(activity); starRatingContentViewGroup = FrameLayout(activity)
            // All seven slot views go into one LinearLayout that becomes mainView, so every slot
            // is part of the attached tree.
            val views = listOf(titleView, bodyView, advertiserView, callToActionView, iconView, mediaContentViewGroup, starRatingContentViewGroup)
            mainView = android.widget.LinearLayout(activity).apply { views.forEach { addView(it) } }
            addView(mainView)
        }
        // The container is attached before registration, so the ad registers views that are
        // already in the window.
        activity.setContentView(container)
        // Only the title, body, call-to-action and icon views are offered as clickable;
        // advertiser, media and star rating are not.
        val clickable = listOfNotNull(container.titleView, container.bodyView, container.callToActionView, container.iconView)
        println("prepareForInteraction=${ad.prepareForInteraction(clickable, container)}")
        adapter.onAttachedToAdViewContainer()
        settle()
        clickOnce(container)
    }

    /** Clicks the first view in the tree that has a click listener. */
    private fun clickOnce(root: View) {
        // Depth-first, parent before children, children in index order: the first view found with
        // a click listener wins.
        fun find(v: View): View? = if (v.hasOnClickListeners()) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // The click is followed by settle, so click callbacks print under the current job.
        find(root)?.let { println("click ${it.javaClass.simpleName}"); it.performClick(); settle() } ?: println("nothing to click")
    }

    /**
     * The extras job uses the format of the first job in the list that names one; for example,
     * "extras,rewarded" gives REWARDED. With no such job the format is BANNER.
     */
    private fun requestedFormat(): CloudXAdFormat = jobs.firstNotNullOfOrNull {
        mapOf("banner" to CloudXAdFormat.BANNER, "mrec" to CloudXAdFormat.MREC, "interstitial" to CloudXAdFormat.INTERSTITIAL,
            "rewarded" to CloudXAdFormat.REWARDED, "native" to CloudXAdFormat.NATIVE, "appopen" to CloudXAdFormat.APP_OPEN)[it]
    } ?: CloudXAdFormat.BANNER

    /**
     * Adapter entry points are Kotlin objects, reached through their static INSTANCE field on
     * io.cloudx.adapter.<network>.<name>. Only a missing class is reported and turned into null.
     */
    private inline fun <reified T> find(name: String): T? = try {
        Class.forName("io.cloudx.adapter.$network.$name").getField("INSTANCE").get(null) as T
    } catch (e: ClassNotFoundException) {
        println("$name is missing for $network")
        null
    }

    /** A listener of any host listener interface that prints each callback with its values. */
    private inline fun <reified L : Any> listener(crossinline also: (String, Array<Any?>) -> Unit = { _, _ -> }): L =
        Proxy.newProxyInstance(L::class.java.classLoader, arrayOf(L::class.java)) { proxy, method, args ->
            when (method.name) {
                "toString" -> "${L::class.java.simpleName}@host"
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === args?.get(0)
                else -> {
                    // The proxy receives null args for a callback that has no parameters, so an
                    // empty array is used in its place.
                    val values = args ?: emptyArray()
                    println("${method.name}(${values.joinToString { show(it) }})")
                    also(method.name, values)
                    // Every forwarded callback is answered with null, which fits listener methods
                    // that return Unit.
                    null
                }
            }
        } as L

    /** Lets the main looper run in bounded steps of virtual time, with short real pauses for background threads. */
    private fun settle() = repeat(30) {
        // Each of the 30 steps advances the main looper's clock by 100 ms and runs the tasks that
        // fall due. One settle therefore covers 3 s of virtual time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The short real sleep gives background threads time to post their results onto the main
        // looper.
        Thread.sleep(10)
    }

    private fun putMetaData(name: String, value: String) {
        // Robolectric's package info can be changed in place. Values land in the application's
        // metaData, where SDKs read manifest meta-data; a missing bundle is created and a repeated
        // name overwrites the old value.
        val info = shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).applicationInfo!!
        info.metaData = (info.metaData ?: Bundle()).apply { putString(name, value) }
    }

    /**
     * An exact "true" or "false" becomes a Boolean, a JSON object becomes a Bundle, and a
     * non-empty array of only objects becomes an ArrayList of Bundles. Everything else stays the
     * original text; for example, "5" stays the String "5".
     */
    private fun parse(value: String): Any = when (value) {
        "true", "false" -> value.toBoolean()
        else -> runCatching { JSONTokener(value).nextValue() }.getOrNull().let { json ->
            when {
                json is JSONObject -> json.toBundle()
                // An empty array, or one with any element that is not an object, falls through and
                // is kept as text.
                json is JSONArray && json.length() > 0 && (0 until json.length()).all { json.opt(it) is JSONObject } ->
                    (0 until json.length()).mapTo(ArrayList()) { json.getJSONObject(it).toBundle() }
                else -> value
            }
        }
    }

    /**
     * Each member value is parsed again from its string form, so nested objects become nested
     * Bundles: {"a":1,"b":true} gives a="1" and b=true.
     */
    private fun JSONObject.toBundle(): Bundle = Bundle().also { b ->
        keys().forEach { k -> putValue(b, k, opt(k).let { if (it is JSONObject || it is JSONArray) parse(it.toString()) else it.toString().let(::parse) }) }
    }

    /**
     * parse builds ArrayLists only from Bundles, which is why the unchecked cast in the list
     * branch holds.
     */
    @Suppress("UNCHECKED_CAST")
    private fun putValue(b: Bundle, key: String, value: Any) = when (value) {
        is Boolean -> b.putBoolean(key, value)
        is Bundle -> b.putBundle(key, value)
        is ArrayList<*> -> b.putParcelableArrayList(key, value as ArrayList<Bundle>)
        else -> b.putString(key, value.toString())
    }

    /**
     * Bundle keys are printed in sorted order and values are rendered recursively, so the output
     * is stable; views print only their class name.
     */
    private fun show(value: Any?): String = when (value) {
        is Bundle -> value.keySet().sorted().joinToString(", ", "Bundle{", "}") { "$it=${show(@Suppress("DEPRECATION") value.get(it))}" }
        is List<*> -> value.joinToString(", ", "[", "]") { show(it) }
        is View -> value.javaClass.simpleName
        else -> value.toString()
    }
}
