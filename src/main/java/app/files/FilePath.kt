/*
 * Measures how many leading characters of a path form its root, using the position of the first
 * separator, so that File.hasRoot can tell rooted paths from relative ones.
 */
package app.files

import java.io.File

public fun getRootLength(path: String): Int {
    val firstSeparator = path.indexOf(File.separatorChar, startIndex = 0)
    
    return when (firstSeparator) {
        // network path, like "\\host\share\"
        0 -> if (path.length > 1 && path[1] == File.separatorChar) {
            val nextSeparator = path.indexOf(File.separatorChar, 2)
            if (nextSeparator >= 0) {
                val shareSeparator = path.indexOf(File.separatorChar, nextSeparator + 1)
                // For \\host\share\dir the root ends just after the separator that follows share;
                // without that separator the whole path is root.
                if (shareSeparator >= 0) shareSeparator + 1 else path.length
            } else {
                // A path like \\host with no later separator counts only its first character as
                // root.
                1
            }
        } else {
            1
        }
        -1 -> when {
            // path contains only drive letter, like "C:"
            path.endsWith(':') -> path.length
            else -> 0
        }
        else -> if (firstSeparator > 0 && path[firstSeparator - 1] == ':') {
            // Windows drive with rooted path, like "C:\"
            firstSeparator + 1
        } else {
            0
        }
    }
}

public fun File.hasRoot(): Boolean {
    return getRootLength(this.path) > 0
}
