/*
 * Describes one downloadable item for a scooter: an optional source URL and the local file it is
 * written to.
 */
package app.download.resource

import java.io.File

interface Resource {
    val scooterId:String
    val snap:String?
    val version:String?

    val downloadUrl:String?
    val destination:File
}
