/*
 * Base for messages: subclasses set the title and type, and only this class can change the read
 * flag, which starts false. Each type maps to a title string resource.
 */
package com.galmetia.uilibgtc.message

import com.galmetia.uilibgtc.R

abstract class MessageBase {

    /**
     * Reading title or type before a subclass assigns them throws
     * UninitializedPropertyAccessException.
     */
    lateinit var title : String
        protected set
    var read : Boolean = false
        private set

    lateinit var type: ScooterModel2
        protected set

    enum class ScooterModel2(value: Int) {

        Tow(400177), TiltDown(516483);

        fun getNameRes(): Int {
            return when(this) {
                Tow -> R.string.message_tow_title
                TiltDown -> R.string.message_over_tilt_title
            }
        }
    }
}
