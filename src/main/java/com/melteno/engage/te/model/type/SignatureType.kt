/*
 * Distinguishes client from server signatures, and maps each constant to a lowercase name.
 */
package com.melteno.engage.te.model.type

enum class SignatureType {
    Client,
    Server;

    fun getName(): String = when (this) {
        Client -> "client"
        Server -> "server"
    }
}
