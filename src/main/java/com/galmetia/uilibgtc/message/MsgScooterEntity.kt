/*
 * A message record that Gson maps from JSON by its serialized names and that Android passes
 * between components as a Parcelable. writeToParcel writes the ten fields in declaration order,
 * and the creator reads them back in that same order. Any field that is added, removed or
 * reordered must therefore change in both places together.
 */
package com.galmetia.uilibgtc.message

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.UUID

import org.joda.time.DateTime

data class MsgScooterEntity(
    @Expose @SerializedName("Id")
    val id: UUID,
    @Expose @SerializedName("Category")
    val category: Int,
    @Expose @SerializedName("MessageType")
    val type: Int,
    @Expose @SerializedName("Title")
    val title: String,
    @Expose @SerializedName("Message")
    val message: String,
    @Expose @SerializedName("Url")
    val url: String,
    @Expose @SerializedName("StartDate")
    val startDate: DateTime,
    @Expose @SerializedName("EndDate")
    val endDate: DateTime,
    @Expose @SerializedName("UpdateTime")
    val updateDate: DateTime,
    @Expose @SerializedName("isRead")
    val isRead: Boolean
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The UUID and the three DateTime values travel as Java-serialized objects, not as
        // primitive fields.
        parcel.writeSerializable(id)
        parcel.writeInt(category)
        parcel.writeInt(type)
        parcel.writeString(title)
        parcel.writeString(message)
        parcel.writeString(url)
        parcel.writeSerializable(startDate)
        parcel.writeSerializable(endDate)
        parcel.writeSerializable(updateDate)
        // Parcel has no boolean write here, so true is stored as 1 and false as 0; the reader
        // treats any nonzero value as true.
        parcel.writeInt(if (isRead) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class MsgScooterEntityCreator: Parcelable.Creator<MsgScooterEntity> {
        /**
         * The reads must mirror writeToParcel exactly. The !! calls throw if a string comes back
         * null, and the casts throw if the serialized object has another type.
         */
        override fun createFromParcel(source: Parcel): MsgScooterEntity {
            return MsgScooterEntity(
                source.readSerializable() as UUID,
                source.readInt(),
                source.readInt(),
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readSerializable() as DateTime,
                source.readSerializable() as DateTime,
                source.readSerializable() as DateTime,
                source.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<MsgScooterEntity?> {
            return kotlin.arrayOfNulls<MsgScooterEntity>(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<MsgScooterEntity> = MsgScooterEntityCreator()
    }
}
