/*
 * Lists the three outcomes that ResourceRepository.download can return for a resource.
 */
package app.download.resource

enum class DownloadResult {
    Ready,
    UrlUnavailable,
    FileError
}
