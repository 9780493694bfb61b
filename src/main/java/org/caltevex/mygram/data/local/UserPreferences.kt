package org.caltevex.mygram.data.local

import android.content.Context
import android.content.SharedPreferences
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

/**
 * UserPreferences - Хранилище пользовательских настроек через SharedPreferences
 * Использует простые JSON строки для сериализации данных
 */
@Singleton
class UserPreferences @Inject constructor(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(
        "mygram_prefs",
        android.content.Context.MODE_PRIVATE
    )

    // Sentinel file in noBackupFilesDir — not restored from backup, unlike prefs.
    // Its absence marks a fresh install; the stored server config is then removed.
    private val restoreSentinelFile = File(context.noBackupFilesDir, "prefs_sentinel")

    /**
     * Runs on construction, so every getter already sees the config removed on a fresh install.
     */
    init {
        ensureFreshInstallDefaults()
    }

    private fun ensureFreshInstallDefaults() {
        if (!restoreSentinelFile.exists()) {
            // The sentinel is written before the config is removed. If the write fails,
            // runCatching hides the error, and the next start treats the app as a fresh install
            // again and removes the server config again.
            restoreSentinelFile.parentFile?.mkdirs()
            runCatching { restoreSentinelFile.writeText("1") }
            // Only the server config is reset. The profile, contacts, registration flag and other
            // restored values are kept.
            if (prefs.contains(KEY_SERVER_CONFIG)) {
                prefs.edit().remove(KEY_SERVER_CONFIG).apply()
            }
        }
    }

    companion object {
        private const val KEY_USER_PROFILE = "user_profile"
        private const val KEY_CONTACTS = "contacts"
        private const val KEY_SERVER_CONFIG = "server_config"
        private const val KEY_CALL_HISTORY = "call_history"
        private const val KEY_HAS_COMPLETED_REGISTRATION = "has_completed_registration"
        private const val KEY_ICE_TRANSPORT_POLICY = "ice_transport_policy"
        private const val KEY_IS_EXPERT_MODE = "is_expert_mode"
        private const val KEY_CONFERENCE_SECTION_COLLAPSED_PREFIX = "conf_section_collapsed_"
    }

    // ==================== USER PROFILE ====================

    fun getUserProfileJson(): String? = prefs.getString(KEY_USER_PROFILE, null)

    fun saveUserProfileJson(json: String) {
        prefs.edit().putString(KEY_USER_PROFILE, json).apply()
    }

    // ==================== CONTACTS ====================

    /** Returns stored contacts JSON, or null if none. */
    fun getContactsJson(): String? = prefs.getString(KEY_CONTACTS, null)

    /** Removes stored contacts JSON. */
    fun clearMigratedContacts() {
        prefs.edit().remove(KEY_CONTACTS).apply()
    }

    // ==================== SERVER CONFIG ====================

    fun getServerConfigJson(): String? = prefs.getString(KEY_SERVER_CONFIG, null)

    fun saveServerConfigJson(json: String) {
        prefs.edit().putString(KEY_SERVER_CONFIG, json).apply()
    }

    // ==================== CALL HISTORY ====================

    fun getCallHistoryJson(): String? = prefs.getString(KEY_CALL_HISTORY, null)

    fun saveCallHistoryJson(json: String) {
        prefs.edit().putString(KEY_CALL_HISTORY, json).apply()
    }

    // ==================== REGISTRATION FLAG ====================

    /**
     * Check if user completed registration
     */
    fun hasCompletedRegistration(): Boolean {
        // Defaults to false, so a new or cleared store counts as not registered.
        return prefs.getBoolean(KEY_HAS_COMPLETED_REGISTRATION, false)
    }

    /**
     * Set registration completed status
     */
    fun setCompletedRegistration(completed: Boolean) {
        prefs.edit().putBoolean(KEY_HAS_COMPLETED_REGISTRATION, completed).apply()
    }

    // ==================== EXPERT MODE ====================

    /**
     * Get expert mode setting from preferences
     * @return true/false if set, null if not yet set
     */
    fun isExpertMode(): Boolean? {
        // contains() separates "never set" (null) from an explicit false, which getBoolean alone
        // cannot do.
        return if (prefs.contains(KEY_IS_EXPERT_MODE)) {
            prefs.getBoolean(KEY_IS_EXPERT_MODE, false)
        } else {
            null
        }
    }

    /**
     * Set expert mode setting
     */
    fun setExpertMode(isExpert: Boolean) {
        prefs.edit().putBoolean(KEY_IS_EXPERT_MODE, isExpert).apply()
    }

    // ==================== ICE SETTINGS ====================

    /** Returns the raw stored ICE transport policy value, or null if never saved. */
    fun getIceTransportPolicy(): String? = prefs.getString(KEY_ICE_TRANSPORT_POLICY, null)

    fun saveIceTransportPolicy(value: String) {
        prefs.edit().putString(KEY_ICE_TRANSPORT_POLICY, value).apply()
    }

    // ==================== UNREAD COUNTS ====================

    fun saveUnreadCount(contactId: String, count: Int) {
        // Each contactId gets its own key, "unread_<contactId>". A missing entry reads as 0.
        prefs.edit().putInt("unread_$contactId", count).apply()
    }

    fun getUnreadCount(contactId: String): Int {
        return prefs.getInt("unread_$contactId", 0)
    }

    // ==================== UI PREFS ====================

    fun isConferenceSectionExpanded(serverId: String): Boolean {
        // The stored value is the expanded flag despite the "collapsed" prefix. A server with no
        // entry is expanded (true).
        return prefs.getBoolean("${KEY_CONFERENCE_SECTION_COLLAPSED_PREFIX}$serverId", true)
    }

    fun setConferenceSectionExpanded(serverId: String, isExpanded: Boolean) {
        prefs.edit().putBoolean("${KEY_CONFERENCE_SECTION_COLLAPSED_PREFIX}$serverId", isExpanded).apply()
    }

    // ==================== CLEAR ALL ====================

    fun clearAll() {
        // Only "mygram_prefs" is cleared. The sentinel file stays, so the fresh-install reset will
        // not run again after this.
        prefs.edit().clear().apply()
    }
}
