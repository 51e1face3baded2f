/*
 * Holds one integer counter per photo-app function, such as searching, tag editing, album
 * handling, sharing, downloading and freeing space; every counter starts at zero and can be
 * changed in place.
 */
package com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.datastruct.qumagie

/**
 * As a data class, equals, hashCode, toString and copy cover all thirty-two counters. Two records
 * are equal only when every count matches, and changing a counter changes the hash, so a record
 * kept in a hash set or map key shouldn't be changed. QCA_FunctionUsageInfo() gives an all-zero
 * record, and named arguments set only the counters needed.
 */
data class QCA_FunctionUsageInfo (

        var upload_manual                : Int = 0,
        var basic_search                 : Int = 0,
        var conditional_search           : Int = 0,
        var ai_image_search              : Int = 0,
        var ocr_text_recognition         : Int = 0,
        var display_setting              : Int = 0,
        var sort                         : Int = 0,
        var edit_date_time               : Int = 0,
        var edit_discription             : Int = 0,
        var edit_tag                     : Int = 0,
        var edit_coordinate              : Int = 0,
        var edit_rating                  : Int = 0,
        var edit_face_tag                : Int = 0,
        var naming_people_album          : Int = 0,
        var merge_people                 : Int = 0,
        var remove_people_album          : Int = 0,
        var slideshow                    : Int = 0,
        var create_album                 : Int = 0,
        var create_smart_album           : Int = 0,
        var add_to_album                 : Int = 0,
        var edit_photo                   : Int = 0,
        var save_copy_from_edit_photo    : Int = 0,
        var new_folder                   : Int = 0,
        var share_photos                 : Int = 0,
        var share_album                  : Int = 0,
        var edit_share_link              : Int = 0,
        var allow_upload                 : Int = 0,
        var download                     : Int = 0,
        var delete_photo                 : Int = 0,
        var delete_from_my_device        : Int = 0,
        var free_up_space                : Int = 0,
        var sleep_transfer               : Int = 0,
)
