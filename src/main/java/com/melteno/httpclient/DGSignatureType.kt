/*
 * Two signature kinds, each mapped by getName to a lowercase string.
 */
package com.melteno.httpclient

enum class DGSignatureType {
    Client, Server;

    fun getName(): String = when (this) {
        Client -> "client"
        Server -> "server"
    }
}
