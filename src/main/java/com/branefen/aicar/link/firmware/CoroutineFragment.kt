/*
 * A ViewModel that provides a coroutine scope on the main dispatcher and forwards lifecycle
 * events, handed in through onLifecycleEvent, to overridable hooks. Coroutines in scope share one
 * SupervisorJob, so one failing child does not cancel its siblings. Uncaught errors go to
 * onCoroutineError through the installed handler. onDestroy cancels the supervisor, after which
 * scope runs no new work.
 */
package com.branefen.aicar.link.firmware

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

open class CoroutineFragment: ViewModel() {

    /**
     * Holds the ViewModel so that subclasses' onCoroutineError overrides receive the errors.
     */
    private class CoroutineErrorHandler(key: CoroutineExceptionHandler.Key, private val session: CoroutineFragment) : CoroutineExceptionHandler, AbstractCoroutineContextElement(key) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            session.onCoroutineError(exception)
        }
    }
    /**
     * Starts true, becomes false on pause or stop, and becomes true again on resume.
     */
    private var resumed: Boolean = true
    /**提供运行在Activity或Fragment的生命周期的协程*/
    protected val scope : CoroutineScope
    private val supervisorJob = SupervisorJob()
    private val exceptionHandler:CoroutineExceptionHandler = CoroutineErrorHandler(CoroutineExceptionHandler.Key, this)

    /**协程job管理*/
    private val jobsById: HashMap<Long, Job?> = hashMapOf()
    private val jobsByKey: HashMap<String, Job?> = hashMapOf()
    /**取消job*/
    fun cancelJobs() {
        // Cancelling the SupervisorJob is permanent: coroutines launched in scope afterwards start
        // already cancelled.
        supervisorJob.cancel()
    }

    init {
        scope = CoroutineScope(Dispatchers.Main + supervisorJob + exceptionHandler)
    }
    /**
     * ON_ANY and any other event fall through to the empty branch.
     */
    fun onLifecycleEvent(event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                onCreate()
            }
            Lifecycle.Event.ON_START -> {
                onStart()
            }
            Lifecycle.Event.ON_RESUME->{
                onResume()
            }
            Lifecycle.Event.ON_PAUSE ->{
                onPause()
            }
            Lifecycle.Event.ON_STOP -> {
                onStop()
            }
            Lifecycle.Event.ON_DESTROY->{
                onDestroy()
            }
            else -> {}
        }
    }

    open fun onResume() {
        resumed = true
        println(" fragment ON_RESUME ${this::class.java.name}" )
    }

    open fun onPause(){
        resumed = false
        println(" fragment ON_PAUSE ${this::class.java.name}" )
    }

    open fun onStop(){
        resumed = false
        println(" fragment ON_STOP ${this::class.java.name}" )
    }

    open fun onDestroy(){
        cancelJobs()
    }

    open fun onCreate() {
    }


    protected open fun onStart() {

    }
    /**
     * Reached for exceptions thrown by launch-style coroutines, not for failures held in async
     * results.
     */
    protected open fun onCoroutineError(throwable: Throwable){
        throwable.printStackTrace()
    }
}
