/*
 * Maps a stored string to an ICE transport policy; only "relay" gives RELAY, and null or any other
 * value gives ALL.
 */
package org.caltevex.mygram.domain.model

enum class IceTransportPolicyOption(val value: String) {
    ALL("all"),
    RELAY("relay");

    companion object {
        fun fromValue(value: String?): IceTransportPolicyOption =
            if (value == RELAY.value) RELAY else ALL
    }
}
