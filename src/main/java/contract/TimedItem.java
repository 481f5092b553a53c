package contract;

import org.joda.time.DateTime;

/**
 * An item valid from its start to its end time, and kept no later than its expiry time.
 */
public interface TimedItem {
    DateTime getStartTime();

    DateTime getEndTime();

    DateTime getExpiryTime();
}
