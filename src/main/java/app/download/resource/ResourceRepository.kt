/*
 * Downloads a Resource's URL into its destination file over HTTP and reports a DownloadResult.
 * download opens a blocking OkHttp call through openResponse. Any status other than 200, or a
 * missing body, becomes UrlUnavailable. Otherwise the body goes to writeBody, which streams it to
 * disk and deletes the partial file if the write fails, giving FileError. The whole call runs on
 * the calling thread.
 */
package app.download.resource

import app.log.AppLog
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit

object ResourceRepository {
    private const val TAG = "ResourceRepo"

    /**
     * Logs rather than throws, so a failed cleanup cannot replace the write error that triggered
     * it.
     */
    private fun deleteFile(file: File){
        try {
            if(file.exists()){
                file.delete()
            }else{
                AppLog.warnTagged(TAG, "Delete file is not exist.")
            }
        }catch (e: Exception) {
            AppLog.errorWithStackTrace(TAG, e)
        }
    }

    private fun openResponse(url: String): Response?{
        AppLog.debugTagged(TAG, "download url:$url")
        // A new client with 30-second connect, read and write timeouts is built on each call.
        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .build()
        val request: Request = Request.Builder()
            .url(url)
            .build()
        // execute() blocks until the response headers arrive. An IOException, such as a timeout or
        // an unreachable host, becomes null, which download reports as UrlUnavailable.
        return try{
            client.newCall(request).execute()
        }catch (e: IOException){
            AppLog.errorWithStackTrace(TAG, e)

            null
        }
    }

    private fun writeBody(body: ResponseBody, destination: File): DownloadResult{
        return try {
            // mkdir creates only the immediate parent, so a destination whose grandparent is also
            // missing gives FileError.
            val file = File(destination.parent)
            // This is also reached when a plain file sits at the parent path; mkdir then fails and
            // the result is FileError.
            if(!file.exists() || !file.isDirectory){
                if (!file.mkdir()){
                    AppLog.debugTagged(TAG, "can not create folder " + file.path);
                    return DownloadResult.FileError
                }
            }
            val inputStream = body.byteStream()
            // use closes the output stream on both success and failure before the catch below
            // deletes the file.
            FileOutputStream(destination).use {
                // read may fill less than the 8192-byte buffer, so only count bytes are written
                // each pass. For example, 20000 bytes could arrive as 8192, 8192 and 3616,
                // followed by -1, which ends the loop.
                val data = ByteArray(8192)
                var count: Int = inputStream.read(data)

                while (count >= 0){
                    it.write(data, 0, count)
                    count = inputStream.read(data)
                }

            }
            DownloadResult.Ready
        }catch (e: Exception){
            AppLog.errorWithStackTrace(TAG, e)
            AppLog.warnTagged(TAG, "download error, to delete:${destination.absolutePath}")
            deleteFile(destination)
            DownloadResult.FileError
        }
    }

    /**
     * A 200 response with a body returns writeBody's Ready or FileError. Every other path ends in
     * UrlUnavailable.
     */
    fun download(resource: Resource): DownloadResult{
        val dest = resource.destination
        resource.downloadUrl?.let { url ->
            val response = openResponse(url)
            // use closes the response, and with it the body stream, once writeBody returns.
            response?.use {
                AppLog.debugTagged(TAG, "response code: ${it.code()}")
                // Only exactly 200 counts; other 2xx codes such as 204 are also treated as
                // UrlUnavailable.
                return if (it.code() != 200){
                    DownloadResult.UrlUnavailable
                } else {
                    val body = it.body()
                    body?.let { responseBody ->
                        writeBody(responseBody, dest)
                    } ?: kotlin.run {
                        AppLog.debugTagged(TAG, "response body is null")
                        DownloadResult.UrlUnavailable
                    }
                }
            } ?: kotlin.run {
                AppLog.debugTagged(TAG, "response is null")
            }
        } ?: kotlin.run {
            AppLog.debugTagged(TAG, "url is null")
        }

        // Reached when the URL or the response is null, because the log-only run blocks above fall
        // through to here.
        return DownloadResult.UrlUnavailable
    }
}
