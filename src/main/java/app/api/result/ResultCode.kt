/*
 * Maps integer result codes to enum constants, each constant holding a distinct code, and gives a
 * lookup that falls back to CODE_UNKNOWN.
 */
package app.api.result

enum class ResultCode(val code: Int, flag: Boolean = false) {
    CODE_UNKNOWN(-1, false),
    CODE_OKAY(0, false),
    CODE_SERVER_ERROR(1, false),
    CODE_NO_ACCOUNT(2, true),
    CODE_PASSWORD_INCORRECT(3, true),
    CODE_TOKEN_IS_INVALID(4, false),
    CODE_NO_DATA(5,false),
    CODE_INVALID_INPUT(6,false),
    CODE_SCOOTER_NOT_MATCHED(7,true),
    CODE_NO_AVAILABLE_SCOOTER(8,true),
    CODE_FORBIDDEN_USER(9,true),
    CODE_INVALID_APP_VERSION(10,true),
    CODE_PAYMENT_DUE(11,false),
    CODE_SCOOTER_OR_BATTERY_MISSED(12,false),
    CODE_DEVICE_TOKEN_IS_INVALID(13,false),
    CODE_FAIL(Int.MAX_VALUE,false);

    companion object {
        @JvmStatic
        fun fromCode(code: Int): ResultCode {
            for (isActionResult in values()) {
                if (isActionResult.code == code) {
                    return isActionResult
                }
            }
            return CODE_UNKNOWN
        }
    }
}
