/*
 * Applies, backs up, rolls back and verifies changes to entries inside jar files, including jars
 * nested inside other jars at any depth, by walking a tree of jar actions. Each tree walk opens
 * the parent archive as a ZipInputStream and matches each entry against the node's children with
 * foundEntry. A matched leaf is handled directly: a patch file is copied in, an original is copied
 * out, the entry is dropped, or it is compared. A matched nested jar is extracted under the
 * scratch work area, handled by a recursive call, and archived back into the parent. Apply and
 * rollback stream every unmatched entry unchanged into a new archive under scratch patched, then
 * deal with children the scan did not find, using the entryExist flags the scan set on the tree
 * nodes. Many failures are recorded on the affected jar actions through getAllLeavesForNode and
 * appended to the caller's failed list instead of being thrown.
 */
package oracle.opatch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import oracle.opatch.JarActionEntityTree.TreeNode;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchutil.obfuscation.ObfuscationUtil;

import org.apache.commons.compress.archivers.ArchiveException;

public class MultiJarUtil
{
    /**
     * Shared static buffer that the catch blocks of the entry-copy helpers reassign with an error
     * message before they rethrow; each failure replaces it, so it holds only the most recent
     * message.
     */
    static StringBuffer db;

    /**
     * Constant class with exactly four instances, fixed by the private constructor;
     * getAllLeavesForNode compares against them with equals, which here is identity, so only these
     * instances select a branch.
     */
    static class JarOperation
    {
        public static final JarOperation APPLY                  = new JarOperation(1);
        public static final JarOperation ROLLBACK               = new JarOperation(2);
        public static final JarOperation BACKUPFORROLLBACK      = new JarOperation(3);
        public static final JarOperation VERIFY             = new JarOperation(4);

        private int value;

        private JarOperation(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return this.value;
        }
    }

    /**
     * Compares ignoring case on every platform. On Windows, a failed first compare is retried
     * after turning each backslash into a forward slash in both names, so "a\\B.class" matches
     * "a/b.class"; on other platforms separators must match exactly, so that same pair does not
     * match. Reassigning entryName changes only the local copy, not the caller's string.
     */
    protected static boolean foundEntry(String entryToSearch, String entryName)
    {
        if (OPatchEnv.isWindows())
        {
            boolean found = entryToSearch.equalsIgnoreCase(entryName);
            if (!found)
            {
                String converted = entryToSearch.replace('\\', '/');
                entryName = entryName.replace('\\', '/');

                return converted.equalsIgnoreCase(entryName);
            }
            else
            {
                return true;
            }

        }
        else
        {
            return entryToSearch.equalsIgnoreCase(entryName);
        }
    }

    // Write back entry from inputstream of ziped jar file to outputstream of
    // else ziped jar file.
    private static void writeBackEntry(String patchedFile,
                                       ZipInputStream parentStream,
                                       ZipOutputStream patchedStream,
                                       ZipEntry parentEntry)
            throws IOException
    {
        // Logs the unmatched entry, then copies bytes into a fresh output entry starting from the
        // parent stream's current position. parentStream must still be positioned on parentEntry,
        // just after getNextEntry returned it, or bytes from the wrong place end up under this
        // name.
        String pName = parentEntry.getName();
        StringBuffer buff =
                new StringBuffer("Not matched, updating patched file \"");
        buff.append(patchedFile);
        buff.append("\" using entry \"");
        buff.append(pName);
        buff.append("\" (write-back)");
        OLogger.debug(buff.toString());
        addOneZipEntryToStreamUsingStream(parentStream,
                                          patchedStream,
                                          parentEntry);

    }

    /**
     * Closes the output before the input and only logs each IOException, so a failure closing one
     * stream does not stop the other from being closed. Either argument may be null, and callers
     * pass null for a stream they have already closed or never opened.
     */
    private static void closeStreams(ZipInputStream in,
                                     ZipOutputStream out)
    {
        if (out != null)
        {
            try
            {
                out.close();
            }
            catch (IOException e)
            {
                OLogger.printlnOnLog(e.getMessage());
            }
        }

        if (in != null)
        {
            try
            {
                in.close();
            }
            catch (IOException e)
            {
                OLogger.printlnOnLog(e.getMessage());
            }
        }
    }

    // Extract one zip entry from jar to other parent file
    private static void extractOneZipEntryToFile(String fileName,
                                                 Path zipFile,
                                                 ZipEntry ze)
            throws IOException
    {
        // Scans the archive from its start for the first entry whose name matches ze's name under
        // foundEntry's rules, writes only that entry to fileName, and stops. When nothing matches,
        // no file is written and no error is raised. Because each call opens a new stream, every
        // extracted entry costs up to a full pass over the archive.
        ZipInputStream zin = new ZipInputStream(Files.newInputStream(zipFile));
        ZipEntry entry = null;
        String zeName = ze.getName();

        while ((entry = zin.getNextEntry()) != null)
        {
            if (foundEntry(entry.getName(), zeName))
            {
                writeOneZipEntryToFile(fileName, zin);
                break;
            }
        }

        if (zin != null)
        {
            zin.close();
        }
    }

    // Write Zip Entry to a specific file
    protected static void writeOneZipEntryToFile(String fileName,
                                                 ZipInputStream zin)
            throws IOException
    {
        // Copies until read returns -1. A ZipInputStream returns -1 at the end of its current
        // entry, not at the end of the archive, so only that one entry's bytes are written, and
        // the caller can go on calling getNextEntry afterwards. The target file is created or
        // truncated, and its parent folder must already exist; getWorkPath and getPatchedPath
        // create those folders for the paths they build.
        byte[] buff = new byte[1024];
        try (OutputStream fout = Files.newOutputStream(Paths.get(fileName))) {
            int n = 0;

            while ((n = zin.read(buff)) > -1)
            {
                fout.write(buff, 0, n);
            }

            fout.flush();
        }catch(IOException e){
            // The message is kept in db and logged, and then the same exception is rethrown, so
            // the caller's own catch decides what the failure means for the tree.
            db = new StringBuffer("Error in writeOneZipEntryToStream(): ");
            db.append(e.getMessage());
            OLogger.debug(db);
            throw e;            
        }
    }

    protected static void addAllZipEntrysToStreamUsingFileExceptOne(
            Path zinPath,
            ZipOutputStream zout,
            String fileToSkip)
            throws IOException
    {
        // Copies every entry of the archive at zinPath into zout under the same name, except
        // entries whose name equals fileToSkip exactly. That comparison is case-sensitive and does
        // not convert separators, unlike foundEntry. Each output entry is created new, so only the
        // name is carried over from the original; time and other metadata are not.
        byte[] buf = new byte[1024];
        int len;

        ZipInputStream zin = new ZipInputStream(Files.newInputStream(zinPath));
        ZipEntry entry = zin.getNextEntry();

        while (entry != null)
        {
            String name = entry.getName();

            // A skipped entry is never read, and the next getNextEntry call moves past its bytes.
            if (name.equals(fileToSkip))
            {// In case of a duplicate entry.
            }
            else
            {
                zout.putNextEntry(new ZipEntry(name));
                // Transfer bytes from the ZIP file to the output file
                while ((len = zin.read(buf)) > 0)
                {
                    zout.write(buf, 0, len);
                }
            }

            entry = zin.getNextEntry();

        }

        if (zin != null)
        {
            zin.close();
        }

    }

    /**
     * Creates a new output entry named after ze and copies the input stream's current entry into
     * it. On Windows, backslashes in the name are turned into forward slashes, the separator zip
     * entry names use. Only the name and the modification time are carried over, so the bytes are
     * compressed again with zout's own settings.
     */
    protected static void addOneZipEntryToStreamUsingStream(
            ZipInputStream zin,
            ZipOutputStream zout,
            ZipEntry ze)
            throws IOException
    {
        byte[] buff = new byte[1024];
        try{
            String name = ze.getName();
            if (OPatchEnv.isWindows())
            {
                name = name.replace('\\', '/');
            }

            ZipEntry newEntry = new ZipEntry(name);

            // Retain the original last modification time of the entry.
            newEntry.setTime(ze.getTime());

            zout.putNextEntry(newEntry);
            int n = 0;

            while ((n = zin.read(buff)) > -1)
            {
                zout.write(buff, 0, n);
            }

            // closeEntry finishes this output entry so the next putNextEntry on zout starts a new
            // one; the input stream is left at the end of its current entry.
            zout.flush();
            zout.closeEntry();
        }catch(IOException e){
            db = new StringBuffer("Error in addOneZipEntryToStreamUsingStream(): ");
            db.append(e.getMessage());
            OLogger.debug(db);
            throw e;
        }
    }

    protected static void addOneZipEntryToStreamUsingFile(
            ZipOutputStream zout,
            String file,
            ZipEntry ze)
            throws IOException
    {
        // Fills an entry named after ze, not after the file, with the file's bytes; ze supplies
        // only the name. No time is set, so ZipOutputStream stamps the entry with the current time
        // when it is written. A missing file makes Files.size throw NoSuchFileException, an
        // IOException, which is logged and rethrown below.
        byte[] buff = new byte[1024];
        try{                        
            Path f = Paths.get(file);
            long fl = Files.size(f);

            // Zero-size files get no entry in the parent
            if (fl <= 0)
            {
                // Returning before putNextEntry means the output archive has no entry of this name
                // at all. In apply, a zero-byte patch file therefore removes the entry from the
                // patched jar. The rollback callers check a backup's size themselves before they
                // call this method.
                StringBuffer buffer =
                        new StringBuffer("addOneZipEntryToStreamUsingFile()");
                buffer.append(", file is " + file);
                buffer.append(", file has zero-byte len, skip creating an jarentry for it.\n");
                OLogger.debug(buffer);
                return;
            }

            String name = ze.getName();
            if (OPatchEnv.isWindows())
            {
                name = name.replace('\\', '/');
            }

            ZipEntry newEntry = new ZipEntry(name);
            zout.putNextEntry(newEntry);
            // try-with-resources closes the patch file even when a write fails, before the outer
            // catch logs the error and rethrows it.
            try (InputStream fin = Files.newInputStream(f))
            {
                int n = 0;

                while ((n = fin.read(buff)) > -1)
                {
                    zout.write(buff, 0, n);
                }
            }

            zout.flush();
            zout.closeEntry();
            
        }catch(IOException e){
            db = new StringBuffer("Error in addOneZipEntryToStreamUsingFile(): ");
            db.append(e.getMessage());
            OLogger.debug(db);
            throw e;
            
        }

    } //addOneZipEntryToStreamUsingFile

