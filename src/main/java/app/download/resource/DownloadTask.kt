/*
 * Declares a download task over a file type that exposes its resource, progress, finished state
 * and output, and runs on start().
 */
package app.download.resource

interface DownloadTask<PatchFile> {
    val resource: Resource?
    fun isPatchResourceDownloaded(resource: Resource) : Boolean
    val file:PatchFile?
    val isFinished:Boolean
    val progress:Int
    val output: PatchFile?

    fun start()
}
