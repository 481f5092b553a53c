/*
 * Supplies the title, description and updated-time text shown for an ObcAbnormal.
 */
package com.galmetia.uilibgtc.view.abnormal

import app.maintenance.ObcAbnormal

interface AbnormalTextSource {

    fun getTitle(abnormal: ObcAbnormal): String
    fun getDescription(abnormal: ObcAbnormal): String
    fun getUpdatedTime(abnormal: ObcAbnormal): String
}
