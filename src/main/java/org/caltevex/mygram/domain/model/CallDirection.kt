/*
 * Two-value enum marking whether a call was received or placed.
 */
package org.caltevex.mygram.domain.model

enum class CallDirection {
    INCOMING,
    OUTGOING
}