    protected static void addOneZipEntryToStreamUsingDirectory(
            ZipOutputStream zout,
            ZipEntry ze)
            throws IOException
    {
        try{
            // Writes an entry with a name and no data. No trailing slash is added here, so ze's
            // name must already end with one for zip readers to treat the entry as a folder.
            String name = ze.getName();
            if (OPatchEnv.isWindows())
            {
                name = name.replace('\\', '/');
            }

            ZipEntry newEntry = new ZipEntry(name);
            zout.putNextEntry(newEntry);
            zout.flush();
            zout.closeEntry();
        }catch(IOException e){
            db = new StringBuffer("Error in addOneZipEntryToStreamUsingDirectory(): ");
            db.append(e.getMessage());
            OLogger.debug(db);
            throw e;
            
        }

    } //addOneZipEntryToStreamUsingDirectory

    protected static void copyFile(String src, String dst) throws IOException
    {
        try{
            // Deletes the destination first, so the copy never writes into an existing file, then
            // leaves the byte copy to SystemCall.copyFile. A RuntimeException from either step is
            // printed and turned into an IOException with the same message and stack trace, so
            // callers handle a single checked type. An IOException from the delete passes through
            // unchanged.
            Path srcFile = Paths.get(src);
            Path dstFile = Paths.get(dst);

            Files.deleteIfExists(dstFile);

            SystemCall.copyFile(srcFile.toFile(), dstFile.toFile());
        }catch (RuntimeException e)
        {
            e.printStackTrace();
            IOException ie = new IOException(e.getMessage());
            ie.setStackTrace(e.getStackTrace());
            throw ie;
        }        
    }

    protected static void copyFile(String src, String dst, boolean retain_permission)
            throws IOException
    {
        try{
            Path srcFile = Paths.get(src);
            Path dstFile = Paths.get(dst);
            // A value of 0 means no mode was saved. The permission is read only when
            // retain_permission is set and the destination already exists, and it is applied again
            // only when that read gave a non-zero value.
            int finalPerm = 0; //for UNIX zero permission mean nothing
            if(retain_permission && Files.exists(dstFile)) 
                finalPerm = OUIReplacer.getPermission(dstFile.toString());

            // The saved mode comes from the old destination, not from the source, so after the
            // copy the new file carries the permissions of the file it replaced.
            Files.deleteIfExists(dstFile);

            SystemCall.copyFile(srcFile.toFile(), dstFile.toFile());
            
            if(retain_permission && finalPerm != 0)
                OUIReplacer.changePermission(dstFile.toString(), finalPerm);
        }catch (RuntimeException e)
        {
            e.printStackTrace();
            IOException ie = new IOException(e.getMessage());
            ie.setStackTrace(e.getStackTrace());
            throw ie;
        }
    }
    
    /**
     * Saves the original bytes of every entry the tree will change, so a later rollback can
     * restore them. node stands for the archive jarIn. Each matched leaf is written to a backup
     * path built from its class name. Each matched nested jar is extracted under scratch work,
     * backed up by a recursive call and then deleted. Children never found in jarIn go to
     * recursiveBackupNewFile. An IOException while copying a leaf marks that leaf failed and is
     * rethrown as a RuntimeException, which the catch clauses here do not take, so it ends the
     * whole walk; other failures are recorded in failed.
     */
    protected static void backUpForRollbackBaseOnJarTree(
            TreeNode node, 
            String jarIn,
            String backForRollBackPath,
            String scratchLocation,
            String relWorkPath,
            ArrayList failed) throws RuntimeException
    {
        StringBuffer buff =
                new StringBuffer("MultiJarUtil::backUpForRollbackBaseOnJarTree()" +
                                 " called");
        OLogger.debug(buff.toString());

        // A null node has nothing to back up, and a leaf has no archive of its own to scan, so
        // both end the walk at this level.
        if (node == null || node.isLeaf())
        {
            return;
        }

        ArrayList childs = node.getChilds();
        String parentPath = node.getJarPath();
        // relWorkPath collects the chain of parent jar paths, so each nested jar is extracted into
        // its own folder under work. For example, relWorkPath "x" and a jar path "y" give "x/y",
        // and a child entry "c.jar" is then extracted to scratch/work/x/y/c.jar.
        relWorkPath = MultiJarUtil.combineEntry(relWorkPath, parentPath);

        ZipInputStream targetJarFile = null;
        ZipEntry entry;

        try
        {
            Path jarFile = Paths.get(jarIn);

            // A missing parent archive becomes an IOException so that the single catch below marks
            // every leaf under this node as not backed up and returns without visiting any child.
            if (!Files.exists(jarFile))
            {
                buff = new StringBuffer(
                        "backUpForRollbackBaseOnJarTree() failed. Parent jar file for backing up not exist : \"");
                buff.append(jarIn);
                buff.append("\"");
                throw new IOException(buff.toString());
            }

            targetJarFile =
                    new ZipInputStream(Files.newInputStream(jarFile));
            entry = null;
        }
        catch (IOException e)
        {
            MultiJarUtil.getAllLeavesForNode(node, failed,
                                             MultiJarUtil.JarOperation.BACKUPFORROLLBACK,
                                             true,
                                             e.getMessage());
            OLogger.printlnOnLog(e.getMessage());

            return;
        }

        try
        {
            // Each entry of the parent archive is read once, in archive order. For each entry,
            // only the first child whose name matches is handled, because both branches end with a
            // break. Entries that match no child are skipped without being read.
            while ((entry = targetJarFile.getNextEntry()) != null)
            {
                for (int i = 0; i < childs.size(); i++)
                {
                    TreeNode curNode = (TreeNode)childs.get(i);

                    if (MultiJarUtil.foundEntry(entry.getName(),
                                                curNode.getEntryName()))
                    {
                        // Setting this flag is what keeps the child out of the
                        // recursiveBackupNewFile step that follows the scan.
                        curNode.setEntryExist(true);
                        if (curNode.isLeaf())
                        {                                                                                    
                            //retain the dir tree that to be applied to original JAR 
                            String backupLocation =
                                MultiJarUtil.getBackupForRollbackPath(backForRollBackPath,
                                                                  curNode.getJarAction().getClassName());
                            // The unencoded path is kept to name the .zip archive passed to
                            // ZipUtilities.compressZip, while backupLocation may be switched to
                            // the encoded name on the next step.
                            String backupLocationNonObf = backupLocation;

                            if (OPatchEnv.isObfuscatePsEnable())
                            {
                                backupLocation =
                                        ObfuscationUtil.ObfFileName(backupLocation);
                            }

                            try
                            {
                                Path backup = Paths.get(backupLocation);

                                // Backup paths follow the folders in the class name, so missing
                                // parent folders are created before the entry is written.
                                if (!Files.exists(backup.getParent()))
                                {
                                    Files.createDirectories(backup.getParent());
                                }

                                buff = new StringBuffer("Back up leaf entry \"" +
                                                        entry.getName() +
                                                        "\" in Jar File \"");
                                buff.append(jarIn);
                                buff.append("\" to \"" + backupLocation +
                                            "\"");
                                OLogger.debug(buff.toString());

                                // Both writers read targetJarFile's current entry, which is the
                                // matched one, so the backup holds the entry's bytes as they are
                                // in jarIn right now.
                                if (OPatchEnv.isObfuscatePsEnable())
                                {
                                    ObfuscationUtil.writeOneZipEntryToFileWithObfuscation(backupLocation,
                                                                                          targetJarFile);
                                }
                                else
                                {
                                    writeOneZipEntryToFile(backupLocation,
                                                           targetJarFile);
                                }

                                // With isBackupZip set, the written file is compressed into a .zip
                                // beside it and the loose copy is deleted, so only the .zip stays
                                // in backup storage. Rollback and isBackupFileExistsInPatchStorage
                                // both look for that .zip name.
                                if (curNode.getJarAction().isBackupZip())
                                { //To zip the long path backup file to reduce its length
                                    backup = Paths.get(backupLocation);
                                    if (Files.exists(backup))
                                    {
                                        ZipUtilities.compressZip(backupLocationNonObf +
                                                                 ".zip",
                                                                 backupLocation);
                                        Files.deleteIfExists(backup);
                                    }
                                }
                                // not get exception, then the backUpForRollback is done without exception
                                // even backup zero-length file
                                curNode.getJarAction().setTriedToBackUp(true);
                            }
                            catch (IOException e)
                            {
                                // The action is marked as tried and failed, and added to failed,
                                // before the exception is wrapped, so whoever catches the
                                // RuntimeException can still find the action with its message.
                                curNode.getJarAction().setTriedToBackUp(true);
                                curNode.getJarAction().setErrorMsg(e.getMessage());
                                failed.add(curNode.getJarAction());
                                buff = new StringBuffer("File not backed up from leaf entry \"" +
                                                        entry.getName() +
                                                        "\" in Jar File \"");
                                buff.append(jarIn);
                                buff.append("\" to \"" + backupLocation +
                                            "\"");
                                buff.append(e.getMessage());
                                OLogger.println(buff.toString());
                                
                                throw new RuntimeException(e);
                            } catch (ArchiveException e) {
                                throw new RuntimeException(e);
                            }

                            // The leaf is done once it is backed up; break ends the child search
                            // for this entry and the scan goes on with the next archive entry.
                            break;
                        }
                        else
                        {
                            // Back up for each low-level entry by trying to match it
                            // with parent archive entry by entry. It can make sure
                            // all archive entries will be processed.
                            String lowLevelRelPath =
                                MultiJarUtil.combineEntry(relWorkPath,
                                                          curNode.getEntryName());
                            // The nested jar is extracted to scratch/work/<relWorkPath>/<entry
                            // name>. That path includes the whole chain of parent jars, so nested
                            // jars with the same entry name under different parents do not land on
                            // the same file.
                            String lowLevelLoc =
                                MultiJarUtil.getWorkPath(scratchLocation,
                                                         lowLevelRelPath);

                            Path lowLevelJarFile = Paths.get(lowLevelLoc);                                                        

                            // Unzip low-level jar from the parent higher-level jar
                            try
                            {
                                buff = new StringBuffer("Unzip Multi-level Jar file \"" +
                                                        jarIn +
                                                        "\" to low-level Jar Entry file \"");
                                buff.append(lowLevelLoc + "\"");
                                OLogger.debug(buff.toString());
                                MultiJarUtil.writeOneZipEntryToFile(lowLevelLoc,
                                                                    targetJarFile);

                            }
                            catch (IOException e)
                            {
                                // When extraction fails, every leaf below that nested jar is
                                // marked as not backed up, and break skips the recursion for it;
                                // the outer loop still continues with the next archive entry.
                                MultiJarUtil.getAllLeavesForNode(curNode, failed,
                                                                 MultiJarUtil.JarOperation.BACKUPFORROLLBACK,
                                                                 true,
                                                                 e.getMessage());
                                buff = new StringBuffer("Unzip Multi-level Jar file failed in" +
                                                        " MultiJarUtil::backUpForRollbackBaseOnJarTree()");
                                OLogger.printlnOnLog(buff.toString());                                
                                break;
                            }
                            // Cascade backup for low-level jars
                            // The unzipped low-level file from parent archieve may
                            // be a delete entry, a leaf entry or a low-level jar entry.
                            // Cascade back up for nested file will be done itself the top half of
                            // backupForRollbackBaseOnJarTree()                            
                            MultiJarUtil.backUpForRollbackBaseOnJarTree(curNode,
                                                                    lowLevelLoc,
                                                                    backForRollBackPath,
                                                                    scratchLocation,
                                                                    relWorkPath,
                                                                    failed);
                            
                            // remove extracted low-level file immediately to save patch storage usage
                            if (Files.exists(lowLevelJarFile))
                            {
                                // The extracted copy is needed only while the recursive call reads
                                // it, so it is deleted right after that call.
                                Files.deleteIfExists(lowLevelJarFile);
                            }                            
                            
                            break;
                        }
                    }
                }

            }

            // Close the higher level jar
            targetJarFile.close();
        }
        catch (IOException e1)
        {
            // A read error part-way through the archive marks every leaf under this node as not
            // backed up, including leaves already backed up in this pass. Execution then still
            // reaches the new-file step below.
            MultiJarUtil.getAllLeavesForNode(node, failed,
                                             MultiJarUtil.JarOperation.BACKUPFORROLLBACK,
                                             true,
                                             e1.getMessage());             
            buff = new StringBuffer("Backup for rollback failed: ");
            buff.append(e1.getMessage());
            OLogger.printlnOnLog(buff.toString());
        }
        finally
        {
            // On the normal path the stream is already closed at this point; closing a
            // ZipInputStream a second time has no effect, so this call matters only when the scan
            // threw.
            closeStreams(targetJarFile, null);
        }

        // Children the scan never matched did not exist in this archive, so there is no original
        // to save for them; recursiveBackupNewFile handles them and recurses through whole
        // subtrees of new nested jars.
        for (int i = 0; i < childs.size(); i++)
        {
            TreeNode curNode = (TreeNode)childs.get(i);

            // Back up zero byte file for new file
            if (!curNode.isEntryExist())
            {
                MultiJarUtil.recursiveBackupNewFile(curNode,
                                                    backForRollBackPath,
                                                    failed);
            }
        }

    }

