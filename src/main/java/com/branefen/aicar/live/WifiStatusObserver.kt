/*
 * Singleton that, after init, watches Wi-Fi transport networks through a ConnectivityManager
 * callback and forwards each loss or arrival to the main thread, where every registered listener
 * gets its owner's started state as isForeground. init also registers a receiver that keeps
 * reconnectPending in step with Wi-Fi connect and disconnect broadcasts. switchNetworkBinding and
 * awaitNetworkBinding request a network of a given transport and bind the whole process to it;
 * they share one bindCallback. The await form suspends until that bind happens or a 3 second
 * timeout returns false.
 */
package com.branefen.aicar.live

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CompletableDeferred
import kotlin.LazyThreadSafetyMode

// 工具类设计为单例模式
class WifiStatusObserver private constructor() {

    /**
     * Application context, so the singleton never holds an Activity; null until init, and the
     * receiver registration and manager re-fetches go through it.
     */
    private var appContext: Context? = null

    /**
     * Null until init, so calls made through it before then are skipped by the safe calls; the
     * binding methods replace it before each new request.
     */
    private var connectivityManager: ConnectivityManager? = null

    /**
     * ConnectivityManager callbacks arrive off the main thread; posting here runs notification on
     * the thread that delivers lifecycle events.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private val wifiReceiver = WifiReceiver()

    /**
     * True between ON_START and ON_STOP of each owner; an owner with no entry reads as background.
     */
    private val lifecycleStates = HashMap<LifecycleOwner, Boolean>()

    /**
     * One listener per owner; registering the same owner again replaces its listener but adds a
     * second lifecycle observer.
     */
    private val lifecycleListeners = HashMap<LifecycleOwner, NetworkStateListener>()

    private var lostTimeMillis: Long = 0
    /**
     * Single instances so removeCallbacks can find them: two onLost calls before the main thread
     * runs the first post give listeners one loss, not two.
     */
    private val onLostRunnable = Runnable {
        notifyNetworkLost()
    }
    private val onAvailableRunnable = Runnable {
        notifyNetworkAvailable()
    }

