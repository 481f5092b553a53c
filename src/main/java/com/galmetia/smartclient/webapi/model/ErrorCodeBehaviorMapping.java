/*
 * Describes how one error code is presented: its severity, diagnostic category, smart-card type
 * and subtype, image assets, title and description texts, and learning-notification options. The
 * whole record is loaded from and saved to JSON through JsonUtils. Named int constants are
 * declared in several groups by prefix. The three text getters return null, after a debug log,
 * when their source field is null, and otherwise pass the stored text to Utils.getLocalizedValue.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.util.Utils;
import com.google.gson.annotations.Expose;

import app.log.AppLog;

import org.joda.time.DateTime;

public class ErrorCodeBehaviorMapping {

    /**
     * Values repeat across groups. CRITICAL, SCOOTER_FAULT and SUB_ECU_ERROR are all 1, so a bare
     * number does not say which group it belongs to.
     */
    public static final int CRITICAL                            = 1;
    public static final int DASHBOARD_WARNING                   = 2;

    public static final int SCOOTER_FAULT                       = 1;
    /**
     * The SUB_ constants run from 0 to 15 without gaps, with 0 being SUB_UNKNOWN.
     */
    public static final int SUB_UNKNOWN                         = 0;
    public static final int SUB_ECU_ERROR                       = 1;
    public static final int SUB_SCOOTER_FAULT                   = 2;
    public static final int SUB_TILT_DOWN                       = 3;
    public static final int SUB_SMART_KEY_LOW_BATTERY           = 4;
    public static final int SUB_MOTOR                           = 5;
    public static final int SUB_TPMS_ERROR_FRONT                = 6;
    public static final int SUB_TPMS_ERROR_REAR                 = 7;
    public static final int SUB_TPMS_ERROR_LOW_BATTERY          = 8;
    public static final int SUB_HEAD_LIGHT_GROUP                = 9;
    public static final int SUB_TAIL_LIGHT_GROUP                = 10;
    public static final int SUB_LICENSE_LIGHT_GROUP             = 11;
    public static final int SUB_FRONT_TURN_SIGNAL_GROUP_LEFT    = 12;
    public static final int SUB_FRONT_TURN_SIGNAL_GROUP_RIGHT   = 13;
    public static final int SUB_ASSIST_TURN_SIGNAL_GROUP_LEFT   = 14;
    public static final int SUB_ASSIST_TURN_SIGNAL_GROUP_RIGHT  = 15;

    /**
     * The DIAG_ constants run from 0 to 7, and MCU_F3 sits apart from them at 21.
     */
    public static final int DIAG_UNKOWNS        = 0;
    public static final int DIAG_LIGHT          = 1;
    public static final int DIAG_MOTOR          = 2;
    public static final int DIAG_CONNECTOR      = 3;
    public static final int DIAG_ECU_AND_SENSOR = 4;
    public static final int DIAG_SMART_KEY      = 5;
    public static final int DIAG_OTHERS         = 6;
    public static final int DIAG_TPMS           = 7;
    public static final int MCU_F3              = 21;

    // LearningNotificationFooterButtonType
    public static final int LEARNING_BTN_TYPE_NONE                  = 0;
    public static final int LEARNING_BTN_TYPE_FIND_GOSTATION        = 1;
    public static final int LEARNING_BTN_TYPE_SERVICE_RESERVATION   = 2;

    /**
     * Declared apart from the LEARNING_BTN_TYPE_ group, whose values stop at 2.
     */
    public static final int LEARNING_NOTIFICATION = 3;

    @Expose public DateTime CreateTime;
    @Expose public boolean Enable;
    @Expose public String ErrorCode;
    @Expose public boolean LogToServer;
    @Expose public int Severity;
    /**
     * Base and mask image strings come in two pairs, one for a single error and one for multiple
     * errors.
     */
    @Expose public String SingleErrorImageBase;
    @Expose public String SingleErrorImageMask;
    @Expose public String MultiErrorsImageBase;
    @Expose public String MultiErrorsImageMask;
    @Expose public int DiagnosticsCategory;
    @Expose public String SmartCardMsgTitle;
    @Expose public String SmartCardMsgDescription;
    @Expose public int SmartCardSubType;
    @Expose public int SmartCardType;
    @Expose public DateTime UpdateTime;
    @Expose public boolean TriggerOSNotification;
    @Expose public String Type;

    @Expose public boolean LearningNotificationShowOnce;
    @Expose public String LearningNotificationDetailDescription;
    @Expose public String LearningNotificationDetailIcon;
    @Expose public int LearningNotificationFooterButtonType;

    public static ErrorCodeBehaviorMapping fromJson(String json) {
        return JsonUtils.fromJson(json, ErrorCodeBehaviorMapping.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }

    public void dumpLog() {
    }
    /**
     * Returns null when SmartCardMsgDescription is null. Otherwise it hands the raw string to
     * Utils.getLocalizedValue, so callers must handle a null result.
     */
    public String getDescription() {
        if(null == SmartCardMsgDescription) {
            AppLog.d(" [ErrorCodeBehaviorMapping]getDescription: skip (SmartCardMsgDescription is null)");
            return null;
        }
        return Utils.getLocalizedValue(SmartCardMsgDescription);
    }

    /**
     * Same pattern applied to LearningNotificationDetailDescription: null in gives null out, and
     * any other value is passed through Utils.getLocalizedValue.
     */
    public String getLearningDetailDescription() {
        if(null == LearningNotificationDetailDescription) {
            AppLog.d(" [ErrorCodeBehaviorMapping]getDescription: skip (SmartCardMsgDescription is null)");
            return null;
        }
        return Utils.getLocalizedValue(LearningNotificationDetailDescription);
    }
    /**
     * Same pattern applied to SmartCardMsgTitle: a debug log and null when it is unset, otherwise
     * the localized value.
     */
    public String getTitle() {
        if(null == SmartCardMsgTitle) {
            AppLog.d(" [ErrorCodeBehaviorMapping]getTitle: skip (SmartCardMsgTitle is null)");
            return null;
        }
        return Utils.getLocalizedValue(SmartCardMsgTitle);
    }
}