    /**
     * Handles leaves whose entry does not yet exist in the jar. For each leaf, it makes sure the
     * backup folder exists and deletes any file already at the backup path. A later rollback then
     * finds no backup and leaves the entry out of the rebuilt jar. An inner node only recurses
     * into each child. Folder and delete errors are only logged, and the action is marked as tried
     * either way.
     */
    public static void recursiveBackupNewFile(TreeNode node,
                                              String backForRollBackPath,
                                              ArrayList failed)
    {
        StringBuffer buff =
                new StringBuffer("MultiJarUtil::recursiveBackupNewFile()" +
                                 " called");
        OLogger.debug(buff.toString());

        if (node == null)
        {
            return;
        }
        
        if (node.isLeaf())
        {
            String backupPath =
                MultiJarUtil.getBackupForRollbackPath(backForRollBackPath,
                                                  node.getJarAction().getClassName());
            Path backupFile = Paths.get(backupPath);
            
            buff =
                    new StringBuffer("Create zero byte file for new files in jar actions as backing up for rollback. ");
            buff.append("Back up zero byte file to \"");
            buff.append(backupPath);
            buff.append("\"");
            OLogger.debug(buff.toString());
            
            
            if (!Files.exists(backupFile.getParent()))
            {
                try
                {
                    Files.createDirectories(backupFile.getParent());
                }
                catch (IOException e)
                {
                    OLogger.debug(e.getMessage());
                }
            }
            
            
            // The inner catch already takes the delete's IOException, so only a RuntimeException
            // reaches the outer handler, and only that case adds the action to failed.
            try
            {
                try{
                    Files.deleteIfExists(backupFile); //delete the existing zero byte file
                }catch(IOException e){
                    OLogger.debug(e.getMessage());
                }                                
                node.getJarAction().setTriedToBackUp(true);
            }
            catch (RuntimeException e)
            {
                node.getJarAction().setTriedToBackUp(true);
                node.getJarAction().setErrorMsg(e.getMessage());
                failed.add(node.getJarAction());
                buff = new StringBuffer("Back up for new files from jar actions failed. ");
                OLogger.printlnOnLog(buff.toString());
            }

        }
        else
        {
            ArrayList childs = node.getChilds();

            for (int i = 0; i < childs.size(); i++)
            {
                TreeNode child = (TreeNode)childs.get(i);
                recursiveBackupNewFile(child, backForRollBackPath, failed);
            }
        }
    }

    /**
     * Rebuilds the archive parentJarFile as a new file under scratch patched: matched leaves get
     * their backed-up originals, nested jars are rolled back recursively and archived back in, and
     * all other entries are copied unchanged. Returns the new file's path for the caller to
     * archive into its parent. Returns null for a null or leaf node, when a stream cannot be
     * opened, or when closing the streams fails. Otherwise the path is returned even if some
     * entries failed; those actions are placed in failed.
     */
    protected static String rollbackBaseOnJarTree(TreeNode node, 
            String parentJarFile,
            String scratchLocation,
            String backForRollBackPath,
            String relativeWorkName,
            ArrayList failed)
            throws RuntimeException
    {
        StringBuffer buff =
                new StringBuffer("MultiJarUtil::rollbackBaseOnJarTree() called");
        OLogger.debug(buff.toString());

        if (node == null || node.isLeaf())
        {
            return null;
        }

        ArrayList childs = node.getChilds();
        String parentPath = node.getJarPath();
        // The output folder adds the parent jar's name folder from combineMultilevelJarPath. For
        // example, relativeWorkName "r" and a parent jar named "a" give "r/a.dir/", and an entry
        // "x.jar" is then rebuilt at scratch/patched/r/a.dir/x.jar.
        String relativeWorkMulti =
            MultiJarUtil.combineMultilevelJarPath(relativeWorkName, node);
        String relWorkName =
            MultiJarUtil.combineEntry(relativeWorkMulti, parentPath);
        String dstPatchedPath =
            MultiJarUtil.combineEntry(relativeWorkMulti, node.getEntryName());
        String tempOutput =
            MultiJarUtil.getPatchedPath(scratchLocation, dstPatchedPath);

        // modify controls every write. When Rules.SystemWrite_continue() returns false, no output
        // archive is opened or written, but nested jars are still extracted into work, entries are
        // still scanned, and actions are still marked.
        boolean modify = Rules.SystemWrite_continue();

        buff = new StringBuffer("Rollback for Jar Action: Extract entry from file \"" +
                      parentJarFile);
        buff.append("\" to produce file \"");
        buff.append(tempOutput + "\"");
        OLogger.debug(buff.toString());

        ZipInputStream targetJarFile = null;
        ZipOutputStream jos = null;

        Path patchedJar = null;
        try
        {
            patchedJar = Paths.get(parentJarFile);
            if (!Files.exists(patchedJar))
            {
                buff = new StringBuffer(
                        "rollbackBaseOnJarTree() failed. Rollbacked Jar file not exist : \"");
                buff.append(parentJarFile);
                buff.append("\"");
                throw new IOException(buff.toString());
            }

            targetJarFile =
                    new ZipInputStream(Files.newInputStream(patchedJar));

            if (modify)
            {
                // The output is opened only when modify is true; otherwise jos stays null, and
                // every write below checks the same flag.
                jos = new JarOutputStream(Files.newOutputStream(Paths.get(tempOutput)));
            }
        }
        catch (IOException e)
        {
            // If either stream cannot be opened, all leaves under node are marked rollback failed,
            // whichever stream did open is closed, and null tells the caller that no rebuilt file
            // exists.
            MultiJarUtil.getAllLeavesForNode(node, failed,
                                             MultiJarUtil.JarOperation.ROLLBACK,
                                             true,
                                             e.getMessage());                       
            buff = new StringBuffer("Rollback failed in creating inputstream/outputstream.");
            buff.append(e.getMessage());
            OLogger.printlnOnLog(buff.toString());            
            try
            {
                if (jos != null)
                {
                    jos.close();
                }

                if (targetJarFile != null)
                {
                    targetJarFile.close();
                }
            }
            catch (IOException ioe)
            {
                OLogger.printlnOnLog("Close stream failed: " +
                                     ioe.getMessage());
            }
            return null;
        }

        ZipEntry entry = null;

        try
        {
            // rollbackDeleteJarActions depends on the flags this scan sets: it acts only on leaves
            // the scan did not find, so it must run after rollbackJarActons has read the whole
            // input and while jos is still open.
            rollbackJarActons(parentJarFile, scratchLocation, backForRollBackPath,
                          relativeWorkName, failed, childs,
                          relWorkName, tempOutput, modify,
                          targetJarFile, jos);
            MultiJarUtil.rollbackDeleteJarActions(scratchLocation,
                                              backForRollBackPath,
                                              relativeWorkName, failed,
                                              childs, relWorkName,
                                              tempOutput,
                                              modify, jos, patchedJar);
            
        }
        catch (IOException e)
        {
            // An IOException from either step marks every leaf under node as rollback failed, but
            // the partial output is still closed in the finally block and its path is returned.
            MultiJarUtil.getAllLeavesForNode(node, failed,
                                             MultiJarUtil.JarOperation.ROLLBACK,
                                             true,
                                             e.getMessage());
            buff = new StringBuffer("Rollback failed: ");
            buff.append(e.getMessage());
            OLogger.printlnOnLog(buff.toString());                        
        }finally{
            try
            {
                if (targetJarFile != null)
                {
                    targetJarFile.close();
                }
                // Closing the output writes the zip's central directory; a failure here makes the
                // method return null from inside the finally block, replacing the normal result.
                if (modify)
                {
                    if (jos != null)
                    {
                        jos.flush();
                        jos.close();
                    }
                }
            }
            catch (IOException ioe)
            {
                OLogger.printlnOnLog("Close stream failed: " +
                                     ioe.getMessage());
                return null;
            }                
        }           

        // The path is returned even when modify is false, in which case no file was written at it.
        return tempOutput;
    }

