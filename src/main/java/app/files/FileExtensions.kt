/*
 * Adds File helpers: the text after the last dot of the name, and joining a relative path onto
 * this one with a single separator between them.
 */
package app.files

import java.io.File

public val File.extension: String
    get() = name.substringAfterLast('.', "")

public fun File.resolve(relative: File): File {
    // A rooted relative path replaces this path completely.
    if (relative.hasRoot()) return relative

    val current = this.toString()
    return when {
        current.isEmpty() -> File("$current$relative")
        current.endsWith(File.separatorChar) -> File("$current$relative")
        else -> File("$current${File.separatorChar}$relative")
    }
}

public fun File.resolve(relative: String): File = resolve(File(relative))
