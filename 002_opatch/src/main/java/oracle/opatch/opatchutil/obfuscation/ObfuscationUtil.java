/*
 * Masks the backed-up files of patches under the home's .patch_storage directory, and reverses
 * that masking, for both file contents and file names. Content is masked by bitwise inversion,
 * which undoes itself, so one routine serves both directions. Names are hex-encoded and given the
 * _o_ suffix. The storage walkers pick patch directories by a numeric name prefix and recurse
 * through each patch's files subdirectory; any zip is unpacked into a scratch directory, processed
 * there and rebuilt. main first sets up a log file, then dispatches on a comma-separated first
 * argument.
 */
package oracle.opatch.opatchutil.obfuscation;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermission;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipInputStream;

import javax.xml.bind.DatatypeConverter;

import oracle.opatch.OPatchEnv;
import oracle.opatch.ZipUtilities;
import oracle.opatch.opatchlogger.OLogger;

public class ObfuscationUtil
{
    private final static int ONE_MB = 1024 * 1024;

    // Use 30MB at total
    private final static int FILE_COPY_BUFFER_SIZE = 30 * ONE_MB;
    /**
     * Suffix marking an encoded name; isObfFileName and the recursive walkers test for it, and
     * DeObfFileName strips exactly its length.
     */
    private final static String OBF_EXTENSION = "_o_";
	/**
	 * Only the first HEX_PART characters of a name are hex-encoded; each becomes two hex digits,
	 * so the decoder splits at 2 * HEX_PART.
	 */
	private static final int HEX_PART = 80;
    /**
     * Resolved once, when the class loads, from the home that OPatchEnv reports.
     */
    private static final String PATCH_STORAGE = OPatchEnv.getOracleHome() +
        File.separator + ".patch_storage";
    /**
     * Subdirectory of each patch directory that holds the backed-up files to be processed.
     */
    private static final String FILES = "files";

    // Java7 file operation using Files utility class
    public static void obfuscateFileContent(Path srcPath, Path destPath, boolean all)
    {
        // Copies src to dest in chunks of at most the buffer size, inverting either every byte or
        // only the first and last byte of each chunk. Running it again with the same flag restores
        // the original. An IOException is logged and rethrown unchecked, so callers see a
        // RuntimeException.
        byte[] data = new byte[FILE_COPY_BUFFER_SIZE];

        File dest = destPath.toFile();
        File src = srcPath.toFile();
        try
        {

            // Get the permission information
            Set<PosixFilePermission> perms = null;
            // Permissions are read before dest is touched and reapplied at the end, so the copy
            // keeps the source's POSIX mode; on Windows this is skipped.
            if (!OPatchEnv.isWindows()) {
                perms = Files.getPosixFilePermissions(srcPath);
            }
            // An existing dest must go because chunks are appended below; old bytes would
            // otherwise stay in front of the new ones.
            if (dest.exists()) {
                dest.delete();
            }
            File parentDest = dest.getParentFile();
            if (!parentDest.exists()) {
                Files.createDirectories(parentDest.toPath());
            }
            // Files.write given only APPEND does not create the file, so it has to exist before
            // the loop.
            dest.createNewFile();
            Path outpath = dest.toPath();

            try (FileInputStream fis = new FileInputStream(src))
            {

                // available() drives the loop; an empty source gives 0, which leaves dest as an
                // empty file with the source's permissions.
                int available = fis.available();

                while (available > 0)
                {

                    if (available >= data.length)
                    {
                        fis.read(data);
                    }
                    else
                    {
                        // For the last, shorter chunk a buffer of exactly the remaining size is
                        // used, so the inversion and the write cover only real data.
                        data = new byte[available];
                        fis.read(data);
                    }
                    if (all)
                    {
                        negateAll(data, data.length);

                    }
                    else
                    {
                        negate(data, data.length);
                    }

                    // Each chunk reopens dest in append mode, so chunks land in the order they
                    // were read.
                    Files.write(outpath, data, StandardOpenOption.APPEND);

                    available = fis.available();
                }
            }

            if (!OPatchEnv.isWindows() && perms != null) {
                Files.setPosixFilePermissions(outpath, perms);
            }

        }
        catch (IOException e)
        {
            OLogger.justlog(OLogger.SEVERE, "Failed in obfuscation file: "
                    + srcPath.toString());
            throw new RuntimeException(e);
        }

    }

