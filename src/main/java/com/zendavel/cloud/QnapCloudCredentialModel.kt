/*
 * Declares storage of an access and refresh token pair keyed by qid, offering a plain and a
 * suspend form of every operation for invalidating, setting, reading and removing it.
 */
package com.zendavel.cloud

/**
 * manage [QnapCloud] calls access token.
 */
interface QnapCloudCredentialModel {

    /**
     * Declared to throw InterruptedException, so Java callers must handle it; the suspend form
     * carries no such declaration.
     */
    @Throws(InterruptedException::class)
    fun invalidateCloudCredential(qid: String)

    suspend fun invalidateCloudCredentialSuspend(qid: String)

    fun invalidateAccessToken(qid: String)

    suspend fun invalidateAccessTokenSuspend(qid: String)

    fun setCloudCredential(
        qid: String,
        accessToken: String,
        refreshToken: String
    )

    suspend fun setCloudCredentialSuspend(
        qid: String,
        accessToken: String,
        refreshToken: String
    )

    /**
     * Unlike the three-argument overload, this one takes a refresh-behavior string and returns a
     * Boolean.
     */
    fun setCloudCredential(
        qid: String,
        accessToken: String,
        refreshToken: String,
        tokenRefreshBehavior: String
    ): Boolean

    suspend fun setCloudCredentialSuspend(
        qid: String,
        accessToken: String,
        refreshToken: String,
        tokenRefreshBehavior: String
    ): Boolean

    fun getCredential(qid: String): QnapCloud.Credential?

    suspend fun getCredentialSuspend(qid: String): QnapCloud.Credential?

    fun removeCredential(qid: String): Boolean

    suspend fun removeCredentialSuspend(qid: String): Boolean
}
