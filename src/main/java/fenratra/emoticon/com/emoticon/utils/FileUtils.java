package fenratra.emoticon.com.emoticon.utils;

import java.io.File;

public class FileUtils {
    /** Deletes a file or a whole folder; true when nothing is left of it. */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteFile(child);
        }
        return file.delete() || !file.exists();
    }
}