    // Java 7 - use obfuscation during extraction
    public static void writeOneZipEntryToFileWithObfuscation(String destFileName,
            ZipInputStream zin) throws IOException
    {
        // Streams one zip entry to destFileName, inverting every byte read. Only the first n bytes
        // of the reused buffer are inverted and written, so leftovers from an earlier, longer read
        // never reach the file. Errors are logged at debug level and rethrown.
        byte[] buff = new byte[FILE_COPY_BUFFER_SIZE];
        try (OutputStream fout = Files.newOutputStream(Paths.get(destFileName)))
        {
            int n = 0;
            while ((n = zin.read(buff)) > -1)
            {
                negateAll(buff, n);
                fout.write(buff, 0, n);
            }
            fout.flush();
        }
        catch (IOException e)
        {
            StringBuffer db = new StringBuffer("Error in writeOneZipEntryToStream(): ");
            db.append(e.getMessage());
            OLogger.debug(db);
            throw e;
        }
    }


    // Java7 file operation using Files utility class
    public static void deObfuscateFileContent(Path src, Path dest, boolean all)
    {
    	// Inversion is its own inverse, so decoding is the same pass with the same all flag that
    	// was used to encode.
    	obfuscateFileContent(src,dest, all);
    }


    public static String ObfFileName( String fileFullPath)
    {

		File ff = new File(fileFullPath);

		//convert file name to hex
		String obsFilename = ObfString(ff.getName());

		//append _o_ to file name
		String obfFullName = ff.getAbsoluteFile().getParent() + File.separator + obsFilename + OBF_EXTENSION;

		OLogger.debug("Converted file name: " + fileFullPath + " to :" + obfFullName);

		return obfFullName;
    }

	private static String ObfString(String in) {

		String result = null;
		if (in.length() < HEX_PART) {
			// The signum of 1 makes the bytes read as an unsigned number, printed as lowercase
			// hex; getBytes uses the platform default charset.
			result =  String.format("%x", new BigInteger(1, in.getBytes()));
		} else {
			// Longer names keep everything after the first 80 characters as is; a 100-character
			// name becomes 160 hex digits followed by its last 20 characters.
			String hexpart = in.substring(0, HEX_PART);
			String unchangePart = in.substring(HEX_PART);

			result = String.format("%x", new BigInteger(1, hexpart.getBytes()))
					+ unchangePart;
		}
		return result;

	}

	private static String hexToString(String hexString) {

		String result = null;
		// Each pair of hex digits becomes one byte, and the bytes are read as UTF-8; if that
		// conversion throws, result stays null.
		byte[] bytes = DatatypeConverter.parseHexBinary(hexString);

		try {
			result = new String(bytes, "UTF-8");
		} catch (Exception e) {}

		return result;
	}

	private static String DeObfString(String in) {

		String result = null;
		// Mirrors ObfString. Inputs shorter than 160 characters are decoded whole; longer ones
		// have their first 160 hex digits decoded back into 80 characters and the rest appended
		// unchanged.
		if (in.length() < 2 * HEX_PART) {

			result =  hexToString(in);

		} else {
			String hexPart = in.substring(0, 2 * HEX_PART);
			String unchangePart = in.substring(2 * HEX_PART);
			result = hexToString(hexPart) + unchangePart;

		}

		return result;
	}

    public static String DeObfFileName(String FileFullPath) {

		// Drops the last three characters without checking them, decodes the rest and keeps the
		// parent directory, so /d/612e747874_o_ maps back to /d/a.txt.
		File ff = new File(FileFullPath);
		String fileNameFullPath = null;
		// remove _o_
		String ObfFileWithExt = ff.getName();
		String obfFileName = ObfFileWithExt.substring(0,
				ObfFileWithExt.length() - OBF_EXTENSION.length());

		String fileName = DeObfString(obfFileName);

		fileNameFullPath = ff.getAbsoluteFile().getParent() + File.separator
				+ fileName;

		OLogger.debug("Converted file name: " + FileFullPath + " to :"
				+ fileNameFullPath);

		return fileNameFullPath;
	}

