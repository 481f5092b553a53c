/*
 * Pairs a value with the time it was updated.
 */
package app.maintenance

import org.joda.time.DateTime

class Resource<T>(val value: T, val updateTime: DateTime) {
    override fun toString(): String {
        return "$value , Update Time : $updateTime"
    }

    /**
     * Two resources are equal only when both the value and the update time match, and hashCode
     * counts a null value as 0 so it stays consistent with this.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Resource<*>) return false
        if (value != other.value) return false
        if (updateTime != other.updateTime) return false
        return true
    }

    override fun hashCode(): Int {
        var result = value?.hashCode() ?: 0
        result = 31 * result + updateTime.hashCode()
        return result
    }
}