    /**
     * Each event cancels any pending runnable of its kind and posts it again, so at most one of
     * each waits on the main thread.
     */
    private val defaultCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onLost(network: Network) {
            super.onLost(network)
            lostTimeMillis = System.currentTimeMillis()
            mainHandler.removeCallbacks(onLostRunnable)
            mainHandler.post(onLostRunnable)
        }

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            mainHandler.removeCallbacks(onAvailableRunnable)
            mainHandler.post(onAvailableRunnable)
        }
    }

    companion object {
        /**
         * Synchronized lazy creation gives one instance even when first read from several threads
         * at once.
         */
        val instance: WifiStatusObserver by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            WifiStatusObserver()
        }
    }

    /**
     * Must run before any other use: it sets appContext and connectivityManager, then registers
     * the Wi-Fi callback and the broadcast receiver. Each call registers both again.
     */
    fun init(
        context: Context
    ) {
        this.appContext = context.applicationContext
        connectivityManager = appContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        registerDefaultCallback()
        registerWifiReceiver()
    }

    /**
     * isForeground is the owner's started state when the main thread delivers the event, not when
     * the network changed.
     */
    interface NetworkStateListener {
        fun onNetworkLost(isForeground: Boolean)

        fun onNetworkAvailable(isForeground: Boolean)
    }

    /**
     * Starts the owner as background; addObserver replays events up to the owner's current state,
     * so an already started owner is marked foreground at once. Both entries are dropped on
     * ON_DESTROY.
     */
    fun registerLifecycleListener(lifecycleOwner: LifecycleOwner, listener: NetworkStateListener) {
        lifecycleStates[lifecycleOwner] = false
        lifecycleListeners[lifecycleOwner] = listener

        lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when(event) {
                    Lifecycle.Event.ON_START -> lifecycleStates[lifecycleOwner] = true
                    Lifecycle.Event.ON_STOP -> lifecycleStates[lifecycleOwner] = false
                    Lifecycle.Event.ON_DESTROY -> {
                        lifecycleStates.remove(lifecycleOwner)
                        lifecycleListeners.remove(lifecycleOwner)
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * Calls every listener with its owner's flag; order follows HashMap iteration, not
     * registration order, and the null checks skip an owner whose entry is gone.
     */
    private fun notifyNetworkLost() {
        if (lifecycleListeners.isNotEmpty()) {
            for (lifecycleOwner in lifecycleListeners.keys) {
                val listener = lifecycleListeners[lifecycleOwner] ?: continue
                val isForeground = lifecycleStates[lifecycleOwner] ?: false
                listener.onNetworkLost(isForeground)
            }
        }
    }

    private fun notifyNetworkAvailable() {
        if (lifecycleListeners.isNotEmpty()) {
            for (lifecycleOwner in lifecycleListeners.keys) {
                val listener = lifecycleListeners[lifecycleOwner] ?: continue
                val isForeground = lifecycleStates[lifecycleOwner] ?: false
                listener.onNetworkAvailable(isForeground)
            }
        }
    }

    /**
     * Last network a bind callback bound the process to, set only when the requested transport was
     * TRANSPORT_WIFI.
     */
    private var boundNetwork: Network? = null


    /**
     * registerNetworkCallback only listens and requests nothing, and the Wi-Fi transport filter
     * keeps cellular and other networks from reaching the listeners.
     */
    private fun registerDefaultCallback() {
        connectivityManager?.registerNetworkCallback(
            NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build(),
            defaultCallback
        )
    }

    /**
     * The one outstanding requestNetwork callback, shared by both binding methods; whichever runs
     * next unregisters it before replacing it, so only one request stays live.
     */
    private var bindCallback: ConnectivityManager.NetworkCallback? = null


    /**
     * 注册WIFI连接状态监听
     */
    private fun registerWifiReceiver() {
        val intentFilter = IntentFilter()

        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        appContext?.registerReceiver(wifiReceiver, intentFilter)
    }

    inner class WifiReceiver : BroadcastReceiver() {
        override fun onReceive(
            context: Context?,
            intent: Intent?,
        ) {
            if (intent == null) {
                return
            }
            if (intent.action.equals(WifiManager.RSSI_CHANGED_ACTION)) {

            }
            if (intent.action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                val wifiState = intent.getIntExtra(
                    WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_DISABLED
                )
            }

            if (intent.action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                val parcelableExtra = intent.getParcelableExtra<NetworkInfo>(
                    WifiManager.EXTRA_NETWORK_INFO
                )
                // A missing extra gives a null state, which falls to the else branch like
                // CONNECTING and other states and leaves reconnectPending unchanged.
                val state = parcelableExtra?.state
                when (state) {
                    NetworkInfo.State.CONNECTED -> {
                        println("123->  WifiReceiver wifi连接 ")
                        if (reconnectPending) {
                            reconnectPending = false
                        }
                    }

                    NetworkInfo.State.DISCONNECTED -> {
                        println("123->  WifiReceiver wifi断开 ")
                        reconnectPending = true
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * Starts true, so it reads as pending until the first CONNECTED broadcast; set again on each
     * DISCONNECTED.
     */
    private var reconnectPending = true

    /**
     * 切换链路之前unregisterNetWork跟bindprocess
     */
    fun switchNetworkBinding(
        networkType: Int
    ) {
        // The first call uses ProcessBindCallback; later calls unregister the previous callback,
        // printing and ignoring any error, and use ProcessBindRetryCallback. Returns at once; the
        // bind happens later in onAvailable.
        try {
            if (null == bindCallback) {
                bindCallback =
                    ProcessBindCallback(
                        networkType,
                        this@WifiStatusObserver
                    )
            } else {
                try {
                    bindCallback?.let {
                        connectivityManager?.unregisterNetworkCallback(
                            it
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                connectivityManager = appContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                bindCallback =
                    ProcessBindRetryCallback(
                        networkType,
                        this@WifiStatusObserver
                    )
            }
            // Asks for an unrestricted, trusted, internet-capable network of the given transport.
            // The request stays active until its callback is unregistered, so later matching
            // networks can fire onAvailable again and rebind the process.
            val builder = NetworkRequest.Builder()
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            builder.addTransportType(networkType)
            bindCallback?.let { connectivityManager?.requestNetwork(builder.build(), it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * bindProcessToNetwork needs API 23, so on older devices onAvailable does nothing; otherwise
     * sockets the process opens from then on use the granted network.
     */
    private class ProcessBindCallback(
        private val networkType: Int,
        private val observer: WifiStatusObserver
    ) : NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (NetworkCapabilities.TRANSPORT_WIFI == networkType) {
                    observer.boundNetwork = network
                    println("===============网络切换到 1 bindNetwork = network")
                }
                observer.connectivityManager?.bindProcessToNetwork(network)
                println("===============网络切换到 1 $networkType")
            }
        }
    }

    /**
     * Same behaviour as ProcessBindCallback, differing only in its log text.
     */
    private class ProcessBindRetryCallback(
        private val networkType: Int,
        private val observer: WifiStatusObserver
    ) : NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (NetworkCapabilities.TRANSPORT_WIFI == networkType) {
                    observer.boundNetwork = network
                    println("===============网络切换到 2 bindNetwork = network")
                }
                observer.connectivityManager?.bindProcessToNetwork(network)
                println("===============网络切换到 2 $networkType")
            }
        }
    }

    /**
     * Returns true once the requested network is available and bound, or false if 3000 ms pass
     * first. Example: asking for TRANSPORT_CELLULAR with no mobile data clears the process
     * binding, gets no onAvailable and returns false after 3 s; an exception before the request
     * also ends in false by that timeout.
     */
    suspend fun awaitNetworkBinding(networkType: Int): Boolean {
        val deferred = CompletableDeferred<Boolean>()
        // 切换前先解绑进程
        if (networkType == NetworkCapabilities.TRANSPORT_CELLULAR) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectivityManager?.bindProcessToNetwork(null)
            }
        }

        // The timeout is never removed; once the deferred has completed, isActive is false and the
        // late run does nothing.
        mainHandler.postDelayed({
            if (deferred.isActive) {
                AppLogger.writeTaggedLog("======== changeNetWorkBind 2 $networkType  未响应", "ota")
                deferred.complete(false)
            }
        }, 3000L)

        // Same replace-and-unregister sequence as switchNetworkBinding, with callbacks that
        // complete this call's deferred.
        try {
            if (null == bindCallback) {
                bindCallback =
                    ProcessBindAwaitCallback(
                        networkType,
                        this@WifiStatusObserver,
                        deferred
                    )
            } else {
                try {
                    bindCallback?.let { connectivityManager?.unregisterNetworkCallback(it) }
                } catch (e: Exception) {
                    e.printStackTrace()
                    AppLogger.writeTaggedLog("======== changeNetWorkBind unregisterNetworkCallback error=$e", "ota")
                }
                connectivityManager = appContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                bindCallback =
                    ProcessBindRetryAwaitCallback(
                        networkType,
                        this@WifiStatusObserver,
                        deferred
                    )
            }
            val builder = NetworkRequest.Builder()
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            builder.addTransportType(networkType)
            bindCallback?.let { bindCallback2 ->
                connectivityManager?.requestNetwork(
                    builder.build(),
                    bindCallback2
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return deferred.await()
    }

    /**
     * The first onAvailable completes the deferred with true; later ones rebind, but complete has
     * no effect on a finished deferred. Below API 23 it reports true without binding.
     */
    private class ProcessBindAwaitCallback(
        private val networkType: Int,
        private val observer: WifiStatusObserver,
        private val deferred: CompletableDeferred<Boolean>
    ) : NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (NetworkCapabilities.TRANSPORT_WIFI == networkType) {
                    observer.boundNetwork = network
                    println("===============网络切换到 1 bindNetwork = network")
                }
                observer.connectivityManager?.bindProcessToNetwork(network)
                AppLogger.writeTaggedLog("===============网络切换到 1 $networkType", "ota")
                deferred.complete(true)
            } else {
                deferred.complete(true)
            }
        }
    }

    /**
     * Same as ProcessBindAwaitCallback apart from its log text.
     */
    private class ProcessBindRetryAwaitCallback(
        private val networkType: Int,
        private val observer: WifiStatusObserver,
        private val deferred: CompletableDeferred<Boolean>
    ) : NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (NetworkCapabilities.TRANSPORT_WIFI == networkType) {
                    observer.boundNetwork = network
                    println("===============网络切换到 2 bindNetwork = network")
                }
                observer.connectivityManager?.bindProcessToNetwork(network)
                AppLogger.writeTaggedLog("===============网络切换到 2 $networkType", "ota")
                deferred.complete(true)
            } else {
                deferred.complete(true)
            }
        }
    }
}