    // Rollback for nested file(leaf nodes)
    private static void rollbackJarActons(String parentJarFile,
                                      String scratchLocation,
                                      String backForRollBackPath,
                                      String relativeWorkName,
                                      ArrayList failed,
                                      ArrayList childs,
                                      String relWorkName,
                                      String tempOutput,
                                      boolean modify, 
                                      ZipInputStream targetJarFile, 
                                      ZipOutputStream jos) throws IOException
    {                
        // Main rollback scan. Each input entry is matched against the children: a matched update
        // leaf is replaced by its backup, a matched nested jar is rolled back recursively and
        // written back, and an unmatched entry is copied unchanged. Because of the break at the
        // end of a match, only the first matching child handles each entry.
        ZipEntry entry;
        while ((entry = targetJarFile.getNextEntry()) != null)
        {
            boolean entryInTree = false;
            for (int i = 0; i < childs.size(); i++)
            {
                TreeNode curNode = (TreeNode)childs.get(i);

                if (MultiJarUtil.foundEntry(entry.getName(),
                                            curNode.getEntryName()))
                {
                    entryInTree = true;
                    curNode.setEntryExist(true);                                            
                    
                    if (curNode.isLeaf())
                    {                                    
                        // Only update-action leaves restore a backup here. An entry matched by any
                        // other leaf, such as a delete action, is neither restored nor written
                        // back, so it is left out of the rebuilt jar.
                        if (JarActionEntityTree.isJarActionNode(curNode))
                        {    
                            String backupLocation =
                                MultiJarUtil.getBackupForRollbackPath(backForRollBackPath,
                                                                  curNode.getJarAction().getClassName());
                            Path backupPath = Paths.get(backupLocation);

                            if (!Files.exists(backupPath))
                            { //If originally backup as zipped, unzip it back
                                Path backupPathZip =
                                    Paths.get(backupLocation + ".zip");
                                if (Files.exists(backupPathZip))
                                {
                                    ZipUtilities.unzip(backupPathZip.toString(),
                                                       backupPathZip.getParent().toString());
                                }                                
                                
                                if (!Files.exists(backupPath))
                                { //De-obfuscate the long filename if it is obfuscated.
                                    String backupLocationObf =
                                        ObfuscationUtil.ObfFileName(backupLocation);
                                    Path backupLocationObfPath = Paths.get(backupLocationObf);
                                    
                                    if(Files.exists(backupLocationObfPath))
                                        ObfuscationUtil.deObfuscateFileContent(backupLocationObfPath,backupPath,true);                                
                                }
                            }

                            // A missing backup is only logged. recursiveBackupNewFile deletes any
                            // file at the backup path of an entry that apply adds, so this is the
                            // expected state for such entries.
                            if (!Files.exists(backupPath))
                            {
                                // it should be ok as the original file does not exists in oh before jar is applied
                                OLogger.justlog(OLogger.INFO,
                                                "Backup file " +
                                                backupPath.toString() +
                                                " does not exist. " +
                                                "Probably original file did not exist in OH before jar");
                            }

                            try
                            {
                                long fileSize = 0L;
                                if (Files.exists(backupPath))
                                {
                                    fileSize = Files.size(backupPath);
                                }
                                StringBuffer buff =
                                        new StringBuffer("backupForRollback File: \"" +
                                                         backupPath.toAbsolutePath().toString() +
                                                         "\" Size: " +
                                                         fileSize);
                                OLogger.debug(buff.toString());
                                // Only a non-empty backup is written back. A missing or zero-byte
                                // backup makes the entry disappear from the rebuilt jar, which is
                                // how entries that apply added are removed. Either way, the action
                                // is marked as done.
                                if (Files.exists(backupPath) &&
                                    Files.size(backupPath) != 0)
                                {
                                    buff =
                                            new StringBuffer("Writing entry file \"" +
                                                             backupLocation +
                                                             "\" to Jar File \"");
                                    buff.append(tempOutput + "\"");
                                    OLogger.debug(buff.toString());

                                    if (modify)
                                    {
                                        MultiJarUtil.addOneZipEntryToStreamUsingFile(jos,
                                                                                 backupLocation,
                                                                                 entry);
                                    }
                                    curNode.getJarAction().setAlreadyPatched(true);                                    
                                } else {
                                    curNode.getJarAction().setAlreadyPatched(true);
                                    // Skips the rest of the patched entry's bytes in the input;
                                    // nothing is written for this entry.
                                    targetJarFile.closeEntry();
                                }
                            }
                            catch (IOException e)
                            {
                                // A read or write failure marks only this action failed.
                                // deleteUnpackedBackup removes the plain file only when it was
                                // unpacked from a .zip or encoded backup. The scan then continues
                                // with the next entry.
                                curNode.getJarAction().setRollbackFailed();
                                curNode.getJarAction().setErrorMsg(e.getMessage());
                                failed.add(curNode.getJarAction());
                                deleteUnpackedBackup(backupLocation);
                                StringBuffer buff =
                                        new StringBuffer("Fail in reading or writing backup for rollback file \"");
                                buff.append(tempOutput);
                                buff.append("\" back. Error Message: ");
                                buff.append(e.getMessage());
                                OLogger.printlnOnLog(buff.toString());                                
                            }
                        }

                    }
                    else
                    {
                        // The nested jar is extracted to scratch/work/<relativeWorkName>/<entry
                        // name>, so the recursive rollback can read it as a plain file.
                        String lowLevelRelLoc =
                            MultiJarUtil.combineEntry(relativeWorkName,
                                                      curNode.getEntryName());
                        String lowLevelToLoc =
                            MultiJarUtil.getWorkPath(scratchLocation,
                                                     lowLevelRelLoc);
                        Path tmpLowLevelJar = Paths.get(lowLevelToLoc);

                        // Unzip low-level jar to parent directory;
                        StringBuffer buff =
                                new StringBuffer("Rollback : Unzip multi-level jar entry \"");
                        buff.append(entry.getName());
                        buff.append("\" to file \"");
                        buff.append(lowLevelToLoc);
                        buff.append("\"");
                        OLogger.debug(buff.toString());

                        try
                        {
                            MultiJarUtil.writeOneZipEntryToFile(lowLevelToLoc,
                                                                targetJarFile);
                        }
                        catch (IOException e)
                        {
                            MultiJarUtil.getAllLeavesForNode(curNode, failed,
                                                             MultiJarUtil.JarOperation.ROLLBACK,
                                                             true,
                                                             e.getMessage());
                            buff =
                                    new StringBuffer("Unzip Multi-level jar to file \"");
                            buff.append(lowLevelToLoc);
                            buff.append("\" fail in MultiJarUtil::rollbackBaseOnJarTree()");
                            buff.append(e.getStackTrace().toString());
                            OLogger.printlnOnLog(buff.toString());
                            
                            break;
                        }

                        // Cascade for low-level jars
                        String lowLevelJarPath =
                            MultiJarUtil.rollbackBaseOnJarTree(curNode,
                                                               lowLevelToLoc,
                                                               scratchLocation,
                                                               backForRollBackPath,
                                                               relWorkName, failed);

                        if (lowLevelJarPath == null)
                        {
                            // The nested rollback could not be written: its entries are marked
                            // failed and the nested archive is put back as it is.
                            MultiJarUtil.getAllLeavesForNode(curNode, failed,
                                                             MultiJarUtil.JarOperation.ROLLBACK,
                                                             true, null);
                            lowLevelJarPath = lowLevelToLoc;
                        }
                        // After a successful recursion, lowLevelJarPath is the rebuilt file under
                        // patched; otherwise it is the unchanged extracted copy. Either way, when
                        // modify is true the parent receives content for this entry.
                        Path lowLevelJar = Paths.get(lowLevelJarPath);
                        
                        // Archive the processed low-level file into current jar;
                        try
                        {
                            buff =
                                    new StringBuffer("Rollback: Archive low-level Jar File: \"" +
                                                     lowLevelJarPath +
                                                     "\" into parent file \"");
                            buff.append(tempOutput + "\"");
                            OLogger.debug(buff.toString());

                            // The archived file and the extracted copy are both deleted. When the
                            // recursion failed they are the same file, and the second delete
                            // simply finds nothing, which deleteIfExists allows.
                            if (modify)
                            {
                                MultiJarUtil.addOneZipEntryToStreamUsingFile(jos,
                                                                         lowLevelJarPath,
                                                                         entry);
                                // Remove extracted low-level jar no matter way it was backed up.
                                Files.deleteIfExists(lowLevelJar);
                            }

                            Files.deleteIfExists(tmpLowLevelJar);                            
                        }
                        catch (IOException e)
                        {                            
                            // If archiving back fails, every leaf under the nested node is marked
                            // rollback failed, and the scan continues with the next entry.
                            MultiJarUtil.getAllLeavesForNode(curNode, failed,
                                                             MultiJarUtil.JarOperation.ROLLBACK,
                                                             true,
                                                             e.getMessage());
                            buff = new StringBuffer("Write Entry back failed");
                            buff.append(e.getMessage());
                            OLogger.printlnOnLog(buff.toString());                            
                        }
                    }

                    break;
                }
            }

            // Entries not found in the entry tree are written back unchanged
            try
            {
                // An output exists only when modify is true; otherwise an entry outside the tree
                // is skipped and the next getNextEntry moves past it.
                if (!entryInTree && modify)
                {
                    MultiJarUtil.writeBackEntry(parentJarFile, targetJarFile,
                                                jos, entry);
                }
            }
            catch (IOException e)
            {
                // A failure while copying an untouched entry belongs to no action, so it is
                // rethrown unchecked. It escapes the IOException catch in rollbackBaseOnJarTree,
                // though that method's finally block still closes both streams.
                RuntimeException rte =
                    new RuntimeException(e.getMessage());
                rte.setStackTrace(e.getStackTrace());
                throw rte;
            }
        }       
    }
    
    // Rollback for DeleteJarAction
    private static void rollbackDeleteJarActions(String scratchLocation,
                                             String backForRollBackPath,
                                             String relativeWorkName,
                                             ArrayList failed,
                                             ArrayList childs,
                                             String relWorkName,
                                             String tempOutput,
                                             boolean modify, 
                                             ZipOutputStream jos, 
                                             Path patchedJar) throws IOException
    {        
        // Runs after the scan, so a leaf whose flag is still false was absent from the archive.
        // For a delete action, that means apply removed the entry, and its backed-up original is
        // appended as a new entry under the child's entry name. Update leaves that are absent are
        // left alone.
        for (int i = 0; i < childs.size(); i++)
        {
            TreeNode curNode = (TreeNode)childs.get(i);

            if (!curNode.isLeaf() || curNode.isEntryExist())
            {
                continue;
            }
            if (JarActionEntityTree.isDeleteJarActionNode(curNode))
            {
                curNode.setEntryExist(true);
                ZipEntry entry = new ZipEntry(curNode.getEntryName());
                String backupLocation =
                    MultiJarUtil.getBackupForRollbackPath(backForRollBackPath,
                                                      curNode.getJarAction().getClassName());
                                
                try
                {
                    Path backup = Paths.get(backupLocation);                    
                    // Unlike the update path, the .zip is tried only when the action says its
                    // backup was zipped, and it is unpacked into the parent folder of the plain
                    // path.
                    if (curNode.getJarAction().isBackupZip())
                    { //If originally backup as zipped, unzip it back
                        backup = Paths.get(backupLocation + ".zip");
                        if (Files.exists(backup))
                        {
                            ZipUtilities.unzip(backupLocation + ".zip",
                                               Paths.get(backupLocation).getParent().toString());
                        }
                    }
                    backup = Paths.get(backupLocation);

                    if (!Files.exists(backup))
                    { // De-obfuscate the long filename if it is obfuscated
                        String obfBackup =
                            ObfuscationUtil.ObfFileName(backupLocation);
                        Path obfBackupPath = Paths.get(obfBackup);
                        if(Files.exists(obfBackupPath))
                            ObfuscationUtil.deObfuscateFileContent(obfBackupPath,backup,true);
                    }

                    long fileSize = 0L;
                    if (Files.exists(backup))
                    {
                        fileSize = Files.size(backup);
                    }
                    StringBuffer buff =
                            new StringBuffer("backupForRollback File: \"" +
                                             backup.toAbsolutePath().toString() +
                                             "\" Size: " + fileSize);
                    OLogger.debug(buff.toString());
                    // A zero-byte or missing backup means there was no original to put back, so
                    // nothing is appended, but the action is still marked as rolled back.
                    if (Files.exists(backup) && Files.size(backup) != 0)
                    {
                        buff =
                                new StringBuffer("Writing entry file \"" + backupLocation +
                                                 "\" to Jar File \"");
                        buff.append(tempOutput + "\"");
                        OLogger.debug(buff.toString());

                        if (modify)
                        {
                            MultiJarUtil.addOneZipEntryToStreamUsingFile(jos,
                                                                     backupLocation,
                                                                     entry);
                        }
                    }
                    else
                    {
                        buff =
                                new StringBuffer("Skip writing entry file \"" + backupLocation +
                                                 "\" to Jar File \"");
                        buff.append(tempOutput + "\"");
                        OLogger.debug(buff.toString());
                    }
                    curNode.getJarAction().setAlreadyPatched(true);
                }
                catch (IOException e)
                {
                    // Each failing delete action is recorded on its own, and the loop continues
                    // with the next child.
                    curNode.getJarAction().setRollbackFailed();
                    curNode.getJarAction().setErrorMsg(e.getMessage());
                    failed.add(curNode.getJarAction());
                    deleteUnpackedBackup(backupLocation);
                    StringBuffer buff =
                            new StringBuffer("Fail in reading or writing backup for rollback file \"");
                    buff.append(tempOutput);
                    buff.append("\" back. Error Message: ");
                    buff.append(e.getMessage());
                    OLogger.printlnOnLog(buff.toString());                    
                }
            }
        }
    }

