package com.brilatec.android.adbookfair.notetaking.model

import java.util.UUID

/**
 * Base class for all content rows
 */
open class NoteContent {
    /**
     * Generated per instance for local identity; never serialized by mapToJson.
     */
    var localId: String = UUID.randomUUID().toString()
}
