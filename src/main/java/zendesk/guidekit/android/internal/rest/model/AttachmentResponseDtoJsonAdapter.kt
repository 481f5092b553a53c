/*
 * Converts AttachmentResponseDto to and from a JSON object with one article_attachments key.
 * Reading matches each name against a prebuilt options table, hands that key's value to a Moshi
 * list adapter and skips any other key; writing emits the same key through that adapter.
 */
package zendesk.guidekit.android.internal.rest.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class AttachmentResponseDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AttachmentResponseDto>() {
  /**
   * selectName returns this option's index, 0 for article_attachments, so the when branches depend
   * on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("article_attachments")

  private val articleAttachmentsAdapter: JsonAdapter<List<AttachmentDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, AttachmentDto::class.java),
      emptySet(), "articleAttachments")

  override fun fromJson(reader: JsonReader): AttachmentResponseDto = reader.run {
    beginObject()
    // Stays null when the key is absent, and a repeated key keeps the last value read.
    var articleAttachments: List<AttachmentDto>? = null
    while (hasNext()) {
      when (selectName(options)) {
        0 -> articleAttachments = articleAttachmentsAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          skipName()
          skipValue()
        }
      }
    }
    endObject()
    AttachmentResponseDto(
        articleAttachments = articleAttachments
    )
  }

  override fun toJson(writer: JsonWriter, value: AttachmentResponseDto?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("article_attachments")
    articleAttachmentsAdapter.toJson(writer, value.articleAttachments)
    writer.endObject()
  }

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("AttachmentResponseDto").append(')')
  }
}
