/*
 * Turns Android library archives into a plain class folder: main takes its arguments in pairs,
 * unpacks each archive with unzip, then unzips the inner jars into that pair's class folder, where
 * a later jar's file replaces an earlier one of the same name.
 */
import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

/** Unzips each AAR of a folder beside it, and its classes.jar and libs/*.jar into a class folder (args: aarDir classDir ...). */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        // Steps by two, so an odd last argument has no class folder and is ignored; for args a b c
        // only the pair a, b is handled.
        for (int i = 0; i + 1 < args.length; i += 2) {
            File[] aars = new File(args[i]).listFiles((d, n) -> n.endsWith(".aar"));
            // listFiles gives null when the folder is missing or not a folder, and that pair is
            // then skipped.
            if (aars == null) continue;
            for (File aar : aars) {
                Path dir = Paths.get(aar.getPath().replaceAll("\\.aar$", ""));
                // skipMeta is false here, so the unpacked archive keeps its META-INF; the jar
                // steps below pass true and leave it out of the shared class folder.
                unzip(new FileInputStream(aar), dir, false);
                Path classes = Paths.get(args[i + 1]);
                Path jar = dir.resolve("classes.jar");
                if (Files.exists(jar)) unzip(new FileInputStream(jar.toFile()), classes, true);
                File[] libs = dir.resolve("libs").toFile().listFiles((d, n) -> n.endsWith(".jar"));
                if (libs != null) for (File lib : libs) unzip(new FileInputStream(lib), classes, true);
            }
        }
    }

    static void unzip(InputStream in, Path to, boolean skipMeta) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(in))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory() || (skipMeta && e.getName().startsWith("META-INF"))) continue;
                Path out = to.resolve(e.getName()).normalize();
                // An entry whose normalized path climbs out of the target, such as ../x, is
                // skipped.
                if (!out.startsWith(to)) continue;
                // Directory entries are skipped above, so each file's folders are made here first.
                Files.createDirectories(out.getParent());
                // Copying from the ZipInputStream reads only the current entry.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