    private static void negate(byte[] in , int len)
    {
    	// A one-byte chunk has its single byte flipped once, not twice, which would restore it;
    	// len 0 changes nothing.
    	if (len == 1) {
    		in[0] = (byte) (~ in[0]);
    	} else if (len > 1) {
    		in[0] = (byte) (~ in[0]);
    		in[len-1] = (byte) (~ in[len-1]);
    	}
    }

    private static void negateAll(byte[] in , int len)
    {
    	// Inverts bytes 0 to len-1 in place and leaves anything past len untouched.
    	for (int i = 0 ; i < len ; i++)
    		in[i] = (byte) (~ in[i]);
    }

    public static boolean isObfFileName(File file) {

    	String filenameWithExt = file.getName();
    	int fileNameLeng = filenameWithExt.length();
    	// Names shorter than four characters are rejected before the last three are compared with
    	// the suffix; x_o_ passes, while _o_ alone is rejected.
    	if (fileNameLeng < 4)
    		return false;

    	String ext = filenameWithExt.substring(fileNameLeng - OBF_EXTENSION.length(), fileNameLeng);

    	if (ext.equals(ObfuscationUtil.OBF_EXTENSION))
    		return true;

    	return false;
    }

    // This is for de-obfuscation.
    public static void obfuscateDirs(Path srcFile)
    {
     	// Walks srcFile recursively and, for each suffixed file, writes a decoded copy beside it
     	// under the decoded name, inverting only first and last bytes; the suffixed file stays in
     	// place. A path that is not a directory does nothing.
     	if (Files.isDirectory(srcFile)) {
     		File[] files = srcFile.toFile().listFiles();
     		for (File file: files) {
     			if (file.isDirectory()) {
     				obfuscateDirs(file.toPath());
     			}else if (isObfFileName(file)) {

    	                String stringFile = DeObfFileName(file.toString());

    	                ObfuscationUtil.deObfuscateFileContent(file.toPath(),
    	                        Paths.get(stringFile), false);
    			}
     		}
    	}
    }