    /**
     * Checks the archive jarIn against the tree and records one Boolean per jar action class name
     * in result. A matched update leaf is extracted and compared byte by byte with its patch file;
     * a matched delete leaf is false because its entry is still there; nested jars are extracted
     * and verified recursively. After the scan, update leaves never found are false and delete
     * leaves never found are true. Archive entries that match no child are not examined. A read
     * error from getNextEntry is thrown to the caller.
     */
    protected static void verifyBaseOnJarTree(TreeNode node,
                                              HashMap result,
                                              String jarIn,
                                              String scratchLocation,
                                              String patchLocation,
                                              String relativeWorkName)
            throws IOException
    {
        StringBuffer buff =
                new StringBuffer("MultiJarUtil::verifyBaseOnJarTree called");
        OLogger.debug(buff.toString());

        if (node == null || node.isLeaf())
        {
            return;
        }

        ArrayList childs = node.getChilds();
        // parentPath joins relativeWorkName with this node's jar path. It is the prefix for the
        // compare copies at this level and also the relativeWorkName passed to the recursion, so
        // each deeper level extracts into a deeper folder under work.
        String parentPath =
            MultiJarUtil.combineEntry(relativeWorkName, node.getJarPath());

        ZipInputStream patchedJar = null;
        ZipEntry entry;

        try
        {
            Path patchJarFile = Paths.get(jarIn);

            if (!Files.exists(patchJarFile))
            {
                buff = new StringBuffer(
                        "verifyBaseOnJarTree() failed. Verified file not exist : \"");
                buff.append(jarIn);
                buff.append("\"");
                OLogger.printlnOnLog(buff.toString());
                throw new IOException(buff.toString());
            }

            patchedJar =
                    new ZipInputStream(Files.newInputStream(Paths.get(jarIn)));
            entry = null;
        }
        catch (IOException e)
        {
            // When the archive is missing or cannot be opened, all leaves below are collected into
            // a local list, not the caller's, and each is recorded as false. With VERIFY,
            // getAllLeavesForNode sets no apply or rollback status on them, only the error
            // message.
            ArrayList failedEntries = new ArrayList();
            MultiJarUtil.getAllLeavesForNode(node, failedEntries,
                                             MultiJarUtil.JarOperation.VERIFY,
                                             true,
                                             e.getMessage());

            for (int i = 0; i < failedEntries.size(); i++)
            {
                result.put(((JarAction)failedEntries.get(i)).getClassName(),
                           new Boolean(false));
            }

            buff = new StringBuffer("Creating input stream for \"" + jarIn +
                                    "\"");
            buff.append(" failed.");
            buff.append(e.getMessage());
            OLogger.printlnOnLog(buff.toString());            
            return;
        }

        // Same first-match scan as apply: entryExist records whether any child took this entry,
        // and a match ends the inner loop.
        while ((entry = patchedJar.getNextEntry()) != null)
        {
            boolean entryExist = false;
            for (int i = 0; i < childs.size(); i++)
            {
                TreeNode curNode = (TreeNode)childs.get(i);
                if (MultiJarUtil.foundEntry(entry.getName(),
                                            curNode.getEntryName()))
                {
                    entryExist = true;
                    curNode.setEntryExist(true);
                    String curEntry = curNode.getEntryName();
                    String completeRelativePath =
                        MultiJarUtil.combineEntry(parentPath, curEntry);
                    if (curNode.isLeaf())
                    {
                        if (JarActionEntityTree.isJarActionNode(curNode))
                        {
                            boolean ok = false;
                            String classFileLoc =
                                curNode.getJarAction().getSourceFile(patchLocation);
                            buff =
                                    new StringBuffer("\n(J+): Comparing nested file \"");
                            buff.append(classFileLoc);
                            buff.append("\" to the class entry \"");
                            buff.append(entry.getName());
                            buff.append("\" inside the jar file \"");
                            buff.append(jarIn);
                            buff.append("\"").append(" using scratch area \"");
                            buff.append(scratchLocation).append("\"");
                            OLogger.log(OLogger.FINE, buff.toString());
                            InputStream srcStream = null;
                            InputStream patchStream = null;
                            try
                            {
                                // The jar's copy of the entry is written to
                                // scratch/work/<parentPath>/<entry name>; that copy and the patch
                                // file are then opened as streams for PatchAction.fileCompare, and
                                // its boolean is stored as the result.
                                String toCompareFile =
                                    MultiJarUtil.getWorkPath(scratchLocation,
                                                             completeRelativePath);
                                MultiJarUtil.writeOneZipEntryToFile(toCompareFile,
                                                                    patchedJar);
                                Path classSourceFile = Paths.get(classFileLoc);

                                srcStream = Files.newInputStream(classSourceFile);
                                patchStream =
                                        Files.newInputStream(Paths.get(toCompareFile));

                                ok = PatchAction.fileCompare(srcStream, 
                                                             patchStream);
                                result.put(curNode.getJarAction().getClassName(),
                                           new Boolean(ok));
                            }
                            catch (IOException ioe)
                            {
                                // Any I/O failure during extraction or comparison counts as a
                                // failed verify for this class only; the finally block closes
                                // whichever streams were opened.
                                result.put(curNode.getJarAction().getClassName(),
                                           new Boolean(false));
                                buff =
                                        new StringBuffer("verify() file comparetion failed: ");
                                buff.append(ioe.getMessage());
                                OLogger.printlnOnLog(buff.toString());                                
                            }
                            finally
                            {
                                try
                                {
                                    if (srcStream != null)
                                    {
                                        srcStream.close();
                                    }
                                    if (patchStream != null)
                                    {
                                        patchStream.close();
                                    }
                                }
                                catch (IOException e)
                                {
                                    // ignore
                                }
                            }
                        }
                        else if (JarActionEntityTree.isDeleteJarActionNode(curNode) )
                        {
                            // Finding an entry that a delete action names means the entry was not
                            // removed, so that action fails verify.
                            buff =
                                    new StringBuffer("The entry " + curNode.getEntryName() +
                                                     " has been found in target Jar File");
                            OLogger.printlnOnLog(buff.toString());
                            result.put(curNode.getJarAction().getClassName(),
                                       new Boolean(false));
                        }
                    }
                    else
                    {
                        String workJarFile =
                            MultiJarUtil.getWorkPath(scratchLocation,
                                                     completeRelativePath);
                        buff = new StringBuffer("Unzip multi-level jar : ");
                        buff.append("Extract low-level jar to \"" +
                                    workJarFile + "\"");
                        OLogger.debug(buff.toString());

                        try
                        {
                            MultiJarUtil.writeOneZipEntryToFile(workJarFile,
                                                                patchedJar);
                        }
                        catch (IOException e)
                        {
                            // If the nested jar cannot be extracted, every leaf below it is
                            // recorded as false, and break skips the recursion; the scan of this
                            // archive goes on.
                            buff =
                                    new StringBuffer("Unzip multi-level jar failed: \n");
                            buff.append("Failed Jar Action Entries: ");
                            ArrayList failedEntries = new ArrayList();
                            MultiJarUtil.getAllLeavesForNode(curNode,
                                                             failedEntries,
                                                             MultiJarUtil.JarOperation.VERIFY,
                                                             true,
                                                             e.getMessage());

                            for (int j = 0; j < failedEntries.size(); j++)
                            {
                                buff.append(" [ \"" + failedEntries.get(j) +
                                            " ] ");
                                result.put(((JarAction)failedEntries.get(j)).getClassName(),
                                           new Boolean(false));
                            }
                            buff.append(e.getStackTrace());
                            OLogger.printlnOnLog(buff.toString());                            
                            break;
                        }

                        MultiJarUtil.verifyBaseOnJarTree(curNode, result,
                                                         workJarFile,
                                                         scratchLocation,
                                                         patchLocation,
                                                         parentPath);
                    }

                    break;
                }
            }

            // If still not found in the entry tree, just close this ZipEntry
            if (!entryExist)
            {
                patchedJar.closeEntry();
            }

        }

        try
        {
            patchedJar.close();
        }
        catch (IOException e)
        {
            buff =
                    new StringBuffer("Close Jar File \"" + jarIn);
            buff.append("\" failed");
            buff.append(e.getMessage());
            OLogger.printlnOnLog(buff.toString());            
        }

        // After the scan, this loop decides the children the archive lacked. A missing update leaf
        // was not applied. A missing delete leaf is the state a successful delete leaves behind.
        // Missing nested jars are not reported here, so their leaves get no result from this call.
        for (int i = 0; i < childs.size(); i++)
        {
            TreeNode curNode = (TreeNode)childs.get(i);
            if (!curNode.isEntryExist())
            {
                if (curNode.isLeaf())
                {
                    if (JarActionEntityTree.isJarActionNode(curNode))
                    {
                        buff =
                                new StringBuffer("The entry " + curNode.getEntryName() +
                                                 " has not been applied into target Jar File");
                        OLogger.printlnOnLog(buff.toString());
                        result.put(curNode.getJarAction().getClassName(),
                                   new Boolean(false));
                    }
                    else if (JarActionEntityTree.isDeleteJarActionNode(curNode))
                    {
                        // Deleted jar actions(leaf nodes) are passed by default
                        buff =
                                new StringBuffer("The entry " + curNode.getEntryName() +
                                                 " has not been found in target Jar File");
                        OLogger.printlnOnLog(buff.toString());
                        result.put(curNode.getJarAction().getClassName(),
                                   new Boolean(true));                        
                    }
                }
            }
        }               
    }

