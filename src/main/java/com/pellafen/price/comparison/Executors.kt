package com.pellafen.price.comparison

import java.util.concurrent.Executors

/**
 * One background thread for database work, so writes run in the order they are asked for.
 */
private val IO_EXECUTOR = Executors.newSingleThreadExecutor()

/**
 * Runs f on the shared background thread, off the main thread.
 */
fun ioThread(f: () -> Unit) {
    IO_EXECUTOR.execute(f)
}
