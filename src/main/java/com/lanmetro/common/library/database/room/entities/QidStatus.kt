/*
 * Lists the states a qid can have; ACTIVE is the only one.
 */
package com.lanmetro.common.library.database.room.entities

enum class QidStatus {
    ACTIVE
}
