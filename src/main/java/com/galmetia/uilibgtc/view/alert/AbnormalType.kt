/*
 * Maps numeric abnormal codes from messages to named types, each tied to an AbnormalCategory, and
 * fromCode looks them up in a table built from all values.
 */
package com.galmetia.uilibgtc.view.alert

enum class AbnormalType(private val code: Int, val category: AbnormalCategory) {
    Unknown(-1, AbnormalCategory.Unknown),
    LockRemotely(0, AbnormalCategory.ScooterEvent),
    UnlockRemotely(1, AbnormalCategory.ScooterEvent),
    TrunkOpenedRemotely(2, AbnormalCategory.ScooterEvent),
    GtuOnline(3, AbnormalCategory.ScooterEvent),
    GtuOffline(4, AbnormalCategory.ScooterEvent),
    LowBatteryReminderPreCrawl(5, AbnormalCategory.SmartReminder),
    MotorStillOnReminder(7, AbnormalCategory.SmartReminder),
    TrunkOpenReminder(8, AbnormalCategory.SmartReminder),
    TPMSError(9, AbnormalCategory.ScooterAlert),
    TiltDownAlert(10, AbnormalCategory.ScooterAlert),
    TowAlert(11, AbnormalCategory.ScooterAlert),
    PrimaryBatteryError(12, AbnormalCategory.ScooterAlert),
    KeyfobLowBattery(13, AbnormalCategory.ScooterAlert),
    MotorErrorDetected(14, AbnormalCategory.ScooterAlert),
    TirePressureAbnormal(15, AbnormalCategory.ScooterAlert),
    TPMSLowBattery(16, AbnormalCategory.ScooterAlert),
    NeedCalibration(17, AbnormalCategory.ScooterAlert),
    FOTARelease(18, AbnormalCategory.ScooterEvent),
    FOTAComplete(19, AbnormalCategory.ScooterEvent),
    GtuPromotionAndUpSell(20, AbnormalCategory.SmartReminder),
    ScooterMaintenanceServiceReminder(21, AbnormalCategory.SmartReminder),
    TirePressureLowReminder(21, AbnormalCategory.SmartReminder),
    ;

    companion object {
        /**
         * associateBy keeps the last entry for a repeated key, so code 21, held by both
         * ScooterMaintenanceServiceReminder and TirePressureLowReminder, resolves to
         * TirePressureLowReminder.
         */
        private val typeByCode = values().associateBy { it.code }
        /**
         * A code with no entry, such as 6 or 22, returns Unknown instead of null.
         */
        fun fromCode(code: Int) = typeByCode[code] ?: Unknown
    }
}