    // The directories in patch storage. A home without patch storage has no patch to work on.
    private static File[] listPatchStorageDirs()
    {
        File[] directories = new File(PATCH_STORAGE).listFiles(new FileFilter() {
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        // listFiles yields null for a missing or unreadable directory, mapped here to an empty
        // array so callers loop zero times.
        return directories == null ? new File[0] : directories;
    }

    /**
     * Handles only patch directories whose numeric prefix is in patchIds, and removes each matched
     * id from the caller's list, so the list must be modifiable. Once an id is removed, a second
     * directory with the same prefix, such as 123_a after 123_b, is skipped.
     */
    public static void obfuscatePatchStorage(List<String> patchIds) {
        OLogger.justlog(OLogger.INFO, "Begin obfuscatePatchStorage(List patchIds)\n");
        File[] directories = listPatchStorageDirs();

        for (File dir: directories)
        {
            String patchID = getPatchId(dir);

            if (patchID != null && patchIds.contains(patchID))
            {
                OLogger.justlog(OLogger.INFO, "Obfuscating patch: " + dir.getName() + "\n");
                // Only the files subdirectory is walked; the scratch area used for zips sits
                // beside it and is not reached from here.
                String backuparea = dir.toString() + File.separator + FILES;
                File backupareaFile = new File(backuparea);
                File[] files = backupareaFile.listFiles();
                obfuscateRecurDir(dir, files);

                patchIds.remove(patchID);
                
                OLogger.justlog(OLogger.INFO, "Obfuscating patch: " + dir.getName() + " is done\n");
            }
        }

        // Ids still listed had no matching directory, or were listed more than once, since each
        // match removes one occurrence.
        if (patchIds.size() > 0) {
            StringBuffer nonExistPatchIds = new StringBuffer();
            for (String id : patchIds)  {
                nonExistPatchIds.append(" " + id);
            }

            OLogger.justlog(OLogger.WARNING, "These patches do not exist in patch storage: "
                    + nonExistPatchIds.toString() + "\n");

        }
        
        OLogger.justlog(OLogger.INFO, "End obfuscatePatchStorage(List patchIds)\n");
    }

    /**
     * Same walk as the list form, applied to every directory that has a numeric prefix.
     */
    public static void obfuscatePatchStorage() {
        OLogger.justlog(OLogger.INFO, "Begin obfuscatePatchStorage\n");
        File[] directories = listPatchStorageDirs();

        for (File dir: directories)
        {
             if (getPatchId(dir) != null) {
                 OLogger.justlog(OLogger.INFO, "Obfuscating patch: " + dir.getName() + "\n");
                 String backuparea = dir.toString() + File.separator + FILES;
                 File backupareaFile = new File(backuparea);
                 File[] files = backupareaFile.listFiles();
                 obfuscateRecurDir(dir, files);

                 OLogger.justlog(OLogger.INFO, "Obfuscating patch: " + dir.getName() + " is done\n");
             }
        }
        OLogger.justlog(OLogger.INFO, "End obfuscatePatchStorage\n");
    }

    public static void deobfuscatePatchStorage(List<String> patchIds)
    {

        OLogger.justlog(OLogger.INFO, "Begin deobfuscatePatchStorage(List patchIds)\n");
        File[] directories = listPatchStorageDirs();

        for (File dir: directories) {
            String patchID = getPatchId(dir);
            if (patchID != null && patchIds.contains(patchID)) {
               OLogger.justlog(OLogger.INFO, "Deobfuscating patch: " + dir.getName() + "\n");
             
               String backuparea = dir.toString() + File.separator + FILES;
               File backupareaFile = new File(backuparea);
               File[] files = backupareaFile.listFiles();
               deObfuscateRecurDir(dir, files);

               patchIds.remove(patchID);
               
               OLogger.justlog(OLogger.INFO, "Deobfuscating patch: " + dir.getName() + " is done\n");
            }
        }

        if (patchIds.size() > 0) {
            StringBuffer nonExistPatchIds = new StringBuffer();
            for (String id : patchIds)  {
                nonExistPatchIds.append(" " + id);
            }

            OLogger.justlog(OLogger.WARNING, "These patches do not exist in patch storage: "
                    + nonExistPatchIds.toString() + "\n");

        }


        OLogger.justlog(OLogger.INFO, "deobfuscatePatchStorage(List patchIds)\n");
    }

    public static void deobfuscatePatchStorage()
    {
        OLogger.justlog(OLogger.INFO, "Begin deobfuscatePatchStorage\n");
        File[] directories = listPatchStorageDirs();

        for (File dir: directories)
        {
            if (getPatchId(dir) != null) {

                OLogger.justlog(OLogger.INFO, "Deobfuscating patch: " + dir.getName() + "\n");
                String backuparea = dir.toString() + File.separator + FILES;
                File backupareaFile = new File(backuparea);
                File[] files = backupareaFile.listFiles();
                deObfuscateRecurDir(dir, files);

                OLogger.justlog(OLogger.INFO, "Deobfuscating patch: " + dir.getName() + " is done\n");
            }
        }

        OLogger.justlog(OLogger.INFO, "End deobfuscatePatchStorage\n");
    }

    private static void deObfuscateRecurDir(File patch, File[] files) {

        String filename;
        // A null listing, as from a missing files directory, is logged as a patch with no backups.
        if (files == null) {
            OLogger.justlog(OLogger.INFO, "Patch " + patch.toString() +
                            " has no backup files\n");
            return;
        }

        // files was listed before anything was written, so files this loop creates in the same
        // directory are not visited again.
        for (File f : files) {
            if (f.isFile()) {
                filename = f.toString();

                if (filename.endsWith(".zip"))
                {
                    deObfuscateZipFile(patch, f);
                }
                else
                {
                    if (!filename.endsWith(OBF_EXTENSION))
                    {
                        OLogger.justlog(OLogger.WARNING, "Patch " + patch.toString()
                                + " is not yet obfuscated\n");
                        return;
                    }
                    // The .jar test runs on the decoded name, so the flag matches the one chosen
                    // when that same name was encoded.
                    String clearFileName = DeObfFileName(filename);
                    boolean obfuscateAll = false;
                    int index = clearFileName.indexOf(".jar");
                    int len = clearFileName.length();
                    // Every byte is inverted only when .jar appears somewhere other than the end:
                    // lib.jar (index 3, length 7) gets end bytes only, lib.jar.orig (index 3,
                    // length 12) gets every byte, and names without .jar get end bytes only.
                    if (index == -1 || index == (len - 4))
                    {
                        obfuscateAll = false;
                    }
                    else
                    {
                        obfuscateAll = true;
                    }
                    ObfuscationUtil.deObfuscateFileContent(Paths.get(filename), Paths.get(clearFileName),
                            obfuscateAll);

                    try
                    {
                        // The encoded file is deleted only after the decoded copy was written
                        // without an exception; a failed delete ends this call.
                        Files.delete(Paths.get(filename));
                    }
                    catch (IOException e)
                    {
                        OLogger.justlog(OLogger.SEVERE,
                                "IOException:Failed to remove original file after obfuscation "
                                        + e.getMessage() + "\n");
                        return;
                    }
                }
            } else if (f.isDirectory()) {
                File[] subdirFiles = f.listFiles();
                deObfuscateRecurDir(patch, subdirFiles);
            }
        }
    }

    /**
     * Takes the text before the first underscore as the id if it parses as an int: 12345_x gives
     * 12345, while abc_1, an empty prefix as in _x, or a number too large for int gives null.
     */
    private static String getPatchId(File dir) {

        String filename = dir.getName();
        String[] tokens = filename.split("_");

        if (tokens[0] == null || tokens[0].length() <= 0)
            return null;

        try {
            Integer.parseInt(tokens[0]);
            return tokens[0];
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void obfuscateRecurDir(File patch, File[] files)
    {
        String filename;
        if (files == null) {
            OLogger.justlog(OLogger.INFO, "Patch " + patch.toString() +
                            " has no backup files\n");
            return;
        }

        for (File f : files) {
            if (f.isFile()) {
                filename = f.toString();

                if (filename.endsWith(OBF_EXTENSION)) {
                    OLogger.justlog(OLogger.WARNING, "Patch " + patch.toString()
                            + " is already obfuscated\n");
                    return;
                } 
                else if (filename.endsWith(".zip")) {
                    obfuscateZipFile(patch, f);
                }
                else
                {
                    boolean obfuscateAll = false;
                    // Same .jar rule as in decoding, applied to the clear name before it is
                    // encoded, so both directions pick the same flag.
                    int index = filename.indexOf(".jar");
                    int len = filename.length();
                    if (index == -1 || index == (len - 4)) {
                        obfuscateAll = false;
                    } else {
                        obfuscateAll = true;
                    }
                    
                    String obfFilename = ObfFileName(filename);
                    ObfuscationUtil.obfuscateFileContent(Paths.get(filename),
                                                         Paths.get(obfFilename),obfuscateAll);

                    try {
                        // Deleting the original leaves one form of each file; if deleting fails,
                        // this call stops and both copies remain.
                        Files.delete(Paths.get(filename));
                    }
                    catch (IOException e) {
                        OLogger.justlog(OLogger.SEVERE,
                                "IOException:Failed to remove original file after obfuscation "
                                + e.getMessage() + "\n");
                        return;
                    }
                }
            }
            else if (f.isDirectory()) {
                File[] subdirFiles = f.listFiles();
                obfuscateRecurDir(patch, subdirFiles);
            }
        }

    }
   
    /**
     * Deletes depth first, children before their directory, because File.delete fails on a
     * non-empty directory; a plain file is simply deleted.
     */
    private static void deleteDirectory(File dir)
    {
        if (dir.exists() && dir.isDirectory())
        {
            File[] files = dir.listFiles();
            if (files != null)
            {
                for (File f : files)
                {
                    deleteDirectory(f);
                }
            }
        }
        dir.delete();
    }

    private static void obfuscateZipFile(File patch, File f)
    {
        // The scratch directory sits in the patch directory: it is cleared, filled by unzipping f,
        // processed in place and compressed back into f. It is left behind afterwards and cleared
        // by the next zip.
        String scratch = patch.toString() + File.separator + "scratch";
        File scratchFile = new File(scratch);

        try
        {
            if (scratchFile.exists())
            {
                ObfuscationUtil.deleteDirectory(scratchFile);
            }
            ZipUtilities.unzip(f.toString(), scratch);
            File[] files = scratchFile.listFiles();
            obfuscateRecurDir(patch, files);

            File tmpFile = new File(f.toString() + ".tmp");
            // The original is kept as ".tmp" until the rebuilt zip exists. If compression fails,
            // the handler below puts the ".tmp" copy back.
            f.renameTo(tmpFile);
            ZipUtilities.compressZipUnder(f.toString(), scratch);
            // The .tmp copy is dropped only when the rebuilt zip exists at the original path.
            if (f.exists())
            {
                Files.delete(tmpFile.toPath());
            }
        }
        catch (Exception e)
        {
            // Any failure, including unchecked ones from the content pass, leads here; restoreZip
            // puts the original back only if it was already renamed to .tmp.
            OLogger.justlog(OLogger.SEVERE, "Failed to zip obfuscated files: "
                    + e.getMessage() + "\n");
            restoreZip(f);
        }
    }

    private static void deObfuscateZipFile(File patch, File f)
    {

        String scratch = patch.toString() + File.separator + "scratch";
        File scratchFile = new File(scratch);

        try
        {
            if (scratchFile.exists())
            {
                ObfuscationUtil.deleteDirectory(scratchFile);
            }
            ZipUtilities.unzip(f.toString(), scratch);

            File[] files = scratchFile.listFiles();

            deObfuscateRecurDir(patch, files);
            File tmpFile = new File(f.toString() + ".tmp");
            f.renameTo(tmpFile);
            ZipUtilities.compressZipUnder(f.toString(), scratch);
            if (f.exists())
            {
                Files.delete(tmpFile.toPath());
            }
        }
        catch (Exception e)
        {
            OLogger.justlog(OLogger.SEVERE,
                    "Failed to zip deObfuscated files: "
                            + e.getMessage() + "\n");
            restoreZip(f);
        }
    }

    // Puts back the original zip that was set aside as ".tmp" before a failed recompression.
    private static void restoreZip(File f)
    {
        // Without a .tmp file the failure came before the rename, f was never moved, and nothing
        // is done.
        File tmpFile = new File(f.toString() + ".tmp");
        if (tmpFile.exists())
        {
            f.delete();
            tmpFile.renameTo(f);
        }
    }


    public static void main(String[] args)
    {
        // The log file is named with the current time to the millisecond and placed where
        // OPatchEnv says for this home; if the logger cannot start, the run ends.
        String oracleHome = OPatchEnv.getOracleHome();
        String logFileLoc = OPatchEnv.getLogFileLocation(oracleHome);
        String currentTime = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss.SSS").format(new Date());
        String logfile = "obfuscation_" + currentTime + "_log";
        String log = logFileLoc + File.separator + logfile;
        
        try {
        	OLogger.initJavaLogger(oracleHome, log, "OFF", "INFO", true);
        }
        catch (Exception e)
        {
        	System.err.println("Error in setting opatch log." + e.getMessage() + "\n");
        	return;
        }
        
        List<String> listpatches = null;

        // args[0] is required. Plain obf or deobf processes the whole storage; anything else is
        // split on commas into a command and its arguments.
        if (args[0].equals("obf"))
        {
            obfuscatePatchStorage();
        
        }
        else if (args[0].equals("deobf"))
        {
            deobfuscatePatchStorage();
        }

        else
        {
            // For example obf,123,456 gives the command obf and the list [123, 456], and
            // obfString,abc prints the hex encoding 616263.
            String[] tokens = args[0].split(",");

            if (tokens.length > 1)
            {
                // The list exists only when at least one argument follows the command, so a bare
                // word other than obf or deobf falls through to the usage text.
                listpatches = new ArrayList<String>();
            }

            for (int i = 1; i < tokens.length; i++)
            {
                listpatches.add(tokens[i]);
            }


            if (tokens[0].equals("obf") && (listpatches != null))
            {

                obfuscatePatchStorage(listpatches);
            }
            else if (tokens[0].equals("deobf") &&  (listpatches != null)) {
                deobfuscatePatchStorage(listpatches);

            }
            else if (tokens[0].equals("deobfString") && tokens.length > 1) {
            	System.out.println("Deobfuscated String: " + DeObfString(tokens[1]));
            }
            else if (tokens[0].equals("obfString") && tokens.length > 1)
            {
            	System.out.println("Obfuscated String: " + ObfString(tokens[1]));
            }
            else {
            	
                System.out.println("\nRun command as: opatch_test obf/deobf,123,456 -- these are patch ids");
                System.out.println("\nOR Run command as: opatch_test deobfString/obfString,Str -- String to be obf or deobf");

            }

        }
    
    }
}
