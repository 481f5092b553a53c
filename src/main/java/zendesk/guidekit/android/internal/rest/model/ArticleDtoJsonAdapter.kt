/*
 * Maps the snake_case keys of an article JSON object onto ArticleDto and back for Moshi. fromJson
 * matches each key against a prebuilt options table and dispatches on its index to one of a few
 * type-specific delegate adapters. It keeps the latest value per field and builds the DTO at the
 * end, where id and locale must be present. toJson writes all twenty fields back in a fixed order.
 * The delegates come from the Moshi instance given to the constructor, so date handling follows
 * whatever LocalDateTime adapter that instance holds.
 */
package zendesk.guidekit.android.internal.rest.model

import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.time.LocalDateTime

internal class ArticleDtoJsonAdapter(moshi: com.squareup.moshi.Moshi) : com.squareup.moshi.JsonAdapter<ArticleDto>() {
    /**
     * Capacity 32 fits the result exactly: 21 characters of GeneratedJsonAdapter(, 10 of
     * ArticleDto and the closing parenthesis.
     */
    override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("ArticleDto").append(')')
    }

    /**
     * selectName returns the matched key's position in this list, and fromJson's branches depend
     * on it: 0 is author_id, 12 is id and 19 is url. Inserting or reordering a name here shifts
     * every later branch.
     */
    private val options: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of("author_id",
        "comments_disabled",
        "created_at",
        "html_url",
        "label_names",
        "section_id",
        "source_locale",
        "updated_at",
        "vote_count",
        "vote_sum",
        "body",
        "draft",
        "id",
        "locale",
        "name",
        "outdated",
        "position",
        "promoted",
        "title",
        "url")

    /**
     * Boxed Long delegate shared by author_id and section_id; an explicit JSON null reads as null.
     */
    private val longAdapter: com.squareup.moshi.JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, kotlin.collections.emptySet(),
         "authorId")

    /**
     * Shared by comments_disabled, draft, outdated and promoted.
     */
    private val booleanAdapter: com.squareup.moshi.JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, kotlin.collections.emptySet(),
         "commentsDisabled")

    /**
     * Shared by created_at and updated_at.
     */
    private val dateTimeAdapter: com.squareup.moshi.JsonAdapter<LocalDateTime?> = moshi.adapter(LocalDateTime::class.java, kotlin.collections.emptySet(),
         "createdAt")

    /**
     * Nullable String delegate used for html_url, source_locale, body, name, title and url.
     */
    private val stringAdapter: com.squareup.moshi.JsonAdapter<String?> = moshi.adapter(String::class.java, kotlin.collections.emptySet(),
         "htmlUrl")

    /**
     * Built from a parameterized List<String> type, so Moshi resolves a collection adapter with a
     * String element adapter.
     */
    private val stringListAdapter: com.squareup.moshi.JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), kotlin.collections.emptySet(),
         "labelNames")

    /**
     * Shared by vote_count, vote_sum and position.
     */
    private val intAdapter: com.squareup.moshi.JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, kotlin.collections.emptySet(),
         "voteCount")

    /**
     * Primitive long delegate used only for the required id field.
     */
    private val idAdapter: com.squareup.moshi.JsonAdapter<Long> = moshi.adapter(Long::class.java, kotlin.collections.emptySet(),
         "id")

    /**
     * Resolves the same String type as stringAdapter, but only for locale, whose result is checked
     * for null.
     */
    private val localeAdapter: com.squareup.moshi.JsonAdapter<String> = moshi.adapter(String::class.java, kotlin.collections.emptySet(),
         "locale")

    /**
     * Every field starts as null so an absent key stays distinguishable. Keys may arrive in any
     * order, and a repeated key overwrites the earlier value.
     */
    override fun fromJson(reader: com.squareup.moshi.JsonReader): ArticleDto {
      var authorId: Long? = null
      var commentsDisabled: Boolean? = null
      var createdAt: LocalDateTime? = null
      var htmlUrl: String? = null
      var labelNames: List<String>? = null
      var sectionId: Long? = null
      var sourceLocale: String? = null
      var updatedAt: LocalDateTime? = null
      var voteCount: Int? = null
      var voteSum: Int? = null
      var body: String? = null
      var draft: Boolean? = null
      var id: Long? = null
      var locale: String? = null
      var name: String? = null
      var outdated: Boolean? = null
      var position: Int? = null
      var promoted: Boolean? = null
      var title: String? = null
      var url: String? = null
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(options)) {
          0 -> {
            authorId = longAdapter.fromJson(reader)
          }
          1 -> {
            commentsDisabled = booleanAdapter.fromJson(reader)
          }
          2 -> {
            createdAt = dateTimeAdapter.fromJson(reader)
          }
          3 -> {
            htmlUrl = stringAdapter.fromJson(reader)
          }
          4 -> {
            labelNames = stringListAdapter.fromJson(reader)
          }
          5 -> {
            sectionId = longAdapter.fromJson(reader)
          }
          6 -> {
            sourceLocale = stringAdapter.fromJson(reader)
          }
          7 -> {
            updatedAt = dateTimeAdapter.fromJson(reader)
          }
          8 -> {
            voteCount = intAdapter.fromJson(reader)
          }
          9 -> {
            voteSum = intAdapter.fromJson(reader)
          }
          10 -> {
            body = stringAdapter.fromJson(reader)
          }
          11 -> {
            draft = booleanAdapter.fromJson(reader)
          }
          12 -> {
            id = idAdapter.fromJson(reader)
            // An explicit null for a required field fails at once with the JSON path, before the
            // missing-property check below.
            if (id == null) {
              throw Util.unexpectedNull("id", "id", reader)
            }

          }
          13 -> {
            locale = localeAdapter.fromJson(reader)
            if (locale == null) {
              throw Util.unexpectedNull("locale", "locale", reader)
            }

          }
          14 -> {
            name = stringAdapter.fromJson(reader)
          }
          15 -> {
            outdated = booleanAdapter.fromJson(reader)
          }
          16 -> {
            position = intAdapter.fromJson(reader)
          }
          17 -> {
            promoted = booleanAdapter.fromJson(reader)
          }
          18 -> {
            title = stringAdapter.fromJson(reader)
          }
          19 -> {
            url = stringAdapter.fromJson(reader)
          }
          -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
          }
        }
      }
      // endObject runs before the DTO is built, leaving the reader past this object for the
      // caller's next read.
      reader.endObject()
      // Optional fields pass through as read, and are null when absent. A required field that
      // never appeared throws missingProperty, naming both the Kotlin and JSON names.
      return ArticleDto(
          authorId = authorId,
          commentsDisabled = commentsDisabled,
          createdAt = createdAt,
          htmlUrl = htmlUrl,
          labelNames = labelNames,
          sectionId = sectionId,
          sourceLocale = sourceLocale,
          updatedAt = updatedAt,
          voteCount = voteCount,
          voteSum = voteSum,
          body = body,
          draft = draft,
          id = id ?: throw Util.missingProperty("id", "id", reader),
          locale = locale ?: throw Util.missingProperty("locale", "locale", reader),
          name = name,
          outdated = outdated,
          position = position,
          promoted = promoted,
          title = title,
          url = url
      )
    }

    /**
     * Writes every key in options order, optional ones included. Nullable delegates emit JSON null
     * for null fields, and the writer drops those unless serializeNulls is enabled.
     */
    override fun toJson(writer: com.squareup.moshi.JsonWriter, value: ArticleDto?) {
      if (value == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("author_id")
      longAdapter.toJson(writer, value.authorId)
      writer.name("comments_disabled")
      booleanAdapter.toJson(writer, value.commentsDisabled)
      writer.name("created_at")
      dateTimeAdapter.toJson(writer, value.createdAt)
      writer.name("html_url")
      stringAdapter.toJson(writer, value.htmlUrl)
      writer.name("label_names")
      stringListAdapter.toJson(writer, value.labelNames)
      writer.name("section_id")
      longAdapter.toJson(writer, value.sectionId)
      writer.name("source_locale")
      stringAdapter.toJson(writer, value.sourceLocale)
      writer.name("updated_at")
      dateTimeAdapter.toJson(writer, value.updatedAt)
      writer.name("vote_count")
      intAdapter.toJson(writer, value.voteCount)
      writer.name("vote_sum")
      intAdapter.toJson(writer, value.voteSum)
      writer.name("body")
      stringAdapter.toJson(writer, value.body)
      writer.name("draft")
      booleanAdapter.toJson(writer, value.draft)
      writer.name("id")
      idAdapter.toJson(writer, value.id)
      writer.name("locale")
      localeAdapter.toJson(writer, value.locale)
      writer.name("name")
      stringAdapter.toJson(writer, value.name)
      writer.name("outdated")
      booleanAdapter.toJson(writer, value.outdated)
      writer.name("position")
      intAdapter.toJson(writer, value.position)
      writer.name("promoted")
      booleanAdapter.toJson(writer, value.promoted)
      writer.name("title")
      stringAdapter.toJson(writer, value.title)
      writer.name("url")
      stringAdapter.toJson(writer, value.url)
      writer.endObject()
    }
  }
