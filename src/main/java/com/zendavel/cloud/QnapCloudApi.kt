package com.zendavel.cloud

import com.zendavel.cloud.data.CloudAccessTokenInfo
import com.zendavel.cloud.data.CloudObject
import com.zendavel.cloud.data.CloudObjectPath
import com.zendavel.cloud.data.CloudSort
import com.zendavel.cloud.data.CloudSpace
import com.zendavel.cloud.data.CloudSupportRegion
import com.zendavel.cloud.data.QidUserProfile
import com.zendavel.tutkcontroller.definevalue.CloudDeviceInfo

/**
 * Qnap cloud APIs.
 */
interface QnapCloudApi {
    /**
     * Aggregate of every cloud API group. Because it both extends Credential, Storage and Common
     * and exposes each as a property, callers can invoke methods directly or pass a single group
     * on to code that should see only that part.
     */
    interface All : Credential, Storage, Common {
        /**
         * Exposes the credential group on its own so a caller can hand out token operations
         * without also handing out storage or device calls.
         */
        val credential: Credential
        val storage: Storage
        val common: Common
    }

    /**
     * Same aggregate as All but without token operations, for callers that should reach storage
     * and device data yet never refresh or exchange tokens.
     */
    interface AllWithoutCredential : Storage, Common {
        val storage: Storage
        val common: Common
    }

    /**
     * Object storage operations. Every call is suspending and returns a CloudResult, so failures
     * arrive as a result value that the caller must check rather than as a thrown exception. Paged
     * listings take a cursor and an offset together with sort and kind filters, and an empty
     * string for an id or cursor is the default meaning none given. For createObject and
     * postObjectContent, a size, modifiedDate or multiPartSize of -1 is the default meaning not
     * given. When isMultiPart is true, the upload id and the per-part ETags from that upload are
     * passed back to completeUpload, so the etagList order has to follow the part numbers. The
     * batch operations such as copyObjects, moveObjects, deleteObjects, recycleObjects and
     * recoverObjects return a single Boolean for the whole list, so a caller cannot tell from it
     * which ids succeeded. The recycle and recover calls pair with getRecycleBin and
     * clearRecycleBin. getRecycleBin, unlike searchObjects, has no isRecycled flag because it
     * always lists recycled objects.
     */
    interface Storage {
        /**
         * [getSpaceLayer] list all [CloudSpace]s belong to the user.
         *
         * @param cursor: The object key of the last object in the current object list
         * @param limit: Limits the maximum number of objects in a list
         * @param offset: The offset for the current object list
         * @param sortList: Sort key
         */
        suspend fun getSpaceLayer(
            cursor: String = "",
            offset: Int = 0,
            limit: Int = 100,
            sortList: List<CloudSort> = listOf(),
        ): CloudResult<CloudLayer<CloudSpace>>

        /**
         * [getSpace] by [spaceId].
         */
        suspend fun getSpace(spaceId: String): CloudResult<CloudSpace>

        /**
         * [updateSpace] by [spaceId], change to [newName].
         */
        suspend fun updateSpace(spaceId: String, newName: String = ""): CloudResult<CloudSpace>

        /**
         * [getObjectLayer] list objects at [parentId] belong to the user.
         *
         * @param cursor: The ObjectId value of the last object in the current object list
         * @param offset: The offset for the current object list
         * @param sortList: Sort key
         */
        suspend fun getObjectLayer(
            spaceId: String,
            parentId: String = "",
            cursor: String = "",
            offset: Int = 0,
            sortList: List<CloudSort> = emptyList(),
            kindList: List<CloudObject.Kind> = emptyList()
        ): CloudResult<CloudLayer<CloudObject>>

        /**
         * [getObject] get an object in the [spaceId] by the [objectId].
         *
         * @param isShowVer: List object versions (if available)
         */
        suspend fun getObject(
            objectId: String,
            spaceId: String,
            verId: String = "",
            isShowVer: Boolean = false,
        ): CloudResult<CloudObject>

        /**
         * [getPath] by [objectId].
         */
        suspend fun getPath(objectId: String): CloudResult<CloudObjectPath>

