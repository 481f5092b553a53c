package app.datastore

import android.content.Context
import java.io.File

/**
 * Extension on Context that returns a File location within app files directory with given relative file path.
 *
 * @param fileName the name of the datastore file within the files directory.
 * @return the location of the [fileName]
 */
fun Context.dataStoreFile(fileName: String): File =
    File(applicationContext.filesDir, "datastore/$fileName")
