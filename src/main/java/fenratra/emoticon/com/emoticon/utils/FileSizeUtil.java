package fenratra.emoticon.com.emoticon.utils;

import java.io.File;
import java.text.DecimalFormat;

public class FileSizeUtil {
    /** Bytes of a file, or of everything below a folder. */
    public static long getFileSizes(File file) {
        if (!file.isDirectory()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += getFileSizes(child);
        }
        return size;
    }

    /** 512 gives "512B", 2048 gives "2.00K", then M and G. */
    public static String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        if (size < 1024) return size + "B";
        if (size < 1024 * 1024) return df.format(size / 1024.0) + "K";
        if (size < 1024 * 1024 * 1024) return df.format(size / 1048576.0) + "M";
        return df.format(size / 1073741824.0) + "G";
    }
}
