/*
 * Extracts zip archives with java.util.zip and writes them with Apache Commons Compress. Both
 * compress methods open the output through open and walk files with add, which recurses into
 * directories. compressZip keeps the source's base name as the top entry, while compressZipUnder
 * drops the directory's own name.
 */
package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveOutputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

/** Zip archives of backups and patch storage. */
public class ZipUtilities
{
    /** Extracts every entry of zip under destDir; failures come as RuntimeException. */
    public static void unzip(String zip, String destDir)
    {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(Paths.get(zip))))
        {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null)
            {
                // Entry names are resolved under destDir as written; a file entry may come before
                // its directory's entry, so its parents are created before the copy.
                Path target = Paths.get(destDir, entry.getName());
                if (entry.isDirectory())
                {
                    Files.createDirectories(target);
                    continue;
                }
                Files.createDirectories(target.getParent());
                // ZipInputStream ends the stream at the current entry's end, so only that entry's
                // bytes are copied; an existing file is overwritten.
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException("Unzip of \"" + zip + "\" failed: " + e, e);
        }
    }

    /** Zips source (a file, or a directory with all below it) under its own base name. */
    public static void compressZip(String zip, String source) throws IOException, ArchiveException
    {
        File src = new File(source);
        // Closing the archive writes the zip's central directory; a zip left unclosed cannot be
        // read.
        try (ArchiveOutputStream<ZipArchiveEntry> out = open(zip))
        {
            add(out, src, src.getName());
        }
    }

    /** Zips what is in dir, with entry names relative to dir. */
    public static void compressZipUnder(String zip, String dir) throws IOException, ArchiveException
    {
        try (ArchiveOutputStream<ZipArchiveEntry> out = open(zip))
        {
            // Example: a dir holding a.txt and sub/b.txt gives entries "a.txt", "sub/" and
            // "sub/b.txt".
            for (File f : new File(dir).listFiles())
            {
                add(out, f, f.getName());
            }
        }
    }

    private static ArchiveOutputStream<ZipArchiveEntry> open(String zip) throws IOException, ArchiveException
    {
        OutputStream os = Files.newOutputStream(Paths.get(zip));
        return new ArchiveStreamFactory().createArchiveOutputStream(ArchiveStreamFactory.ZIP, os);
    }

    private static void add(ArchiveOutputStream<ZipArchiveEntry> out, File f, String name) throws IOException
    {
        if (f.isDirectory())
        {
            // A directory gets its own entry, marked by a trailing slash, even when it is empty;
            // its children follow under slash-joined names.
            out.putArchiveEntry(new ZipArchiveEntry(name + "/"));
            out.closeArchiveEntry();
            for (File child : f.listFiles())
            {
                add(out, child, name + "/" + child.getName());
            }
            return;
        }
        // ZipArchiveEntry(File, name) takes the entry's size and modification time from f.
        ZipArchiveEntry entry = new ZipArchiveEntry(f, name);
        out.putArchiveEntry(entry);
        try (InputStream in = Files.newInputStream(f.toPath()))
        {
            in.transferTo(out);
        }
        out.closeArchiveEntry();
    }
}
