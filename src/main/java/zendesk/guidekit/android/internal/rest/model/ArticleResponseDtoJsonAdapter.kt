/*
 * Moshi adapter for the wrapper object whose only key is article. It delegates the nested object
 * to the ArticleDto adapter obtained from the Moshi instance and requires it to be present and
 * non-null.
 */
package zendesk.guidekit.android.internal.rest.model

import com.squareup.moshi.internal.Util

internal class ArticleResponseDtoJsonAdapter(moshi: com.squareup.moshi.Moshi) : com.squareup.moshi.JsonAdapter<ArticleResponseDto>() {
    /**
     * Capacity 40 is exactly 21 characters of GeneratedJsonAdapter(, 18 of ArticleResponseDto and
     * one closing parenthesis.
     */
    override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("ArticleResponseDto").append(')')
    }

    private val options: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of("article")

    private val articleAdapter: com.squareup.moshi.JsonAdapter<ArticleDto> = moshi.adapter(ArticleDto::class.java, kotlin.collections.emptySet(),
         "article")

    override fun fromJson(reader: com.squareup.moshi.JsonReader): ArticleResponseDto {
      var article: ArticleDto? = null
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(options)) {
          0 -> {
            article = articleAdapter.fromJson(reader)
            // A JSON null under article fails here, and an absent key is caught later by
            // missingProperty, so the result always carries an article.
            if (article == null) {
              throw Util.unexpectedNull("article", "article", reader)
            }

          }
          -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
          }
        }
      }
      reader.endObject()
      return ArticleResponseDto(
          article = article ?: throw Util.missingProperty("article", "article", reader)
      )
    }

    override fun toJson(writer: com.squareup.moshi.JsonWriter, value: ArticleResponseDto?) {
      if (value == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("article")
      // The nested DTO is written through the same delegate, producing {"article":{...}}.
      articleAdapter.toJson(writer, value.article)
      writer.endObject()
    }
  }