        /**
         * [supportRegion] This API provides information on all locations where cloud storage is supported.
         * This information can be used to request object storage in the specific region.
         */
        suspend fun supportRegion(): CloudResult<CloudSupportRegion>

        /**
         * [searchObjects] by [keywords] under [parentId].
         */
        suspend fun searchObjects(
            spaceId: String,
            keywords: List<String>,
            parentId: String = "",
            cursor: String = "",
            offset: Int = 0,
            limit: Int = 100,
            isRecycled: Boolean = false,
            sortList: List<CloudSort> = emptyList(),
            kindList: List<CloudObject.Kind> = emptyList()
        ): CloudResult<CloudLayer<CloudObject>>

        /**
         * [getRecycleBin] objects belong to the user.
         * @param spaceId: id of space
         * @param cursor: Object key for paging
         * @param offset: The offset for the current Object list
         * @param sortList: Sort key
         */
        suspend fun getRecycleBin(
            spaceId: String,
            cursor: String = "",
            offset: Int = 0,
            sortList: List<CloudSort> = emptyList(),
            kindList: List<CloudObject.Kind> = emptyList(),
        ): CloudResult<CloudLayer<CloudObject>>

        /**
         * [clearRecycleBin] of the [spaceId].
         */
        suspend fun clearRecycleBin(spaceId: String): CloudResult<Boolean>

        /**
         * [createObject] with given [name], [spaceId], [parentId], [kind].
         *
         * @param isMultiPart: Enables multi-part upload.
         */
        suspend fun createObject(
            spaceId: String,
            parentId: String = "",
            name: String,
            kind: CloudObject.Kind,
            size: Long = -1,
            mime: String = "",
            modifiedDate: Long = -1,
            isMultiPart: Boolean = false,
            multiPartSize: Long = -1
        ): CloudResult<CloudObject>

        /**
         *  [postObjectContent] to indicate the [size], [modifiedDate] and [isMultiPart].
         */
        suspend fun postObjectContent(
            objectId: String,
            size: Long = -1,
            modifiedDate: Long = -1,
            isMultiPart: Boolean = false,
            multiPartSize: Long = -1
        ): CloudResult<CloudObject>

        /**
         * [completeUpload], after uploaded the content to cloud.
         *
         * @param uploadId: The Upload Id that identifies the multipart upload to be completed.
         * @param etagList: A set of ETags that index to part numbers.
         */
        suspend fun completeUpload(
            objectId: String,
            uploadId: String = "",
            etagList: List<String> = emptyList()
        ): CloudResult<CloudObject>

        /**
         * [completeThumbnailUpload], after uploaded the thumbnail to cloud.
         */
        suspend fun completeThumbnailUpload(
            objectId: String,
            resolution: String,
        ): CloudResult<Unit>

        /**
         * [updateObject] to [newName], or move to [toParentId].
         *
         * @param metaData: It allows you to save the customized meta data of an object at the same time the object is uploaded.
         */
        suspend fun updateObject(
            objectId: String,
            spaceId: String,
            newName: String = "",
            toParentId: String = "",
            mimeType: String = "",
            metaData: Map<String, String> = emptyMap()
        ): CloudResult<CloudObject>

        /**
         * [copyObject] to [newName], and copy to [toParentId] in [toSpaceId].
         */
        suspend fun copyObject(
            objectId: String,
            newName: String,
            toParentId: String,
            toSpaceId: String,
        ): CloudResult<CloudObject>

        /**
         * [copyObjects] to [toSpaceId] under [toParentId].
         * @param fromSpaceId: id of the from space.
         * @param toParentId: id of the to parent folder.
         * @param toSpaceId: id of the to space.
         */
        suspend fun copyObjects(
            objectIdList: List<String>,
            fromSpaceId: String,
            toParentId: String,
            toSpaceId: String
        ): CloudResult<Boolean>

        /**
         * [moveObjects] to [toParentId] in [toSpaceId].
         *  @param toParentId: id of the destination folder.
         *  @param toSpaceId: id of the destination space.
         */
        suspend fun moveObjects(
            objectIdList: List<String>,
            toParentId: String,
            toSpaceId: String
        ): CloudResult<Boolean>

