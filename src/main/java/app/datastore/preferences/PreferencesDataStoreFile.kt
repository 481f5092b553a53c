package app.datastore.preferences

import android.content.Context
import app.datastore.dataStoreFile
import java.io.File

/**
 * Extension on Context that returns a File location from a name
 *
 * @param name the base name used to create the file.
 */
fun Context.preferencesDataStoreFile(name: String): File =
    dataStoreFile("$name.preferences_pb")
