/*
 * Response holding only a nullable uid, returned after media deletion.
 */
package com.brilatec.android.adbookfair.notetaking.model

class MediaDeleteResponse {
    var uid: String? = null
}