    /**
     * Resets entryExist on every leaf below root so a later tree pass starts with leaves marked
     * unseen; inner nodes are only walked through, and their own flags are not changed.
     */
    protected static void clearEntryExistFlagRecursively(TreeNode root)
    {
        if (root == null)
        {
            return;
        }

        if (root.isLeaf())
        {
            root.setEntryExist(false);
        }
        else
        {
            ArrayList childs = root.getChilds();
            for (int i = 0; i < childs.size(); i++)
            {
                TreeNode curNode = (TreeNode)childs.get(i);
                MultiJarUtil.clearEntryExistFlagRecursively(curNode);
            }
        }
    }

    /**
     * Adds the jar action of every leaf below node, in tree order, to leaves. When fail is set,
     * each action is also marked: APPLY and ROLLBACK call the matching failure setter,
     * BACKUPFORROLLBACK records a not-backed-up description and marks the action as tried, and
     * VERIFY sets no status. A non-empty errorMsg replaces each action's message; a null or empty
     * one leaves it unchanged. Each call adds every leaf again, so overlapping calls put the same
     * action into the list more than once.
     */
    protected static void getAllLeavesForNode(TreeNode node,
                                              ArrayList leaves,
                                              JarOperation jarOp,
                                              boolean fail,
                                              String errorMsg)
    {
        if (node == null)
        {
            return;
        }

        if (node.isLeaf())
        {
            if (fail)
            {
                if (jarOp.equals(JarOperation.APPLY))
                {
                    node.getJarAction().setApplyFailed();
                }
                else if (jarOp.equals(JarOperation.ROLLBACK))
                {
                    node.getJarAction().setRollbackFailed();
                }
                else if (jarOp.equals(JarOperation.BACKUPFORROLLBACK))
                {
                    StringBuffer buff =
                            new StringBuffer("Didn't back up entry [");
                    JarActionEntity ja = node.getJarAction();
                    // substring(1) drops the first character of the child path, so "/x/y" with jar
                    // "j.jar" gives "Didn't back up entry [x/y, ] from file j.jar"; an empty child
                    // path would throw here.
                    buff.append(ja.getChildPath().substring(1)).append(", ");
                    buff.append("] from file ").append(ja.getJarName());
                    ja.setBackupForRollbackDesc(buff.toString());
                    ja.setTriedToBackUp(true);
                }

                if (errorMsg != null && !errorMsg.isEmpty())
                {
                    node.getJarAction().setErrorMsg(errorMsg);
                }
            }

            leaves.add(node.getJarAction());
        }
        else
        {
            ArrayList childs = node.getChilds();

            for (int i = 0; i < childs.size(); i++)
            {
                TreeNode curNode = (TreeNode)childs.get(i);
                MultiJarUtil.getAllLeavesForNode(curNode, leaves, jarOp, fail,
                                                 errorMsg);
            }
        }
    }
    
    /**
     * Clears the already-patched flag on every leaf that has a jar action, walking inner nodes
     * depth-first. A leaf without a jar action falls into the else branch, where it returns once
     * its child list is null or empty.
     */
    protected static void resetPatchedStatusInJarActionTree(TreeNode node)
    {
        if (node == null)
        {
            return;
        }

        if (node.isLeaf() && node.getJarAction() != null)
        {
            node.getJarAction().setAlreadyPatched(false);
        }
        else
        {
            if (node.getChilds() == null || node.getChilds().size() == 0)
            {
                return;
            }

            ArrayList<TreeNode> childs = node.getChilds();

            for (int i = 0; i < childs.size(); i++)
            {
                resetPatchedStatusInJarActionTree(childs.get(i));
            }
        }
    }

    /**
     * Builds the patched copy of the archive jarIn under scratch patched and returns its path.
     * Matched update leaves take their bytes from the patch file, matched delete leaves are left
     * out, matched nested jars are extracted, patched recursively and archived back, and other
     * entries are copied unchanged; processNewPatchingEntries then appends the children the
     * archive lacked. Returns null only for a null or leaf node or when the streams cannot be
     * opened. A failure copying an unchanged entry is thrown as a RuntimeException.
     */
    protected static String patchingBaseOnJarTree(TreeNode node,
                                                  String jarIn,
                                                  String scratchPath,
                                                  String patchLocation,
                                                  String jarOut, String patchedJar,
                                                  ArrayList failed)
    {
        if (node == null || node.isLeaf())
        {
            return null;
        }

        StringBuffer buff =
                new StringBuffer("MultiJarUtil:: patchingBaseOnJarTree() called");
        OLogger.debug(buff.toString());
        ArrayList childs = node.getChilds();
        String parentEntry = node.getEntryName();
        // The output is written to scratch/patched/<jarOut plus the parent's .dir folder>/<entry
        // name>. nodeJarPath, the same prefix joined with this node's jar path, is where nested
        // jars are extracted under work and is also the jarOut passed to the recursion.
        String relativeJarMulti =
            MultiJarUtil.combineMultilevelJarPath(jarOut, node);
        String nodeJarPath =
            MultiJarUtil.combineEntry(relativeJarMulti, node.getJarPath());
        String completeRelativePath =
            MultiJarUtil.combineEntry(relativeJarMulti, parentEntry);
        String outAsInPath =
            MultiJarUtil.getPatchedPath(scratchPath, completeRelativePath);
        // When modify is false, the input is still scanned and actions are still marked, but
        // outStream stays null and no patched archive is produced.
        boolean modify = Rules.SystemWrite_continue();

        ZipInputStream jar = null;
        ZipOutputStream outStream = null;

        try
        {
            Path inputJarFile = Paths.get(jarIn);

            if (!Files.exists(inputJarFile))
            {
                buff = new StringBuffer(
                        "patchingBaseOnJarTree() failed. Parent file which needs to be applied not exist : \"");
                buff.append(jarIn);
                buff.append("\"");
                OLogger.printlnOnLog(buff.toString());
                throw new IOException(buff.toString());
            }

            jar = new ZipInputStream(Files.newInputStream(Paths.get(jarIn)));
            if (modify)
            {
                outStream =
                        new ZipOutputStream(Files.newOutputStream(Paths.get(outAsInPath)));
            }

            buff =
                    new StringBuffer("Apply for Jar actions: Archive entry into file \"" +
                                     jarIn + "\"");
            buff.append(" to produce file  \"" + outAsInPath + "\"");
            OLogger.debug(buff.toString());
        }
        catch (IOException e)
        {            
            OLogger.printStackTrace(e);
            // If the streams cannot be opened, all leaves under node are marked apply failed,
            // whichever stream opened is closed, and null is returned. A calling level then
            // archives the nested jar back as it was.
            MultiJarUtil.getAllLeavesForNode(node, failed,
                                             MultiJarUtil.JarOperation.APPLY,
                                             true,
                                             e.getMessage());
            buff = new StringBuffer("Apply failed in creating inputstream/outputstream.");
            buff.append(e.getMessage());
            OLogger.printlnOnLog(buff.toString());            
            try
            {
                if (jar != null)
                {
                    jar.close();
                }
                if (outStream != null)
                {
                    outStream.close();
                }
            }
            catch (IOException ioe)
            {
                OLogger.printlnOnLog("Close stream failed: " +
                                     ioe.getMessage());                
            }
            return null;
        }

        ZipEntry entry = null;

        // Record all existing entries name in the jar
        Set<String> jarEntryNameSet = new HashSet<String>();
        try
        {
            // Each entry name is added to jarEntryNameSet while the children are checked, and the
            // set is passed to processNewPatchingEntries after the scan.
            while ((entry = jar.getNextEntry()) != null)
            {
                boolean entryExist = false;
                for (int i = 0; i < childs.size(); i++)
                {
                    TreeNode curNode = (TreeNode)childs.get(i);
                    String entryName = curNode.getEntryName();
                    String jarEntryName = entry.getName();
                    // Record all entry names in the jar
                    jarEntryNameSet.add(jarEntryName);

                    // A child takes the first archive entry whose name matches it under
                    // foundEntry's case-insensitive rule; the break after handling means at most
                    // one child handles each entry.
                    if (MultiJarUtil.foundEntry(jarEntryName, entryName))
                    {
                        curNode.setEntryExist(true);
                        if (curNode.isLeaf())
                        {
                            if (JarActionEntityTree.isJarActionNode(curNode))
                            {
                                String classSourceFile =
                                    curNode.getJarAction().getSourceFile(patchLocation);
                                buff =
                                        new StringBuffer("Update jar entry of Jar file \"");
                                buff.append(jarIn);
                                buff.append(" with patch file \"");
                                buff.append(classSourceFile + "\"");
                                OLogger.debug(buff.toString());

                                try
                                {
                                    // The patch file's existence is checked only on the writing
                                    // path, and a missing file becomes an IOException that fails
                                    // only this action.
                                    if (modify)
                                    {
                                        Path sourceFile =
                                            Paths.get(classSourceFile);
                                        // Check whether the patch file exists
                                        if (!Files.exists(sourceFile))
                                        {
                                            buff =
                                                    new StringBuffer("Patching file \"");
                                            buff.append(curNode.getJarAction().getChildPath());
                                            buff.append("\" does not exist in patch location.");
                                            throw new IOException(buff.toString());
                                        }
                                        MultiJarUtil.addOneZipEntryToStreamUsingFile(outStream,
                                                                                 classSourceFile,
                                                                                 entry);
                                    }

                                }
                                catch (IOException e)
                                {
                                    OLogger.printStackTrace(e);
                                    curNode.getJarAction().setErrorMsg(e.getMessage());
                                    curNode.getJarAction().setApplyFailed();
                                    failed.add(curNode.getJarAction());
                                    buff =
                                            new StringBuffer("Apply failed while adding entry \"" +
                                                             entry.getName() +
                                                             "\"");
                                    buff.append(" into file \"" +
                                                outAsInPath + "\"");
                                    buff.append(e.getMessage());
                                    OLogger.printlnOnLog(buff.toString());                                    
                                    // After a failure the original entry is not copied either, so
                                    // this entry is absent from the patched jar.
                                    jar.closeEntry();
                                }
                            }
                            else if (JarActionEntityTree.isDeleteJarActionNode(curNode))
                            {
                                buff = new StringBuffer("Delete jar entry of Jar file \"");
                                buff.append(jarIn);
                                OLogger.debug(buff.toString());                                
                                // a delete action just requires skipping
                                // it in the patched jar.
                            }

                            // Every matched leaf reaches this mark, whichever branch ran above.
                            curNode.getJarAction().setAlreadyPatched(true);                            
                        }
                        else
                        {
                            // A nested jar is written to scratch/work/<nodeJarPath>/<entry name>,
                            // patched by the recursion into scratch patched, and archived into
                            // this output under the original entry's name; the patched result and
                            // the extracted copy are both deleted afterwards.
                            String outEntryName = curNode.getEntryName();
                            String entInPatchedPath =
                                MultiJarUtil.combineEntry(nodeJarPath,
                                                          outEntryName);
                            String outEntryPath =
                                MultiJarUtil.getWorkPath(scratchPath,
                                                         entInPatchedPath);
                            Path outEntryFile = Paths.get(outEntryPath);

                            // Extraction content from entry to a nested file
                            buff =
                                    new StringBuffer("Unzip multi-level jar entry \"");
                            buff.append(entry.getName());
                            buff.append("\" to file \"");
                            buff.append(outEntryPath);
                            buff.append("\"");
                            OLogger.debug(buff.toString());
                            String outAsIn = null;
                            try
                            {
                                MultiJarUtil.writeOneZipEntryToFile(outEntryPath,
                                                                    jar);
                            }
                            catch (IOException e)
                            {
                                OLogger.printStackTrace(e);
                                MultiJarUtil.getAllLeavesForNode(curNode, failed,
                                                                 MultiJarUtil.JarOperation.APPLY,
                                                                 true,
                                                                 e.getMessage());
                                buff =
                                        new StringBuffer("Unzip multi-level jar failed: ");
                                buff.append(e.getMessage());
                                OLogger.printlnOnLog(buff.toString());                                

                                // entryExist is not yet set at this break, so this entry then goes
                                // through the write-back step below.
                                break;
                            }

                            try
                            {
                                 outAsIn =
                                    MultiJarUtil.patchingBaseOnJarTree(curNode,
                                                                       outEntryPath,
                                                                       scratchPath,
                                                                       patchLocation,
                                                                       nodeJarPath,
                                                                       patchedJar,
                                                                       failed);
                                if (outAsIn == null)
                                {
                                    // The nested apply could not be written and marked its entries
                                    // failed; the nested archive is put back as it was.
                                    outAsIn = outEntryPath;
                                }

                                buff =
                                        new StringBuffer("Archive updated low-level jar file \"");
                                buff.append(outEntryPath);
                                buff.append("\" into file \"");
                                buff.append(outAsInPath + "\"");
                                OLogger.debug(buff.toString());

                                if (modify)
                                {
                                    MultiJarUtil.addOneZipEntryToStreamUsingFile(outStream,
                                                                             outAsIn,
                                                                             entry);
                                    // When outAsIn fell back to outEntryPath, this delete and the
                                    // next one target the same file, which deleteIfExists allows.
                                    Files.deleteIfExists(Paths.get(outAsIn));
                                }
                                Files.deleteIfExists(outEntryFile);
                            }
                            catch (IOException e)
                            {
                                OLogger.printStackTrace(e);
                                MultiJarUtil.getAllLeavesForNode(curNode, failed,
                                                                 MultiJarUtil.JarOperation.APPLY,
                                                                 true,
                                                                 e.getMessage());
                                buff =
                                        new StringBuffer("Write low-level jar entry \"" +
                                                         outAsIn +
                                                         "\" into file \"");
                                buff.append(outAsInPath + "\"");
                                buff.append(" failed");
                                buff.append(e.getMessage());
                                OLogger.printlnOnLog(buff.toString());                                
                            }
                        }
                        entryExist = true;
                        break;
                    }
                }

                try
                {
                    // An entry no child took is copied through unchanged. If that copy fails, both
                    // streams are closed and the whole apply stops with a RuntimeException,
                    // because the entry belongs to no action that could be marked.
                    if (!entryExist && modify)
                    {
                        writeBackEntry(outAsInPath, jar,
                                       outStream, entry);
                    }
                }
                catch (IOException e)
                {
                    closeStreams(jar, outStream);
                    throw new RuntimeException(e.getMessage());
                }
            }

            // Only the input is closed here; the output stays open so processNewPatchingEntries
            // can append new entries before it is closed below.
            jar.close();
        }
        catch (IOException e)
        {
            OLogger.printStackTrace(e);
            // A read error part-way through the scan marks every leaf under node as apply failed,
            // including ones already written, and the method still goes on to the new-entry step
            // and returns the output path.
            closeStreams(jar, null);
            MultiJarUtil.getAllLeavesForNode(node, failed,
                                             MultiJarUtil.JarOperation.APPLY,
                                             true,
                                             e.getMessage());            
            buff = new StringBuffer("Apply failed: ");
            buff.append(e.getMessage());
            OLogger.printlnOnLog(buff.toString());            
        }
        
        // Process new patch entries compared with existed entries in jar.
        MultiJarUtil.processNewPatchingEntries(scratchPath,
                                               patchLocation,
                                               failed,
                                               childs,
                                               nodeJarPath,
                                               outAsInPath,
                                               modify,
                                               outStream,
                                               jarEntryNameSet);

        try
        {
            // Closing the output finishes the archive; if closing fails, all leaves under node are
            // marked apply failed, but the path is still returned.
            if (modify)
            {
                outStream.flush();
                outStream.close();
            }
        }
        catch (IOException e)
        {
            MultiJarUtil.getAllLeavesForNode(node, failed,
                                             MultiJarUtil.JarOperation.APPLY, true,
                                             e.getMessage());
            buff = new StringBuffer("Clode stream failed ");
            buff.append(e.getMessage());
            OLogger.printlnOnLog(buff.toString());            
        }

        return outAsInPath;
    }    
    
