/*
 * Pairs a display name with a push token for a user profile.
 */
package org.caltevex.mygram.domain.model

data class UserProfile(
    val name: String,
    val pushToken: String,
)