        /**
         * [abortUpload] to abort upload of [objectId].
         */
        suspend fun abortUpload(objectId: String): CloudResult<Boolean>

        /**
         * [deleteObject] by [objectId].
         */
        suspend fun deleteObject(
            objectId: String,
            verId: String = "",
        ): CloudResult<Boolean>

        /**
         * [deleteObjects] belong to the [spaceId].
         */
        suspend fun deleteObjects(
            spaceId: String,
            objectIdList: List<String>
        ): CloudResult<Boolean>

        /**
         * [createThumbnail] to generate [resolution], with [size].
         * Return [CloudObject.ContentInfo].
         */
        suspend fun createThumbnail(
            objectId: String,
            resolution: String,
            size: Long
        ): CloudResult<CloudObject.ContentInfo>

        /**
         * [recycleObject] by [objectId].
         */
        suspend fun recycleObject(objectId: String): CloudResult<Boolean>

        /**
         * [recoverObject] by [objectId].
         */
        suspend fun recoverObject(objectId: String): CloudResult<Boolean>

        /**
         * [recycleObjects] belong to the [spaceId].
         */
        suspend fun recycleObjects(
            objectIdList: List<String>,
            spaceId: String
        ): CloudResult<Boolean>

        /**
         * [recoverObjects] belong to the [spaceId].
         */
        suspend fun recoverObjects(
            objectIdList: List<String>,
            spaceId: String
        ): CloudResult<Boolean>
    }

    /**
     * Token operations. These take the access token as an argument instead of relying on stored
     * state, so they can run before any credential has been saved. refreshToken and
     * exchangeBiometricToken both return the pair as access token first and refresh token second,
     * and swapping the order when storing them would save the wrong tokens.
     * getDeviceBiometricsRegistrationId supplies the registration id that exchangeBiometricToken
     * needs, so it has to be called first.
     */
    interface Credential {
        /**
         * Refresh the [refreshToken].
         * @return: A Pair of refreshed [accessToken] and [refreshToken].
         */
        suspend fun refreshToken(refreshToken: String): CloudResult<Pair<String, String>>

        /**
         * [tokenInfo] of the [accessToken]
         */
        suspend fun tokenInfo(accessToken: String): CloudResult<CloudAccessTokenInfo>

        /**
         * [getPublicToken] for cloud service.
         */
        suspend fun getPublicToken(): CloudResult<String>

        /**
         * [getDeviceBiometricsRegistrationId] of [accessToken] and [biometricID]
         * @return: the device biometrics registration id
         */
        suspend fun getDeviceBiometricsRegistrationId(
            accessToken: String,
            biometricID: String
        ): CloudResult<String>

        /**
         * Exchange Biometric Access Token.
         * @param accessToken: Biometrics credential for authorizing device-specific requests.
         * @param biometricID: Raw Biometrics ID for authorizing device-specific requests.
         * @param deviceBiometricRegistrationID: Device's Biometrics Registration ID for authorizing device-specific requests.
         * @return a Pair of [accessToken] and [refreshToken]
         */
        suspend fun exchangeBiometricToken(
            accessToken: String,
            biometricID: String,
            deviceBiometricRegistrationID: String
        ): CloudResult<Pair<String, String>>
    }

    /**
     * Account level queries that take no arguments, so they act for whichever user the
     * implementation is already authorised as. Each device list is a separate call, so a complete
     * view means combining all three results.
     */
    interface Common {
        /** [myDevices] this user owns.
         */
        suspend fun myDevices(): CloudResult<List<CloudDeviceInfo>>

        /**
         * [sharedDevices] for this user.
         */
        suspend fun sharedDevices(): CloudResult<List<CloudDeviceInfo>>

        /**
         * [organizationDevices] related to this user.
         */
        suspend fun organizationDevices(): CloudResult<List<CloudDeviceInfo>>

        /**
         * [getUserProfile] of this user.
         */
        suspend fun getUserProfile(): CloudResult<QidUserProfile>
    }
}