    /**
     * Handles the children the scan did not find in the archive. A new update leaf's patch file is
     * appended as an entry named after the child. A new delete leaf needs no change. A new nested
     * jar is built from scratch by recursiveJarNewFiles and then appended. Every new leaf is
     * marked already patched.
     */
    private static void processNewPatchingEntries(String scratchPath,
                                                  String patchLocation,
                                                  ArrayList failed,
                                                  ArrayList childs,
                                                  String nodeJarPath,
                                                  String outAsInPath,
                                                  boolean modify,
                                                  ZipOutputStream outStream,
                                                  Set<String> jarEntryNameSet)
    {
        // Process new entries which will be added into the jar.
        for (int i = 0; i < childs.size(); i++)
        {
            TreeNode curNode = (TreeNode)childs.get(i);
            if (!curNode.isEntryExist())
            {  
                StringBuffer buff;                
                buff =
                        new StringBuffer("There is new entry file which will be added into JAR file \"");
                buff.append(outAsInPath + "\"");

                buff.append("Add new entry \"" + curNode.getEntryName() +
                            "\" into target jar");

                if (curNode.isLeaf())
                {
                    // The patch file is checked and written only when modify is true; a missing
                    // file becomes an IOException that fails only this action.
                    if (JarActionEntityTree.isJarActionNode(curNode))
                    {
                        String classSourceFile =
                            curNode.getJarAction().getSourceFile(patchLocation);
                        ZipEntry newLeafEntry =
                            new ZipEntry(curNode.getEntryName());

                        if (modify)
                        {    
                            try
                            {
                                Path sourceFile = Paths.get(classSourceFile);
                                if (!Files.exists(sourceFile))
                                {
                                    buff =
                                            new StringBuffer("Patching file not exist \"");
                                    buff.append(classSourceFile);
                                    buff.append("\"");
                                    throw new IOException(buff.toString());
                                }
                                MultiJarUtil.addOneZipEntryToStreamUsingFile(outStream,
                                                                         classSourceFile,
                                                                         newLeafEntry);
                            }
                            catch (IOException e)
                            {
                                curNode.getJarAction().setErrorMsg(e.getMessage());
                                curNode.getJarAction().setApplyFailed();
                                failed.add(curNode.getJarAction());
                                buff =
                                        new StringBuffer("Add new leaf entry file \"" +
                                                         classSourceFile +
                                                         "\" into file \"");
                                buff.append(outAsInPath + "\" failed");
                                buff.append(e.getMessage());
                                OLogger.printlnOnLog(buff.toString());                                
                            }
                        }                                    
                    }
                    else if (JarActionEntityTree.isDeleteJarActionNode(curNode)) {
                        // A delete of an entry the archive never had needs no change. A warning is
                        // logged only when isReq() returns false.
                        DeleteJarAction dja = (DeleteJarAction)curNode.getJarAction();
                        if(!dja.isReq()){                        
                            String classSourceFile =
                                curNode.getJarAction().getSourceFile(patchLocation);
                            buff =
                                    new StringBuffer(dja.getActionName() + "::skip deleting file: \"");
                            buff.append(classSourceFile);
                            buff.append("\", since it does not exist");
                            OLogger.justlog(OLogger.WARNING, buff.toString());
                            // for delete action, it is successful also.
                        }
                    }
                    
                    curNode.getJarAction().setAlreadyPatched(true);
                }
                else
                {
                    try
                    {
                        // recursiveJarNewFiles writes a whole new nested jar under scratch patched
                        // and returns its path relative to that area, or null when no child
                        // supplied content, in which case no entry is added here.
                        String relativeJarPath =
                            recursiveJarNewFiles(curNode, 
                                                 patchLocation,
                                                 scratchPath, 
                                                 nodeJarPath);
                        
                        if (relativeJarPath != null)
                        {
                            // The new jar will be added into parent working jar based on relativePath
                            String finalJarPath =
                                MultiJarUtil.getPatchedPath(scratchPath,
                                                            relativeJarPath);
                            ZipEntry newLeafEntry =
                                new ZipEntry(curNode.getEntryName());
                            buff.append("Add new jar file \"" + finalJarPath +
                                        "\"");
                            buff.append(" to file \"" + outAsInPath + "\"");
                            Path newFinalJar = Paths.get(finalJarPath);
                            
                            // The built jar is deleted after it is archived, and it is also
                            // deleted when modify is false, so no copy is left under patched in
                            // either case.
                            if (modify && finalJarPath != null)
                            {
                                MultiJarUtil.addOneZipEntryToStreamUsingFile(outStream,
                                                                         finalJarPath,
                                                                         newLeafEntry);
                                Files.deleteIfExists(newFinalJar);
                            }
                            
                            Files.deleteIfExists(newFinalJar);
                            
                        }
                    }
                    catch (IOException e)
                    {
                        MultiJarUtil.getAllLeavesForNode(curNode, failed,
                                                         MultiJarUtil.JarOperation.APPLY,
                                                         true,
                                                         e.getMessage());
                        buff = new StringBuffer("Archive all new jar action files failed ");
                        buff.append(e.getMessage());
                        OLogger.printlnOnLog(buff.toString());                        
                    }
                }

            }
        }       
    }

