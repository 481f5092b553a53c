/*
 * Holds only constants: content URIs under the authority com.galmetia.smartclient, grouped by data
 * kind into nested contract classes. Nothing is matched or queried here. Clients hand these URIs
 * to a ContentResolver, and their paths mean something only to whichever provider serves this
 * authority.
 */
package com.galmetia.smartclient.model;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content URIs under the authority com.galmetia.smartclient. Each nested contract inherits _ID and
 * _COUNT from BaseColumns.
 */
public class SmartClientContract
{
    /**
     * Root URI with no path; both message contracts derive their URIs from it.
     */
    public static final Uri CONTENT_URI=Uri.parse("content://com.galmetia.smartclient");

    public static final class TelemetryDataContract implements BaseColumns
    {
        public static final Uri MOUNT_DATA_URI=Uri.parse("content://com.galmetia.smartclient/mountdata");
        public static final Uri TEMP_DATA_URI= Uri.parse("content://com.galmetia.smartclient/tempdata");

        public static final Uri EFFICIENCY_DATA_URI= Uri.parse("content://com.galmetia.smartclient/efficiencydata");
    }

    public static final class VmContract  implements BaseColumns
    {
        public static final Uri VM_URI= Uri.parse("content://com.galmetia.smartclient/vm");
        public static final Uri CAL_VM_CRC_URI= Uri.parse("content://com.galmetia.smartclient/calvmcrc");
    }

    public static final class ScooterContract  implements BaseColumns
    {
        public static final Uri SC_URI= Uri.parse("content://com.galmetia.smartclient/sc");
        public static final Uri CAL_SC_CRC_URI= Uri.parse("content://com.galmetia.smartclient/calsccrc");
    }

    public static final class BatteryCheckContract  implements BaseColumns
    {
        public static final Uri BC_URI= Uri.parse("content://com.galmetia.smartclient/bc");

        static
        {
            Uri.parse("content://com.galmetia.smartclient/calbccrc");
        }

        /**
         * Null, which as the ORDER BY argument of a SQLite query means rows are not sorted.
         */
        public static final String DEFAULT_SORT_ORDER = null;
    }

    public static final class PhcContract  implements BaseColumns
    {
        public static final Uri PHC_URI= Uri.parse("content://com.galmetia.smartclient/phc");

        static
        {
            Uri.parse("content://com.galmetia.smartclient/calphccrc");
        }
    }

    public static final class CvmContract  implements BaseColumns
    {
        public static final Uri CVM_URI= Uri.parse("content://com.galmetia.smartclient/cvm");

        static
        {
            Uri.parse("content://com.galmetia.smartclient/calcvmcrc");
        }
    }

    public static final class DpRatingContract implements BaseColumns
    {
        public static final Uri DPRATING_URI = Uri.parse("content://com.galmetia.smartclient/dprating");

        public static final String DEFAULT_SORT_ORDER = null;
    }

    public static final class AdContract implements BaseColumns
    {
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.galmetia.smartclient/ad");
    }

    public static final class ServiceMessageContract implements BaseColumns {

        /**
         * Reparses the root URI's string form, giving a Uri equal to
         * SmartClientContract.CONTENT_URI.
         */
        public static final Uri CONTENT_URI = Uri.parse(SmartClientContract.CONTENT_URI + "");

        /**
         * Uri.withAppendedPath appends the given string to the root as an already-encoded path, so
         * its slashes are kept rather than escaped.
         */
        public static final Uri SERVICE_MESSAGE_URI = Uri.withAppendedPath(ServiceMessageContract.CONTENT_URI, "/message/service");

        /**
         * The "all" variant extends the single-message path by one more segment.
         * ScooterMessageContract below follows the same layout.
         */
        public static final Uri SERVICE_ALL_MESSAGE_URI = Uri.withAppendedPath(ServiceMessageContract.CONTENT_URI, "/message/service/all");
    }

        public static final class ScooterMessageContract implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.parse(SmartClientContract.CONTENT_URI + "");

        public static final Uri SCOOTER_MESSAGE_URI = Uri.withAppendedPath(ScooterMessageContract.CONTENT_URI, "/message/scooter");

        public static final Uri SCOOTER_ALL_MESSAGE_URI = Uri.withAppendedPath(ScooterMessageContract.CONTENT_URI, "/message/scooter/all");
    }

}
