package files;

import java.io.File;

/**
 * Small file checks used by the log writer and the log upload screen.
 */
public class FileUtils2 {

    /**
     * @return true when something exists at path
     */
    public static boolean fileExists(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    /**
     * Tells whether the file at path still has to be created, and makes its parent folders so
     * that it can be.
     *
     * @return true when the file does not exist yet and its folder is there
     */
    public static boolean shouldCreateFile(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            return false;
        }
        File parent = file.getAbsoluteFile().getParentFile();
        return parent == null || parent.isDirectory() || parent.mkdirs();
    }

    /**
     * Deletes the file at path.
     *
     * @return true when a file was deleted, false when there was none or it could not be deleted
     */
    public static boolean deleteFile(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