    // Collect the parent directory entries of entryName that are not yet recorded.
    private static List<String> getNewDirectoryEntry(Set<String> jarEntryNameSet,
                                             String entryName)
    {
                                                     
        // Returns each folder prefix of entryName, with a trailing slash, that jarEntryNameSet
        // does not yet contain, and adds each one to the set so later calls skip it. With an empty
        // set, "a/b/C.class" gives ["a/", "a/b/"], and a following call with "a/b/D.class" gives
        // nothing. The last segment is never included, so a name without a slash gives an empty
        // list.
        if (OPatchEnv.isWindows())
        { // convert separators in parentEntryName to '/' on windows
            entryName = entryName.replace('\\', '/');
        }
        
        List<String> newEntryList = new ArrayList<String>();
        String[] directories = entryName.split("/");
        StringBuffer newEntry = new StringBuffer("");
        for(int i = 0; i < directories.length - 1; i++){
            newEntry.append(directories[i]);
            newEntry.append('/');
            String temp = newEntry.toString();
            if(!jarEntryNameSet.contains(temp)){
                newEntryList.add(temp);
                jarEntryNameSet.add(temp);                
            }
            
        }
        return newEntryList;
    }   
    
    // If there are multi-level jars depending on or not depending on parent jar
    // The new jar entry will put on the relative location.
    protected static String combineMultilevelJarPath(String tempJarInPatched, TreeNode node)
    {
        // Appends a folder named after the parent's jar name plus ".dir", and then a separator, to
        // tempJarInPatched. For example, "t" with a parent jar named "p" gives t/p.dir/, using the
        // platform separator. With no parent, the input is returned unchanged. With a null or
        // empty parent jar name, only a separator is added, giving t/.
        if (node == null || node.getParent() == null)
        {
            return tempJarInPatched;
        }

        StringBuffer tmp = new StringBuffer(File.separator);
        TreeNode parent = node.getParent();
        String jarName = parent.getJarName();

        if (jarName != null && !jarName.equals(""))
        {
            tmp.insert(0, File.separator + jarName + ".dir");
        }

        tmp.insert(0, tempJarInPatched);                

        return tmp.toString();
    }

    /**
     * Builds a new archive for a nested jar the target does not have yet and writes each child
     * into it. Update leaves are copied from their patch files. Nested children are built by a
     * recursive call, and the archive that call produced is copied in. Folder entries for each
     * child's parent folders are written first, once per archive. Returns the archive's path
     * relative to scratch patched, or null when no child supplied a source file.
     */
    protected static String recursiveJarNewFiles(TreeNode node, String patchLocation,
                                               String scratchPath, String tempJarInPatched) throws FileNotFoundException, IOException
    {
        if (node == null || node.isLeaf())
        {
            return null;
        }
        
        boolean modify = Rules.SystemWrite_continue();

        StringBuffer buff =
                new StringBuffer("MultiJarUtil:: recursiveJarNewFiles() called");
        OLogger.debug(buff.toString());

        ArrayList childs = node.getChilds();
        String parentEntry = node.getEntryName();
        String relativeJarPath =
            MultiJarUtil.combineMultilevelJarPath(tempJarInPatched, node);

        // The new archive goes to scratch/patched/<tempJarInPatched plus the parent's .dir
        // folder>/<entry name>, and the recursion is given relativeJarPath so nested new jars land
        // in their own .dir folders.
        String dstJarRelativePath =
            MultiJarUtil.combineEntry(relativeJarPath, parentEntry);
        String dstJarPath =
            MultiJarUtil.getPatchedPath(scratchPath, dstJarRelativePath);

        ZipOutputStream jarOut =
            new ZipOutputStream(Files.newOutputStream(Paths.get(dstJarPath)));
        byte[] data = new byte[1024];
        int count;

        Set<String> newDirectoryEntrySet = new HashSet<String>();
        boolean newEntryAdded = false;
        for (int i = 0; i < childs.size(); i++)
        {
            TreeNode curNode = (TreeNode)childs.get(i);
            String entryName = curNode.getEntryName();
            ZipEntry newEntry = new ZipEntry(entryName);

            
            // newDirectoryEntrySet is local to this archive, so folder entries are shared among
            // this jar's children while each nested jar starts with its own set; children
            // "a/X.class" and "a/Y.class" produce a single "a/" entry.
            List<String> newDirectoryEntrys = getNewDirectoryEntry(newDirectoryEntrySet, entryName);
            if (modify)
            {
                for (String newDirectoryEntry : newDirectoryEntrys)
                {
                    jarOut.putNextEntry(new ZipEntry(newDirectoryEntry));
                }
                
                jarOut.putNextEntry(newEntry);
            }

            String sourceFile = null;

            if (curNode.isLeaf())
            {
                if (JarActionEntityTree.isJarActionNode(curNode))
                {
                    sourceFile =
                            curNode.getJarAction().getSourceFile(patchLocation);
                }
                
                // Only when modify is false does this method mark the leaf as patched itself.
                if(!modify)
                    curNode.getJarAction().setAlreadyPatched(true);
            }
            else
            {
                String generatedJarFilePath =
                    MultiJarUtil.recursiveJarNewFiles(curNode, patchLocation,
                                                      scratchPath,
                                                      relativeJarPath);

                if (generatedJarFilePath != null)
                {
                    // The recursion returns a path relative to scratch patched, so it is turned
                    // back into a full path before the built jar is copied into this one.
                    sourceFile =
                            MultiJarUtil.getPatchedPath(scratchPath,
                                                        generatedJarFilePath);
                }
            }

            if (sourceFile != null)
            {
                buff =
                        new StringBuffer("Archive low-level file \"" + sourceFile +
                                         "\" into file \"");
                buff.append(dstJarPath + "\"");
                OLogger.debug(buff.toString());
                // newEntryAdded becomes true as soon as any child has a source file, even when
                // modify is false and no bytes are copied, so the relative path is returned in
                // both modes.
                newEntryAdded = true;
                try (InputStream fis =
                    Files.newInputStream(Paths.get(sourceFile)))
                {
                    if (modify)
                    {
                        while ((count = fis.read(data, 0, data.length)) != -1)
                        {
                            jarOut.write(data, 0, count);
                        }

                        jarOut.flush();
                    }
                }
            }
        }

        if (modify)
        {
            jarOut.flush();
        }
        jarOut.close();

        if (newEntryAdded)
        {
            return dstJarRelativePath;
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns scratchPath/patched/subPath, adding a separator only where one is missing, and
     * creates the parent folders so the caller can open the file directly; a failure to create
     * them is only logged. For example, "/s" with "a/b.jar" and "/s/" with "/a/b.jar" both give
     * /s/patched/a/b.jar.
     */
    protected static String getPatchedPath(String scratchPath, String subPath)
    {
        StringBuffer path = new StringBuffer(scratchPath);

        if (!scratchPath.endsWith(File.separator))
        {
            path.append(File.separator);
        }

        path.append("patched");

        if (!subPath.startsWith(File.separator))
        {
            path.append(File.separator);
        }

        path.append(subPath);

        Path pathFile = Paths.get(path.toString());

        if (!Files.exists(pathFile.getParent()))
        {
            try
            {
                Files.createDirectories(pathFile.getParent());
            }
            catch (IOException e)
            {
                OLogger.debug(e.getMessage());
            }
        }

        return path.toString();
    }

    /**
     * Same layout as getPatchedPath but under a work folder, which holds extracted nested jars and
     * verify copies, while patched holds the rebuilt archives; parent folders are created here
     * too.
     */
    protected static String getWorkPath(String scratchPath, String subPath)
    {
        StringBuffer path = new StringBuffer(scratchPath);

        if (!scratchPath.endsWith(File.separator))
        {
            path.append(File.separator);
        }

        path.append("work");

        if (!subPath.startsWith(File.separator))
        {
            path.append(File.separator);
        }

        path.append(subPath);

        Path pathFile = Paths.get(path.toString());

        if (!Files.exists(pathFile.getParent()))
        {
            try
            {
                Files.createDirectories(pathFile.getParent());
            }
            catch (IOException e)
            {
                OLogger.debug(e.getMessage());
            }
        }

        return path.toString();
    }

    /**
     * Joins the backup root and the class name with exactly one separator and creates no folders:
     * "/bk" with "/a/B.class" gives /bk/a/B.class. Only one leading separator is removed from the
     * class name.
     */
    protected static String getBackupForRollbackPath(String backForRollBackPath,
                                                 String childPath)
    {
        StringBuffer backupForRollbackPath =
            new StringBuffer(backForRollBackPath);

        if (!backForRollBackPath.endsWith(File.separator))
        {
            backupForRollbackPath.append(File.separator);
        }

        if (childPath.startsWith(File.separator))
        {
            childPath = childPath.substring(1);
        }

        backupForRollbackPath.append(childPath);

        return backupForRollbackPath.toString();
    }

    /**
     * Joins two path parts with one separator. A leading and a trailing separator on jarPath are
     * dropped, and no separator is added when either part is empty or jarName already starts with
     * one. For example, ("/a/", "b.jar") gives a/b.jar, ("", "b.jar") gives b.jar, and ("a", "")
     * gives a. The result is relative even when jarPath was absolute.
     */
    protected static String combineEntry(String jarPath, String jarName)
    {
        StringBuffer entry = new StringBuffer();

        // Prevent adding the same layer because of tail /
        if (jarPath.startsWith(File.separator))
        {
            jarPath = jarPath.substring(1);
        }

        if (jarPath.endsWith(File.separator))
        {
            int sepIndex = jarPath.lastIndexOf(File.separator);
            jarPath = jarPath.substring(0, sepIndex);
        }

        entry.append(jarPath);

        if (!jarPath.equals("") && !jarName.equals("") &&
            !jarName.startsWith(File.separator))
        {
            entry.append(File.separator);
        }

        entry.append(jarName);

        return entry.toString();
    }

    /**
     * Removes the plain backup only when it is a copy unpacked from a zipped or encoded backup; a
     * plain backup is the only one and stays for another rollback.
     */
    private static void deleteUnpackedBackup(String backupLocation) throws IOException
    {
        if (Files.exists(Paths.get(backupLocation + ".zip")) ||
            Files.exists(Paths.get(ObfuscationUtil.ObfFileName(backupLocation))))
        {
            Files.deleteIfExists(Paths.get(backupLocation));
        }
    }

    protected static boolean isBackupFileExistsInPatchStorage(TreeNode node, String backForRollBackPath)
    {
        String backupLocation =
            MultiJarUtil.getBackupForRollbackPath(backForRollBackPath,
                                              node.getJarAction().getClassName());
        Path backup = Paths.get(backupLocation);
        
        // the backup may have been stored as a .zip file
        if(node.getJarAction().isBackupZip()) {
            if (Files.exists(Paths.get(backupLocation+ ".zip"))){
                return true;
            }            
        }
        
        if ( Files.exists(backup))
        {
            return true;
        }else{
            // If it is Obfuscated, take it as backed up
            String obf_backup =
                ObfuscationUtil.ObfFileName(backup.toString());
            if(Files.exists(Paths.get(obf_backup)))
            {
                return true;
            }                            
        }
             
        return false;
    }

    public static void main(String[] args)
    {
    }

}
