/*
 * Reads and writes AttachmentDto for Moshi, mapping snake_case keys by their position in an
 * options table to local variables and then to the constructor. Delegates are reused across fields
 * by type: one String adapter for every text field, one LocalDateTime adapter for both timestamps
 * and one primitive long adapter for both ids. article_id and id must be present and non-null.
 * Everything else may be absent or null, and unknown keys are skipped.
 */
package zendesk.guidekit.android.internal.rest.model

import com.squareup.moshi.internal.Util
import java.time.LocalDateTime

internal class AttachmentDtoJsonAdapter(moshi: com.squareup.moshi.Moshi) : com.squareup.moshi.JsonAdapter<AttachmentDto>() {
    /**
     * Capacity 35 matches the output exactly: 21 characters of GeneratedJsonAdapter(, 13 of
     * AttachmentDto and one closing parenthesis.
     */
    override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("AttachmentDto").append(')')
    }

    /**
     * Index order drives the branches in fromJson: 0 is article_id, 8 is id and 11 is url.
     * Reordering names changes which variable receives each value.
     */
    private val options: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of("article_id",
        "content_type",
        "content_url",
        "created_at",
        "display_file_name",
        "file_name",
        "relative_path",
        "updated_at",
        "id",
        "inline",
        "size",
        "url")

    /**
     * Primitive long delegate used for both article_id and id, so both must be numbers.
     */
    private val articleIdAdapter: com.squareup.moshi.JsonAdapter<Long> = moshi.adapter(Long::class.java, kotlin.collections.emptySet(),
         "articleId")

    /**
     * Nullable String delegate shared by content_type, content_url, display_file_name, file_name,
     * relative_path and url.
     */
    private val contentTypeAdapter: com.squareup.moshi.JsonAdapter<String?> = moshi.adapter(String::class.java, kotlin.collections.emptySet(),
         "contentType")

    /**
     * Shared by created_at and updated_at.
     */
    private val createdAtAdapter: com.squareup.moshi.JsonAdapter<LocalDateTime?> = moshi.adapter(LocalDateTime::class.java, kotlin.collections.emptySet(),
         "createdAt")

    private val inlineAdapter: com.squareup.moshi.JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, kotlin.collections.emptySet(),
         "inline")

    /**
     * Boxed Long, unlike articleIdAdapter, so size may be null or absent.
     */
    private val sizeAdapter: com.squareup.moshi.JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, kotlin.collections.emptySet(),
         "size")

    /**
     * Each variable stays null until its key appears, and a repeated key keeps the last value.
     */
    override fun fromJson(reader: com.squareup.moshi.JsonReader): AttachmentDto {
      var articleId: Long? = null
      var contentType: String? = null
      var contentUrl: String? = null
      var createdAt: LocalDateTime? = null
      var displayFileName: String? = null
      var fileName: String? = null
      var relativePath: String? = null
      var updatedAt: LocalDateTime? = null
      var id: Long? = null
      var inline: Boolean? = null
      var size: Long? = null
      var url: String? = null
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(options)) {
          0 -> {
            articleId = articleIdAdapter.fromJson(reader)
            // A JSON null for article_id throws immediately, citing both the property name and the
            // JSON key.
            if (articleId == null) {
              throw Util.unexpectedNull("articleId", "article_id", reader)
            }

          }
          1 -> {
            contentType = contentTypeAdapter.fromJson(reader)
          }
          2 -> {
            contentUrl = contentTypeAdapter.fromJson(reader)
          }
          3 -> {
            createdAt = createdAtAdapter.fromJson(reader)
          }
          4 -> {
            displayFileName = contentTypeAdapter.fromJson(reader)
          }
          5 -> {
            fileName = contentTypeAdapter.fromJson(reader)
          }
          6 -> {
            relativePath = contentTypeAdapter.fromJson(reader)
          }
          7 -> {
            updatedAt = createdAtAdapter.fromJson(reader)
          }
          8 -> {
            id = articleIdAdapter.fromJson(reader)
            if (id == null) {
              throw Util.unexpectedNull("id", "id", reader)
            }

          }
          9 -> {
            inline = inlineAdapter.fromJson(reader)
          }
          10 -> {
            size = sizeAdapter.fromJson(reader)
          }
          11 -> {
            url = contentTypeAdapter.fromJson(reader)
          }
          -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
          }
        }
      }
      // endObject runs before the required-field checks, so a missingProperty error arises with
      // the reader already past this object.
      reader.endObject()
      // articleId and id are non-null here, because a key that never appeared throws instead of
      // building a partial DTO.
      return AttachmentDto(
          articleId = articleId ?: throw Util.missingProperty("articleId", "article_id", reader),
          contentType = contentType,
          contentUrl = contentUrl,
          createdAt = createdAt,
          displayFileName = displayFileName,
          fileName = fileName,
          relativePath = relativePath,
          updatedAt = updatedAt,
          id = id ?: throw Util.missingProperty("id", "id", reader),
          inline = inline,
          size = size,
          url = url
      )
    }

    /**
     * Writes all twelve keys in options order. Null optional fields go out as JSON null and are
     * dropped unless the writer's serializeNulls is on, while articleId and id always appear as
     * numbers.
     */
    override fun toJson(writer: com.squareup.moshi.JsonWriter, value: AttachmentDto?) {
      if (value == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("article_id")
      articleIdAdapter.toJson(writer, value.articleId)
      writer.name("content_type")
      contentTypeAdapter.toJson(writer, value.contentType)
      writer.name("content_url")
      contentTypeAdapter.toJson(writer, value.contentUrl)
      writer.name("created_at")
      createdAtAdapter.toJson(writer, value.createdAt)
      writer.name("display_file_name")
      contentTypeAdapter.toJson(writer, value.displayFileName)
      writer.name("file_name")
      contentTypeAdapter.toJson(writer, value.fileName)
      writer.name("relative_path")
      contentTypeAdapter.toJson(writer, value.relativePath)
      writer.name("updated_at")
      createdAtAdapter.toJson(writer, value.updatedAt)
      writer.name("id")
      articleIdAdapter.toJson(writer, value.id)
      writer.name("inline")
      inlineAdapter.toJson(writer, value.inline)
      writer.name("size")
      sizeAdapter.toJson(writer, value.size)
      writer.name("url")
      contentTypeAdapter.toJson(writer, value.url)
      writer.endObject()
    }
  }
