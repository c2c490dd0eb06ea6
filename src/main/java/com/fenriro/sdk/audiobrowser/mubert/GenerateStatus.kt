/*
 * Maps the integer codes 1 and 2 to generation states.
 */
package com.fenriro.sdk.audiobrowser.mubert

enum class GenerateStatus(val code:Int) {
    //Generation in progress
    IN_PROGRESS(1),
    //Generation completed
    DONE(2);
    companion object {
        /**
         * Throws NoSuchElementException for any other code.
         */
        fun getByCode(code: Int) = values().first { el -> el.code == code }
    }
}
