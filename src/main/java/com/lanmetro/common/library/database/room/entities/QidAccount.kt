/*
 * Immutable account record holding tokens, contact details, timestamps and status, with a default
 * for every field.
 */
package com.lanmetro.common.library.database.room.entities

data class QidAccount(
    val userId: String = "",
    val site: String = "",
    val tokenRefreshBehavior: String? = null,
    val accessToken: String = "",
    val refreshToken: String = "",
    val displayName: String = "",
    val email: String = "",
    val phone: String = "",
    val createTime: Long = 0,
    val lastUpdateTime: Long = 0,
    val status: QidStatus = QidStatus.ACTIVE
) {
    val firstEmail: String
        get() = email.split(',').firstOrNull() ?: email
    /**
     * Same first-of-a-comma-list rule as firstEmail.
     */
    val firstPhone: String
        get() = phone.split(',').firstOrNull() ?: phone
}
