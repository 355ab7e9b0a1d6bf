package oracle.opatch.opatchactions;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.opatch.ConflictDetectable;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.OUIReplacer;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObjectUtil;
import oracle.opatch.RemoteShellPropagate;
import oracle.opatch.Restorable;
import oracle.opatch.Rules;
import oracle.opatch.SystemCall;
import oracle.opatch.Verifiable;
import oracle.opatch.ZipUtilities;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.ConflictHandler;
import oracle.opatch.opatchutil.DeltaFileProcessor;
import oracle.opatch.opatchutil.OUSession;
import oracle.opatch.opatchutil.obfuscation.ObfuscationUtil;

/**
 * Patch action that deletes a file or directory from the Oracle home. It
 * provides the apply, rollback, backup and restore steps for the delete.
 * 
 * <br>
 * 
 * Before applying, the directory holding the file to delete must be readable
 * (and writable on Windows). A missing directory or file stops the action only
 * if the delete is required.
 */
public class DeleteAction extends OrderedPatchAction 
    implements Restorable, RemoteShellPropagate, ConflictDetectable, 
               Verifiable 
{
    /**
     * Set by applicable() only when it returns false, and read by getApplicableDesc(); it stays
     * null until some check fails.
     */
    private String nonApplicableDesc;

    // reason why the action is not rollbackable
    private String nonRollbackableDesc;

    // reason why the backupForRollback failed
    private String backupForRollbackFailureDesc;

    /**
     * Appended after the path by getParentFilePath() when non-empty; when empty, the directory
     * named by path is itself the target, and getSourceFile() returns path instead.
     */
    private String deleteName;           // which file to delete.

    /**
     * Stored after filtering and pooling in the constructor; getParentDirPath() joins it under the
     * Oracle home.
     */
    private String path;                 // relative path of the file to delete

    /**
     * When false, a missing target or missing parent directory does not fail applicable(),
     * verify() or backupForRollback().
     */
    private boolean isReq = true;        // the file to delete is it required

    /**
     * Converted to platform separators, then appended to the rollback or backup directory to name
     * this action's backup copy.
     */
    private String fileName;             // name of the file to delete

    /**
     * Only consulted together with backupZip: to zip a raw directory in backupForRollback() and to
     * clear an unpacked directory in rollback().
     */
    private boolean isDir = false;       // is the file to delete a directory

    /**
     * When true, rollbackable() returns true at once, and rollback() and backupForRollback()
     * return without touching any file.
     */
    private boolean isOneway = false;    // is this a one-way delete, means not
                                         // recoverable

    private String  fileVersion = "";    // file-version for this delete action

    /**
     * Selects the .zip form of the backup in backupForRollback() and the unzip paths in
     * rollback().
     */
    private boolean backupZip = false;   // back up the deleted file as a zip
    
    /**
     * Set only through setRawIsDirectory(); it chooses the directory branch in both
     * backupForRollback() and rollback().
     */
    private boolean rawIsDirectory = false;

    /**
     * When true, apply, applicable, rollbackable, rollback and backupForRollback ignore the home
     * passed in and use OPatchEnv.getOracleHome().
     */
    private boolean opatchBinary = false;

    /**
     * Only with snowBallDeleteAction does this flag turn on the version comparison in apply().
     */
    private boolean hasFileVersion = false;

    /**
     * Set through setSnowBallDeleteAction(). It adds the version checks and the
     * non-empty-directory guard in apply().
     */
    private boolean snowBallDeleteAction = false; // is this delete part of a
                                                  // snowball patch

    private static HashMap copyFileVer = new HashMap();

    // fileName & ListofVersions of files that need to be Deleted in the patch
    private static HashMap<String,List<String>> iDeleteActVer = new HashMap<String,List<String>>(); 

    // fileName & ListofVersions of files available in the environment
    private static HashMap<String,List<String>> envDeleteActVer = new HashMap<String,List<String>>(); 

    // fileName & ListofVersions done with Delete Action
    private static HashMap<String,List<String>> doneDeleteFileVer = new HashMap<String,List<String>>(); 

    /**
     * Constructor
     * 
     * @param pc
     *            {@link oracle.opatch.PatchComponent}
     * @param deleteName
     *            name of the delete (as described in the component.xml).
     * @param path
     *            relative path of the delete.
     * @param isReq
     *            if the file to delete is required or not (default is true).
     * @param fileName
     *            name of the file to delete, used for the backup location.
     * @param isDir
     *            if the file to delete is a directory (default is false).
     * @param isOneway
     *            oneway deletion or not; a oneway deletion is not undone
     *            by rollback.
     * @param fileVersion
     *            the file version associated with the delete action.
     * @param hasFileVersion
     *            if the delete Action has File version associated to it or not
     * @param backupZip
     *            true if the backup has to be zipped
     * @param lineNumber
     *            line number
     * 
     * @throws NullPointerException
     *             if the path is null
     * @throws Exception
     *             from {@link oracle.opatch.OPatchEnv#stringPool}.
     *             {@link oracle.opatch.StringPool#getValue(String)}
     */
    public DeleteAction(PatchComponent pc, String deleteName, String path,
            boolean isReq, String fileName, boolean isDir, String fileVersion,
            boolean hasFileVersion, boolean isOneway, boolean backupZip,
            int lineNumber) throws NullPointerException, Exception {
        // The base class keeps the component and the line number; lineNumber is later printed by
        // toString().
        super(pc, lineNumber);
        // Only path is checked for null; the other strings are stored as given.
        if (path == null) {
            String errMsg = "The delete action is null";
            if (path == null) {
                errMsg += "The delete path is null";
            }
            throw new NullPointerException(errMsg);
        }
        try {
            this.deleteName = deleteName;
            // filterString may change the text before the pooled value is stored. Any exception
            // from either call reaches the catch below.
            this.path = OPatchEnv.stringPool.getValue(PatchObjectUtil.filterString(path));
            this.isReq = isReq;
            // With platform separators, fileName can be appended directly after File.separator
            // when the backup paths are built.
            this.fileName = PatchObjectUtil.getPlatformDependentPath(fileName);

            this.isDir = isDir;
            this.isOneway = isOneway;
            this.fileVersion = fileVersion;
            this.hasFileVersion = hasFileVersion;
            this.backupZip = backupZip;
        } catch (Exception e) {
            // Rethrown unchanged, so the caller sees the original failure and no instance is
            // returned.
            throw e;
        }
    }

    // ----------------------------------------------------
    // get delete action entries
    //----------------------------------------------------

    public String getDeleteName() { 
        return deleteName;
    }

    public String getPath() {
        return path;
    }

    public boolean getIsReq() {
        return isReq;
    }

    public boolean getIsDir() {
        return isDir;
    }

    public boolean getRawIsDirectory() {
        return rawIsDirectory;
    }

    public boolean getIsOneway() {
        return isOneway;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileVersion() {
        return fileVersion;
    }

    public boolean isHasFileVersion() {
        return hasFileVersion;
    }

    /**
     * False until setSnowBallDeleteAction(true) is called, so by default apply() neither compares
     * versions nor records them.
     */
    public boolean isSnowBallDeleteAction() {
        return snowBallDeleteAction;
    }

    /**
     * Zip the backup or not
     * @return true if the backup needs to be zipped, false otherwise.
     */
    public boolean needBackupZip() {
        return backupZip;
    }

    // ----------------------------------------------------
    // set the flag as snow ball patch delete action.
    //----------------------------------------------------

    public void setSnowBallDeleteAction(boolean snowBallDeleteAction) {
        this.snowBallDeleteAction = snowBallDeleteAction;
    }

    // ----------------------------------------------------
    // method to populate file name & version hash map.
    //----------------------------------------------------
    public static void setCopyFileVer(HashMap copyFileVer) {
        // Replaces the map shared by every DeleteAction. apply() reads it as file name to the
        // highest version present in the Oracle home, as its log lines show.
        DeleteAction.copyFileVer = copyFileVer;
    }

    public void setRawIsDirectory(boolean isDir) {
        // Read through getRawIsDirectory() by backupForRollback() and directly by rollback(); the
        // value passed here may differ from isDir.
        rawIsDirectory = isDir;
    }

    // ----------------------------------------------------
    // methods to return the Hash Map to the PatchAction
    //----------------------------------------------------
    public static HashMap getCopyFileVer() {
        return copyFileVer;
    }

    // ----------------------------------------------------
    // method to populate the file-versions Map of the patches
    //----------------------------------------------------
    public static void setiDeleteActVer(HashMap<String,List<String>> iDeleteActVer) {
        // Replaces the shared map of versions that the patches delete. apply() reads it only in
        // two-phase mode, when the environment list lacks this action's version.
        DeleteAction.iDeleteActVer = iDeleteActVer;
    }

    // ----------------------------------------------------
    // method to populate available file-versions Map
    //----------------------------------------------------
    public static void setEnvDeleteActVer(HashMap<String,List<String>> envDeleteActVer){
        // Replaces the shared map of versions present in the environment. In two-phase mode
        // apply() reads it and removes this file's entry after each delete attempt.
        DeleteAction.envDeleteActVer = envDeleteActVer;
    }

    // ----------------------------------------------------
    // methods to return the Hash Map to the PatchAction
    //----------------------------------------------------
    public static HashMap<String,List<String>> getDoneDeleteActVer() {
        // Returns the live shared map. apply() adds to it directly, so callers see versions
        // recorded after this call.
        return doneDeleteFileVer;
    }
    
    /**
     * Return the backup file name in rollback directory for rollback.
     * 
     * @param oracleHomePath
     *            Oracle home
     * @param cookedPatchID
     *            the human readable Patch ID
     * @return the backup file name for rollback
     */
    public String getBackupRollbackPath(String oracleHomePath, String cookedPatchID) {
       // Uses the same rollback-directory-plus-fileName rule as rollbackable, rollback,
       // getRollbackScriptEntry, backupForRollback and isNewFile. For example, rollback directory
       // R and fileName "lib/a.so" give "R/lib/a.so".
       StringBuffer path;
       path = new StringBuffer(OPatchEnv.getRollbackDirectoryPath(
                               oracleHomePath,cookedPatchID));
       path.append(File.separator);
       path.append(fileName);
       return path.toString();
    }

    /**
     * To set the opatch binary flag.
     * This method is used for Oracle Home Independent patches.
     * @param value true if the type of patch is OH Independent.
     */
    public void setOPatchBinary(boolean value) {
        opatchBinary = value;
    }

    /**
     * check if the type of patch is OH Independent.
     * @return true is the type of patch is OH independent.
     */
    public boolean isOPatchBinary(){
        return opatchBinary;
    }

    // verify():Verify if the delete action will run successful.
    public boolean verify(String oracleHomePath, String patchLocation) throws IOException {
        StringBuffer buff;
        buff = new StringBuffer("DeleteAction::verify()");
        OLogger.debug(buff);
        // dst is the full target path, not its parent directory, despite the method name.
        String dst = getParentFilePath(oracleHomePath);
        // Only required deletes are checked; an optional delete always verifies as true.
        if (isReq) {
            Path dstFile = Paths.get(dst);
            buff = new StringBuffer("\n Check if file exists in OH");
            buff.append("\n file path = " + dst);
            OLogger.log(OLogger.FINE, buff.toString());
            // Existence is tested before write permission, so a missing file produces the "does
            // not exist" warning rather than the permission one.
            if (Files.exists(dstFile) == false) {
                buff = new StringBuffer("Destination file \"");
                buff.append(dst);
                buff.append("\" does not exist.  Can't verify.");
                OLogger.log(OLogger.WARNING, buff.toString());

                return false;
            }
            // Write permission is tested on the target itself, unlike applicable(), which also
            // tests the parent directory.
            if (Files.isWritable(dstFile) == false) {
                buff = new StringBuffer("Destination file \"");
                buff.append(dst);
                buff.append("\" does not have write permission.  Can't delete.");
                OLogger.log(OLogger.WARNING, buff.toString());

                return false;

            }

        } // isReq

        return true;

    }
    
     /**
     * Check if delete action is conflict detectable or not, based upon if the
     * target file name could be obtained or not.
     * 
     * @param oracleHomePath
     * @return the detectable flag
     */
    public boolean conflictDetectable(String oracleHomePath) {
        StringBuffer buff;
        buff = new StringBuffer("DeleteAction::conflictDetectable()  ");
        String dst = getParentFilePath(oracleHomePath);
        // getParentFilePath() always returns text holding at least one separator, so with the
        // shown code this condition holds for every action.
        boolean detectable = (dst != null && !dst.equals(""));
        buff.append(detectable);
        OLogger.debug(buff);
        return detectable;
    }
    
    /**
     * Conflict check is done through the ConflictHandler.
     * 
     * @param oracleHomePath
     * @param oneoffs
     * @throws RuntimeException
     */
    public String checkConflict(String oracleHomePath, OneOffEntry[] oneoffs) throws RuntimeException {
        // Passes this action so the common handler can query its paths and files.
        return ConflictHandler.checkCommonConflict(oracleHomePath,oneoffs,this);
    }

    public String[] filesTouched(String oracleHomePath) 
        throws RuntimeException 
    {
        // One entry, the full target path; the same value getFilePathToPropagate() returns.
        String filesList[] = new String[1];
        String dst = getParentFilePath(oracleHomePath);
        filesList[0] = dst;
        return filesList;
    }

    public String getFilePathToPropagate(String oracleHomePath) 
        throws RuntimeException 
    {
        return  getParentFilePath(oracleHomePath);
    }

    // applicable(): checks that the file and its directory can be deleted.
    public boolean applicable(String oracleHomePath, String patchLocation) {
        // The home is swapped before any path is built, so all later checks look at the OPatch
        // home.
        if(isOPatchBinary()) {
            oracleHomePath = OPatchEnv.getOracleHome();
        }

        StringBuffer buff = new StringBuffer("DeleteAction::appliacable()");
        OLogger.debug(buff);

        String dst = getParentFilePath(oracleHomePath);

        buff = new StringBuffer("   Action details: dst = \"");
        buff.append(dst);
        buff.append("\"");
        OLogger.debug(buff);


        Path dstFile = Paths.get(dst);
        // Most checks below look at this parent directory rather than at the file.
        Path parentFile = dstFile.getParent();

        // Checks run in a fixed order: unreadable parent, missing parent, unwritable parent on
        // Windows, unwritable target, missing target. The first failure stores its text in
        // nonApplicableDesc and returns false.
        if (Files.exists(parentFile) && !Files.isReadable(parentFile)) {
            buff = new StringBuffer("DeleteAction : Directory is not readable: \"");
            buff.append(parentFile);
            buff.append("\"");
            nonApplicableDesc = buff.toString();
            return false;
        }

        // An optional delete whose directory is missing passes, because apply() later records the
        // file as absent.
        if(Files.exists(parentFile) == false && isReq) {
            buff = new StringBuffer("DeleteAction : Directory does not exist: \"");
            buff.append(parentFile);
            buff.append("\"");
            nonApplicableDesc = buff.toString();
            return false;
        }

        // Parent write permission is required only on Windows; on other platforms only readability
        // is checked.
        if (OPatchEnv.isWindows() && Files.exists(parentFile) && !Files.isWritable(parentFile)) {
            buff = new StringBuffer("DeleteAction : Directory is not writeable: \"");
            buff.append(parentFile);
            buff.append("\"");
            buff.append("\nIt can not execute in windows.");
            nonApplicableDesc = buff.toString();
            return false;
        }


        // Write access to an existing target goes through OPatchSessionHelper.CanWrite, which
        // receives the home as well as the file.
        if (Files.exists(dstFile) == true &&
            !OPatchSessionHelper.CanWrite(oracleHomePath, dstFile.toFile())) {
            buff = new StringBuffer("DeleteAction : Destination File \"");
            buff.append(dst);
            buff.append("\" is not writeable.");
            nonApplicableDesc = buff.toString();
            return false;
        }

        // A missing target fails only a required delete; an optional one still returns true.
        if (isReq && !Files.exists(dstFile)) {
            buff = new StringBuffer("DeleteAction : Destination File \"");
            buff.append(dst);
            buff.append("\" does not exists.");
            nonApplicableDesc = buff.toString();
            return false;
        }

        return true;
    }

    // apply(): Recurse the directory and removes all the node bottom-up.
    public void apply(String oracleHomePath, String patchLocation) 
                                                    throws RuntimeException {
        // Same swap of the home as in applicable(), so both resolve the same target.
        if (isOPatchBinary()) {
            oracleHomePath = OPatchEnv.getOracleHome();
        }

        StringBuffer buff = new StringBuffer("DeleteAction:: apply()");
        OLogger.debug(buff);
        String dst ;
        dst = getParentFilePath(oracleHomePath);
        buff = new StringBuffer(" DeleteAction: dst=\"");
        buff.append(dst);
        buff.append("\"");
        OLogger.verbose(this, buff);

        Path dstFile = Paths.get(dst);

 
        // When cont is false, the version checks and logs below still run but nothing is removed
        // and no failure is flagged.
        boolean cont = Rules.SystemWrite_continue();
        // Becomes false only for an optional delete whose target is missing. It later chooses the
        // "skip" log over delta processing.
        boolean optionFileExist = true;
        String srcVer = "";
        String destVer = "";
        try {
            // doCopy decides whether the delete runs. intra marks that the patch version list
            // exists but lacks this version, which changes the message printed.
            boolean doCopy = true;
            boolean intra = false;
            DirectoryStream<Path> subFiles = null;
            try {
                // Opened only so the snowball check below can test whether a directory is empty.
                // For a plain or missing file the IOException is logged and subFiles stays null.
                subFiles = Files.newDirectoryStream(dstFile);
            } catch (IOException e) {
                OLogger.debug(e.getMessage());
            }

            // There are three cases. Without a file version the delete runs; without snowball
            // membership it runs; only a versioned snowball delete goes on to compare versions.
            if (isHasFileVersion() == false) {
                // set doCopy to true for delete action where there is no
                // 'file-version' property associated with it.
                doCopy = true;
            } else if (isSnowBallDeleteAction() == false) {
                // set doCopy to true for stand-alone patches having file-version
                // property in an DeleteAction
                OLogger.debug("This delete action is not part of snowball patch");
                doCopy = true;
            } else {
                OLogger.debug("This delete has file version & is a snowball delete");
                // Compare the version of the delete action with the version
                // of the file in the Oracle Home.
                if(OPatchEnv.isFATwoPhase()) {
                    // In two-phase mode the comparison runs only when the environment list for
                    // this file holds this exact version.
                    List<String> verList = envDeleteActVer.get(getFileName());
                    if ((verList != null) && (verList.contains(getFileVersion()))){
                        srcVer = getFileVersion();
                        destVer =(String)copyFileVer.get(getFileName());
                        // With no entry in copyFileVer, doCopy stays true and the delete runs.
                        if (destVer != null) {
                            // A version beginning with "le" is compared without its two-letter
                            // prefix; "lemax.version" skips the comparison and keeps the delete.
                            if (srcVer.startsWith("le") == true) {
                                if ((srcVer.equals("lemax.version")) == false) {
                                    String updateVer = srcVer.substring(2);
                                    // Traced: srcVer "le12.1" becomes "12.1" and is compared
                                    // against destVer. A result of 0 or 1 cancels the delete and
                                    // marks the apply as failed.
                                    int retVal = OPatchSessionHelper
                                                 .isGreaterDecimal(destVer,updateVer);
                                    if (retVal == 0 || retVal == 1) {
                                        // skip the delete depending on how the
                                        // version in the Oracle Home compares
                                        doCopy = false;
                                        setApplyFailed();
                                    }
                                }
                            } else {
                                // For a plain version, results -1 and 1 cancel the delete, so only
                                // a 0 lets it proceed.
                                int retVal = OPatchSessionHelper
                                             .isGreaterDecimal(destVer,srcVer);
                                if (retVal == -1 || retVal == 1) {
                                    // skip the delete depending on how the
                                    // version in the Oracle Home compares
                                    doCopy = false;
                                    setApplyFailed();
                                }
                            }
                        }

                    }
                    else {
                        // The environment lacks this version, or has no list for the file. The
                        // delete is always cancelled here, and only the printed message varies.
                        srcVer = getFileVersion();
                        List<String> iVerList = iDeleteActVer.get(getFileName());
                        // intra is set only when the patch list exists and lacks srcVer. destVer
                        // then holds the list text, for example "[1.0, 2.0]", for message
                        // OUI-67664.
                        if ((iVerList != null) && (!iVerList.contains(srcVer))) {
                            intra = true;
                            destVer = iVerList.toString();
                        }
                        if (intra == false) {
                            // Otherwise destVer comes from copyFileVer and may be null; it is only
                            // used in the OUI-67663 message.
                            destVer =(String)copyFileVer.get(getFileName());
                        }
                        doCopy = false;
                        setApplyFailed();
                    }
                } else {
                    // Outside two-phase mode, the comparison runs only when copyFileVer has an
                    // entry for this file.
                    if (copyFileVer.containsKey(getFileName()) == true) {
                        srcVer = getFileVersion();
                        destVer =(String)copyFileVer.get(getFileName());
                        OLogger.printlnOnLogAndVerbose("To be Applied Version : "+srcVer); 
                        OLogger.printlnOnLogAndVerbose("Present Highest Version in OH : "+destVer);
                       
                        // Here the stripped "le" value is the first argument, and only a result of
                        // 1 keeps the delete; "lemax.version" keeps doCopy true.
                        if (srcVer.startsWith("le") == true) {
                            if ((srcVer.equals("lemax.version")) == false) {
                                String updateSrcValue = srcVer.substring(2);
                                int retVal = OPatchSessionHelper
                                             .isGreaterDecimal(updateSrcValue,destVer);
                                if(retVal == 1) {
                                    doCopy = true;
                                }
                                else {
                                    doCopy = false;
                                    setApplyFailed();
                                }
                            }
                        } else {
                            // For a plain version, only a 0 result lets the delete run; any other
                            // result cancels it and marks the apply as failed.
                            int retVal = OPatchSessionHelper
                             .isGreaterDecimal(srcVer,destVer);
                            if (retVal == 0) {
                                doCopy = true;
                            } else {
                                doCopy = false;
                                setApplyFailed();
                            }
                        }
                    } else {
                        // With no recorded version, "0.0" is stored and the delete always runs;
                        // neither value is used again on this path.
                        destVer = "0.0";
                        srcVer = getFileVersion();
                        doCopy = true;
                    }
                }
            }
            // A snowball delete never removes a directory that still has entries. The test reads
            // the first entry from the stream opened above.
            if (isSnowBallDeleteAction() && Files.isDirectory(dstFile) 
                && subFiles.iterator().hasNext()) {
                OLogger.debug("The directory " + dstFile + " is not empty, " +
                                  "so skip deleting this directory");
                doCopy = false;
                setApplyFailed();
            }

            // The stream is closed before the delete, so no handle on the directory stays open
            // while it is removed.
            try {
                if (subFiles != null) {
                    subFiles.close();
                }
            } catch (IOException e) {
                OLogger.debug(e.getMessage());
            }

            if (doCopy) {

                // Record the deleted file versions only for snowball
                // deletes having a file version.
                if (isHasFileVersion() == true && isSnowBallDeleteAction() == true) {
                    OLogger.info("OUI-67662", new Object[]{getParentFilePath(oracleHomePath)});
                    if(OPatchEnv.isFATwoPhase() == false) {
                        List<String> verList = doneDeleteFileVer.get(getFileName());
                        if (verList == null) {
                            // Add the file Name & File Version to Inventory.
                            verList = new ArrayList<String>();
                            verList.add(fileVersion);
                            doneDeleteFileVer.put(fileName,verList);
                        } else {
                            verList.add(fileVersion);
                        }
                    }
                } else if (isReq == false && !Files.exists(dstFile)) {
                    optionFileExist = false;
                } else
                    OLogger.onlyLogInfo("OUI-67007",new Object[] { getParentFilePath(oracleHomePath) });
                
                if (cont) {
                   // Files.exists follows links, so a dangling symlink counts as missing.
                   // Files.delete then removes the link itself, and the recursive delete handles
                   // everything that exists.
                   if(!Files.exists(dstFile) && !Files.isDirectory(dstFile)) {
                       //Several delete actions can map to one file, e.g. multiple
                       //symlink files pointing to one file, so the delete may
                       //fail here. Ignore the exception.
                       try {
                           Files.delete(dstFile);
                       } catch (Exception e) {
                           buff = new StringBuffer("This exception will be ignore for special symlink case");
                           OLogger.justlog(OLogger.INFO, buff.toString());
                       }
                   } else {
                       SystemCall.deleteRecurse(dstFile.toFile(), true);
                   }
                   // The name is inverted: true means the target still exists after the delete
                   // attempt.
                   boolean isDelete = Files.exists(dstFile);
                   DeltaFileProcessor deltaFileProcessor = OUSession.getDeltaFileProcessor();
                   // There are three outcomes. An absent optional file is logged as skipped. A
                   // removed file is handed to the delta processor. A target still present marks
                   // the apply as failed without throwing.
                   if (!isDelete && !optionFileExist) {
                       buff = new StringBuffer("DeleteAction:skip deleting file: \"");
                       buff.append(dst);
                       OLogger.justlog(OLogger.WARNING, buff.toString());
                   } else if (!isDelete && optionFileExist) {
                       // Only targets that existed and are now gone are handed to the delta file
                       // processor with this action.
                       deltaFileProcessor.addNApplyDeltaFiles(dst, this);
                       buff = new StringBuffer("DeleteAction: delete file: \"");
                       buff.append(dst);
                       buff.append("\" successful.");
                       OLogger.justlog(OLogger.INFO, buff.toString());
                   } else {                                    
                       buff = new StringBuffer("DeleteAction: delete file: \"");
                       buff.append(dst);
                       buff.append("\" failed.");
                       setApplyFailed();
                       OLogger.justlog(OLogger.WARNING, buff.toString());
                   }

                   //Remove the entry from the Env Map
                   if(OPatchEnv.isFATwoPhase()) {
                       envDeleteActVer.remove(getFileName());
                   }
                } else {               // ! cont
                    buff = new StringBuffer("DeleteAction::apply() skips deleting the file ");
                    buff.append(dst);
                    buff.append(" in the Oracle home");
                    OLogger.debug(buff);
                }
            } else {
                // A cancelled delete prints OUI-67664 when the patch list lacked the version.
                // Otherwise it prints OUI-67663, but only for a target that is not a directory, so
                // a cancelled directory delete prints nothing.
                if (intra) {
                    OLogger.println(OLogger.getString("OUI-67664",
                            new Object[]{getParentFilePath(oracleHomePath), srcVer, destVer}));
                } else {
                    if (!Files.isDirectory(dstFile)) {
                        OLogger.println(OLogger.getString("OUI-67663",
                                new Object[]{getParentFilePath(oracleHomePath), srcVer, destVer}));
                    }
                }
            }
        } catch (RuntimeException e) {
            // Any RuntimeException, including one from a version comparison or the recursive
            // delete, is replaced by a message naming dst. The original is only printed, not
            // chained as the cause.
            OLogger.printStackTrace(e);
            // Catch the RuntimeException and throw a message that includes the
            // filepath path.
            StringBuffer buffer = new StringBuffer("Delete Action: file \"");
            buffer.append(dst);
            buffer.append("\"");
            buffer.append(" delete failed");
            throw new RuntimeException(buffer.toString());
        }
        buff = new StringBuffer("  DeleteAction done.");
        OLogger.verbose(this, buff);
    }

    /**
     * Adds the stored reason in front of OUI-67006. If applicable() never failed, the reason
     * concatenates as "null".
     */
    public String getApplicableDesc(String oracleHomePath, String owningComponent) {
        String dst = getParentFilePath(oracleHomePath);
        getSourceFile();
        String desc = nonApplicableDesc + "\n"
                      + OLogger.getString("OUI-67006", 
                         new Object[] { owningComponent, dst});
        return desc;
    }

    public String getApplyDescription(String oracleHomePath) {
        return "Delete the file from OH corresponding to  the patch.";
    }

    // rollbackable()
    public boolean rollbackable(String oracleHomePath, String cookedPatchID) {
        if(isOPatchBinary()) {
            oracleHomePath = OPatchEnv.getOracleHome();
        }

        StringBuffer buff = new StringBuffer("DeleteAction::rollbackable()");
        OLogger.debug(buff);


        // A one-way delete has nothing to restore, so it counts as rollbackable without any file
        // checks.
        if (isOneway) {
            buff = new StringBuffer("IsOneway=true,return");
            OLogger.debug(buff);
            return true;
        }


        StringBuffer path;
        path=new StringBuffer(
            OPatchEnv.getRollbackDirectoryPath(oracleHomePath,cookedPatchID));
        path.append(File.separator);
        path.append(fileName);
        // src is the backup copy in the rollback directory; dst is the target in the home.
        String src = path.toString();
        String dst = getParentFilePath(oracleHomePath);

        buff = new StringBuffer("src = \"");
        buff.append(src);
        buff.append("\", dst = \"");
        buff.append(dst);
        buff.append("\"");
        OLogger.debug(buff);


        Path srcFile = Paths.get(src);
        Path dstFile = Paths.get(dst);

        // Only a backup that exists but cannot be read fails here; a missing backup still passes.
        if (Files.exists(srcFile) && 
            !Files.isReadable(srcFile)) {
            buff = new StringBuffer("Delete Action: Source file \"");
            buff.append(srcFile.toAbsolutePath().toString());
            buff.append("\" is not readable.");
            nonRollbackableDesc = buff.toString();
            return false;
        }

        String psCookedPatchIDPath =
                    OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath,
                                                           cookedPatchID);
        // The patch storage directory for this patch must pass checkPatchStorageExist; its failure
        // text says the directory is missing or unreadable.
        boolean isPSExist = checkPatchStorageExist(psCookedPatchIDPath);
        if(!isPSExist) {
            buff = new StringBuffer("Delete Action: Directory \"");
            buff.append(Paths.get(psCookedPatchIDPath).toAbsolutePath().toString());
            buff.append("\" does not exists or is not readable. ");
            nonRollbackableDesc = buff.toString();
            return false;
        }

        Path parentFile = dstFile.getParent();

        // The missing parent is created only when a backup exists, so this check already changes
        // the file system to give rollback() a place to write.
        if (!Files.exists(parentFile) && Files.exists(srcFile)) {
            try{
                Files.createDirectories(parentFile);
            } catch (IOException e) {}
        }
        // This re-check catches a failed creation. toRealPath throws for a missing path, so the
        // quoted path in the message stays empty.
        if (!Files.exists(parentFile) && Files.exists(srcFile)) {
            buff = new StringBuffer("Delete Action: ");
            buff.append("Cannot mkdirs on \"");
            try {
                buff.append(parentFile.toRealPath().toString());
            } catch(Exception e) {}
            buff.append("\".");
            nonRollbackableDesc = buff.toString();
            return false;
        }

        // An existing parent must be readable even when there is no backup to restore.
        if (Files.exists(parentFile) && !Files.isReadable(parentFile)) {
            buff = new StringBuffer("Delete Action: parent dir \"");
            try {
                buff.append(parentFile.toRealPath().toString());
            } catch(Exception e) {}
            buff.append("\" does not have read permission.");
            nonRollbackableDesc = buff.toString();
            return false;
        }
        buff = new StringBuffer("DeleteAction::rollbackable() return true");
        OLogger.debug(buff);
        return true;
    }

    // rollback()
    public void rollback(String oracleHomePath, String cookedPatchID)
                                               throws RuntimeException {
        if(isOPatchBinary()) {
            oracleHomePath = OPatchEnv.getOracleHome();
        }

        // One-way deletes are never restored, matching rollbackable() and backupForRollback().
        if (isOneway) {
            StringBuffer buff = new StringBuffer("IsOneway=true,return");
            OLogger.debug(buff);
            return;
        }

        StringBuffer buff = new StringBuffer("DeleteAction::rollback()");
        OLogger.debug(buff);


        buff = new StringBuffer(
                        OPatchEnv.getRollbackDirectoryPath(
                        oracleHomePath,cookedPatchID));
        buff.append(File.separator);
        buff.append(fileName);
        String src = buff.toString();
        String dst = getParentFilePath(oracleHomePath);

        Path srcFile = Paths.get(src);
        Path dstFile = Paths.get(dst);

        boolean cont = Rules.SystemWrite_continue();

        buff = new StringBuffer(" DeleteAction: src=\"");
        buff.append(src);
        buff.append("\", dst=\"");
        buff.append(dst);
        buff.append("\"");
        OLogger.verbose(this, buff);

        // For a zipped directory backup, an unpacked copy left at src is removed first. With
        // rawIsDirectory also set, the missing-src branch below then unpacks src.zip.
        if (Files.exists(srcFile) && Files.isDirectory(srcFile) && backupZip && isDir) {
           try {
               deleteDirs(srcFile);
           } catch (IOException e){
               // A failure to clear the old copy is only logged, and rollback continues.
               OLogger.justlog(OLogger.INFO, "Failed to delete directory:"+srcFile);
           }
        }
        try{
           if (Files.exists(srcFile)){
               // A plain file backup is copied straight back when readable. An unreadable one is
               // logged as SEVERE without throwing.
               if (!Files.isDirectory(srcFile)) {
                    if (Files.isReadable(srcFile)){
                        SystemCall.copyFile(srcFile.toFile(), dstFile.toFile());
                    } else {
                        OLogger.justlog(OLogger.SEVERE, "File:"+src+" in PS is not readable.");
                    }
               } else if (!backupZip && cont == true) {
                   // restore the obfuscated files of the backed-up directory
                   for (File file : srcFile.toFile().listFiles()) {
                       if (file.isDirectory() == true) {
                           continue ;
                       } else {
                           if (ObfuscationUtil.isObfFileName(file) == true) {
                               String stringFile = ObfuscationUtil.DeObfFileName(file.toString());
                               ObfuscationUtil.deObfuscateFileContent(file.toPath(),
                                   Paths.get(stringFile), false);
                           }
                       }
                   }
               }
           } else {
               String srcObf = null;

               // With the clear backup missing, a raw directory is handled only in its zipped
               // form; an unzipped raw directory backup leads to no action.
               if (rawIsDirectory) {

                  if (backupZip) {
                      Path srcZip = Paths.get(src + ".zip");
                      if (Files.exists(srcZip)) {
                          if (cont) {
                              ZipUtilities.unzip(srcZip.toString(), srcZip.getParent().toString());
                              ObfuscationUtil.obfuscateDirs(srcFile);
                          }
                      } else {
                          OLogger.justlog(OLogger.SEVERE, "File:" + srcZip.toFile() + " in PS does not exists.");
                      }
                  } 
               } else {
                  if (backupZip) {
                      Path srcZip = Paths.get(src + ".zip");
                      if (Files.exists(srcZip)) {
                          ZipUtilities.unzip(srcZip.toString(), srcZip.getParent().toString());
                          if (!Files.exists(srcFile)) {
                             srcObf = ObfuscationUtil.ObfFileName(src);
                             Path srcObfPath = Paths.get(srcObf);
                             if (Files.exists(srcObfPath)){
                                 ObfuscationUtil.deObfuscateFileContent(srcObfPath,dstFile,false);
                             } else {
                                 OLogger.justlog(OLogger.SEVERE, "File:"+srcObfPath.toString()+" in PS does not exists. Clear file is: "+src);
                             }
                          } else {
                              SystemCall.copyFile(srcFile.toFile(), dstFile.toFile());
                          }
                      } else {
                          // A missing zip is logged only at INFO, since the target may not have
                          // existed when the backup was taken.
                          OLogger.justlog(OLogger.INFO, "File:"+srcZip.toString()+" in PS does not exists. Probably original file did not exist in OH before delete.");
                      }
                  } else {
                      srcObf = ObfuscationUtil.ObfFileName(src);
                      Path srcObfPath = Paths.get(srcObf);
                      if (Files.exists(srcObfPath)) {
                          ObfuscationUtil.deObfuscateFileContent(srcObfPath,dstFile,false);
                      } else {
                         OLogger.justlog(OLogger.SEVERE, 
                           "File:"+srcObfPath.toString()+" in PS does not exists.");
                      }
                  }
               }

           } //else
       } catch(RuntimeException e) {
           OLogger.printStackTrace(e);
           // The replacement exception carries OUI-67204 with src and dst and keeps the original
           // stack trace, but not the original message.
           String warnMsg = OLogger.getString("OUI-67204",
                             new Object[]{src, dst, ""});
           buff = new StringBuffer("DeleteAction::rollback() failed: \"");
           buff.append(e.getMessage());
           buff.append("\"");
           OLogger.debug(buff);

           RuntimeException re = new RuntimeException(warnMsg);
           re.setStackTrace(e.getStackTrace());  // wrap the exception

           throw re;
       }

       buff = new StringBuffer(" DeleteAction done");
       OLogger.verbose(this, buff);
    }

    public String getRollbackScriptEntry(String oracleHomePath,
                                         String cookedPatchID)
                                         throws RuntimeException {
        StringBuffer buff = new StringBuffer("DeleteAction::getRollbackScriptEntry()");
        OLogger.debug(buff);

        // The names are reversed from rollback(): here source is the target in the home and dst is
        // the backup.
        String source = getParentFilePath(oracleHomePath);
        StringBuffer path = new StringBuffer(OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID));
        path.append(File.separator);
        path.append(fileName);
        String dst = path.toString();

        boolean isWindow = OPatchEnv.isWindows();

        StringBuffer rollbackStr;
        // \n is added for any rollback scripts, in case the previous file was missing a new line 
        rollbackStr = new StringBuffer("\n");
        Path dstFile = Paths.get(dst);
        // Only the backup's clear name is tested. When found, the entry is a copy from backup to
        // target, for example "\n\cp -f R/lib/a.so /u01/oh/lib/a.so"; the backslash makes the
        // shell skip any alias for cp.
        if (Files.exists(dstFile)) {
            if (isWindow) {
                rollbackStr.append("copy /Y ");
            } else {
                rollbackStr.append("\\cp -f ");
            }
            rollbackStr.append(dst);
            rollbackStr.append(" ");
            rollbackStr.append(source);
        } else {
            // Without a backup, the entry holds only the target path.
            rollbackStr.append(source);
        }
        return rollbackStr.toString();
    }

    public void backupForRollback(String oracleHomePath, String cookedPatchID)
                                                 throws RuntimeException {
        // This test runs before the home swap and the one-way test, so a non-rollbackable patch
        // makes no backup at all.
        if(getPatchObject().isNotRollBackable()){
            StringBuffer buff = new StringBuffer("DeleteAction::backupForRollback() not done because the patch is not rollbackable");
                        OLogger.debug(buff);
            return;
        }
        if(isOPatchBinary()) {
            oracleHomePath = OPatchEnv.getOracleHome();
        }

        if (isOneway) {
            StringBuffer buff = new StringBuffer("IsOneway=true,return");
            OLogger.debug(buff);
            return;
        }

        StringBuffer buff = new StringBuffer("DeleteAction::backupForRollback()");
        OLogger.debug(buff);

        String src = getParentFilePath(oracleHomePath);

        StringBuffer path=new StringBuffer(
                   OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID));
        path.append(File.separator);
        path.append(fileName);
        String dst = path.toString();
        String dstNonObf = dst;
        if (OPatchEnv.isObfuscatePsEnable()) {
            dst = ObfuscationUtil.ObfFileName(dst);
        }
        Path srcFile = Paths.get(src);
        Path dstFile = Paths.get(dst);

        buff = new StringBuffer("DeleteAction::backupForRollback() : ");
        buff.append(", src = \"");
        buff.append(src);
        buff.append("\", dst = \"");
        buff.append(dst);
        buff.append("\"");
        OLogger.debug(buff);
        // If src doesn't exist, skip the backup; fail if it is required.
        if(!Files.exists(srcFile)){
             if(isReq){
                 buff = new StringBuffer(
                        "DeleteAction::backupForRollback() : source ");
                 buff.append(", src = \"");
                 buff.append(src);
                 buff.append("\" does not exist, will not back it up.");
                 buff.append(dst);
                 buff.append("\"");
                 OLogger.debug(buff);
                 buff = new StringBuffer("DeleteAction::backupForRollback(): " +
                         "source file \"");
                 buff.append(src);
                 buff.append("\" not exist, so not creating ");
                 buff.append(src);
                 buff.append(" in the backup area. ");
                 OLogger.debug(buff);
                 //delete any leftover backup file
                 if(Files.exists(dstFile)){
                     try{
                         Files.delete(dstFile);
                     } catch (Exception e){
                         OLogger.debug(e.getMessage());
                     }
                 }
                 throw new RuntimeException("DeleteAction: file need to backup for rollback does not exist.");
             }
        }else{
            Path jarParentPath = dstFile.getParent();

            boolean ok = true;
            // The backup directory is created on demand; failure to create it stops the apply with
            // an exception.
            if (!Files.exists(jarParentPath)){
                try {
                    Files.createDirectories(jarParentPath);
                } catch (Exception e){
                    ok = false;
                }
                if(ok == false) {
                    buff = new StringBuffer("DeleteAction::backupForRollback(): cannot mkdirs on ");
                    buff.append(jarParentPath.toString());
                    OLogger.debug(buff);
                    throw new RuntimeException(buff.toString());
                }
            }
            //raw delete entries that are directories are backed up separately
            if (getRawIsDirectory()) {
                if (backupZip) {
                    if (!Files.isDirectory(srcFile)) {
                       //obfuscate if enabled
                        if (OPatchEnv.isObfuscatePsEnable()) {
                            ObfuscationUtil.obfuscateFileContent(srcFile,dstFile,false);
                        }
                    } else if (isDir == true) {
                        try {
                            if (OPatchEnv.isObfuscatePsEnable()) {
                                ZipUtilities.compressZip(dstNonObf + ".zip", dstNonObf);
                                try {
                                    deleteDirs(Paths.get(dstNonObf));
                                } catch (Exception e) {
                                    OLogger.justlog(OLogger.INFO,
                                        "Failed to delete temporary dir:"+dstNonObf+" in patch storage");
                                }
                            } else{
                                ZipUtilities.compressZip(dst + ".zip", src);
                            }
                        } catch (Exception e) {
                            // Any zipping failure becomes a RuntimeException carrying only the
                            // message.
                            throw new RuntimeException(e.getMessage());
                        }
                    }
                } else if (!Files.isDirectory(srcFile)) { 
                    //obfuscate if enabled
                    if (OPatchEnv.isObfuscatePsEnable()) {
                        ObfuscationUtil.obfuscateFileContent(srcFile,dstFile,false); 
                    } else {
                        SystemCall.backupFile(srcFile.toFile(), dstFile.toFile());
                    }
                }
            } else if (!Files.isDirectory(srcFile)){
               try {
                   //obfuscate if enabled
                   if (OPatchEnv.isObfuscatePsEnable()) {
                       ObfuscationUtil.obfuscateFileContent(srcFile,dstFile,false);
                       if(backupZip){
                           ZipUtilities.compressZip(dstNonObf + ".zip", dst);
                           Files.delete(dstFile);
                       } 
                   } else {
                      SystemCall.backupFile(srcFile.toFile(), dstFile.toFile()); 
                      if(backupZip) {
                         ZipUtilities.compressZip(dst + ".zip", src);
                         Files.delete(dstFile);
                      }
                   }

               } catch (Exception e) {
                  // a failed backup does not stop the patching
               }
            }
        }
    }

    public String getSourceFile() {
        // Uses deleteName unless it is empty, in which case the relative path names the source.
        if ("".equals(deleteName)) {
            return path;
        } else {
            return deleteName;
        }
    }

    public String getRollbackableDesc(String oracleHomePath, String owningComponent) {
        String src = getSourceFile();
        String dst = getParentFilePath(oracleHomePath);
        // Adds the rollbackable() reason in front of OUI-67152; it reads "null" if no check
        // failed.
        String desc = nonRollbackableDesc + "\n"
                      + OLogger.getString("OUI-67152", 
                            new Object[] { owningComponent, src, dst });
        return desc;
    }

    public String getBackupForRollbackDesc(String oracleHomePath) {
        return backupForRollbackFailureDesc;
    }

    public String getRollbackDescription(String oracleHomePath) {
        return "Copy the delete file from backup to ORACLE_HOME.";
    }


    // restorable()
    // src: file in the Oracle home
    // dst: copy of the file in the backup directory
    public boolean restorable(String oracleHomePath, String cookedPatchID) {

        StringBuffer buff = new StringBuffer("DeleteAction::restorable()");
        OLogger.debug(buff);

        String source = getParentFilePath(oracleHomePath);
        // Uses the backup directory rather than the rollback directory; both are keyed by the
        // patch ID given.
        String backupDir = OPatchEnv.getBackupDirectoryPath(
                            oracleHomePath, cookedPatchID);
        StringBuffer path = new StringBuffer(backupDir);
        path.append(File.separator);
        path.append(fileName);
        String dst = path.toString();

        buff = new StringBuffer("  Action details: src = \"");
        buff.append(source);
        buff.append("\", dst = \"");
        buff.append(dst);
        buff.append("\"");
        OLogger.debug(buff);


        Path srcFile = Paths.get(source);
        Path dstFile = Paths.get(dst);

        // Only an existing but unreadable target fails; a missing target can still be restored to.
        if (Files.exists(srcFile) && 
            (!Files.isReadable(srcFile))) {
            return false;
        }

        Path parentFile = dstFile.getParent();

        // Creates the backup's parent as a side effect; the check then requires it to exist and be
        // writable.
        if (!Files.exists(parentFile)) {
            try {
                Files.createDirectories(parentFile);
            } catch (Exception e) {
                OLogger.debug(e.getMessage());
            }
        }

        if ((!Files.exists(parentFile)) || (!Files.isWritable(parentFile))) {
            return false;
        }

        return true;
    }

    public void backupForRestore(String oracleHomePath, String cookedPatchID)
                                 throws RuntimeException {
        StringBuffer buff = new StringBuffer("DeleteAction::backupForRestore()");
        OLogger.debug(buff);

        String source = getParentFilePath(oracleHomePath);


        buff = new StringBuffer(
                        OPatchEnv.getBackupDirectoryPath(
                        oracleHomePath,cookedPatchID));
        buff.append(File.separator);
        buff.append(fileName);
        String dst = buff.toString();

        Path srcFile = Paths.get(source);
        // A missing target leaves nothing to back up, so this returns without an error.
        if(!Files.exists(srcFile)){
            buff = new StringBuffer("DeleteAction::backupForRestore(): source file \"");
            buff.append(source);
            buff.append("\"");
            buff.append(" does not exist.");
            OLogger.debug(buff);
            return;
        }

        Path dstFile = Paths.get(dst);

        try{
           // When checkCreateSimlink approves, a symlink at the backup location pointing at the
           // rollback copy replaces the copy. The return skips the copy below.
           if(PatchObjectUtil.checkCreateSimlink(this,OPatchEnv.getAutoRollbackList()))
           {
              StringBuffer temp = new StringBuffer( OPatchEnv.getRollbackDirectoryPath
                                                            (oracleHomePath, cookedPatchID));
              temp.append(File.separator);
              temp.append(fileName);

              String target = temp.toString();
              String simlinkLoc =dst;
              buff =  new StringBuffer("DeleteAction::backForRestore(): create simlink \"");
              buff.append(simlinkLoc);
              buff.append("\" to \"");
              buff.append(target);
              buff.append("\"");

              OLogger.debug(buff);

              OLogger.printlnOnLog("Creating simlink at \""+simlinkLoc+"\" to \""+target+"\"");
              OUIReplacer.createSimlink(target,simlinkLoc);

              return;
           }
        }catch(Throwable t)
         {
            // Any Throwable from the symlink path, even after a partial attempt, falls back to
            // copying the file.
            OLogger.printlnOnLog("Exception occured while trying to create simlink, so reverting back to previous way of copying the file");
            OLogger.printlnOnLog("Details are : "+t.getMessage());
         }

        try {
            buff = new StringBuffer("DeleteAction::backupForRestore(): back up \"");
            buff.append(source);
            buff.append("\" to \"");
            buff.append(dst);
            buff.append("\"");
            OLogger.debug(buff);

            // Directories are not backed up for restore; only single files are copied.
            if (Files.isDirectory(srcFile)) {
                return;
            } else {
                SystemCall.backupFile(srcFile.toFile(), dstFile.toFile());
            }
        } catch (Throwable t) {
            // Wraps any Throwable, errors included, as a RuntimeException that keeps its message
            // and stack trace.
            RuntimeException e = new RuntimeException(t.getMessage());
            e.setStackTrace(t.getStackTrace());
            throw e;
        }
    }

    public void restore(String oracleHomePath, String sessionID, boolean apply,
                        boolean rollback, String cookedPatchID)
                        throws RuntimeException {

        StringBuffer buff = new StringBuffer("DeleteAction::restore()");
        OLogger.debug(buff);

        // The backup location here is keyed by sessionID. The copy always runs from it back to the
        // target, whatever the apply and rollback flags are.
        buff = new StringBuffer(
                        OPatchEnv.getBackupDirectoryPath(
                        oracleHomePath,sessionID));
        buff.append(File.separator);
        buff.append(fileName);
        String src = buff.toString();
        String dst = getParentFilePath(oracleHomePath);

        Path srcFile = Paths.get(src);
        Path dstFile = Paths.get(dst);

        try {
            buff = new StringBuffer("DeleteAction::restore(): restore file from \"");
            buff.append(src);
            buff.append("\" to \"");
            buff.append(dst);
            buff.append("\"");
            OLogger.debug(buff);
            SystemCall.copyFile(srcFile.toFile(), dstFile.toFile());
        } catch (RuntimeException e) {
            // Rethrown unchanged so the caller sees the copy failure itself.
            throw e;
        }
    }

    public String getBackupForRestoreDesc(String oracleHomePath, String cookedPatchID) {
        StringBuffer buff = new StringBuffer();
        // Describes the restore backup only by the target path in the home.
        buff.append(getParentFilePath(oracleHomePath));
        return buff.toString();
    }

    public String getChildPath() {
        // A delete action has no child path, so this is always empty.
        return "";
    }

    public boolean isNewFile(String oracleHomePath, String cookedPatchID,
                             boolean beforeApply) {
        StringBuffer buff = null;
        // Before apply, a missing target counts as new, which the log reports as wrong for a
        // delete.
        if (beforeApply) {
            Path deleteFile = Paths.get(getParentFilePath(oracleHomePath));
            if (Files.exists(deleteFile)) {
                buff = new StringBuffer("File \"");
                buff.append(deleteFile.toString());
                buff.append("\" is not a new file.\n");
                OLogger.debug(buff);
                return false;
            } else {
                buff = new StringBuffer("File \"");
                buff.append(deleteFile.toString());
                buff.append("\" is a new file, it's not correct for delete action.\n");
                OLogger.debug(buff);
                return true;
            }
        } else { // on rollback
            // On rollback, only the backup's clear name in the rollback directory is checked; a
            // missing one makes the file count as new.
            StringBuffer tmpFile;
            tmpFile = new StringBuffer(
                           OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID));
            tmpFile.append(File.separator);
            tmpFile.append(fileName);
            Path deleteFile = Paths.get(tmpFile.toString());
            if (!Files.exists(deleteFile)) {
                buff = new StringBuffer("File \"");
                buff.append(deleteFile.toString());
                buff.append("\" is not present, so its a new file.\n");
                OLogger.debug(buff);
                return true;
            } else {
                buff = new StringBuffer("File \"");
                buff.append(deleteFile.toString());
                buff.append("\" is present, so its not a new file.\n");
                OLogger.debug(buff);
                return false;
            }
        }
    }


    /**
     * Return the parent file (of the delete file as defined in the delete
     * action)
     * 
     * @param oracleHomePath
     *            oracle home
     * @return the parent file path
     */
    public String getParentFilePath(String oracleHomePath) {
        StringBuffer buff;
        // Traced: home "/u01/oh", path "lib" and deleteName "a.so" give "/u01/oh/lib/a.so". An
        // empty deleteName gives "/u01/oh/lib".
        buff = new StringBuffer(getParentDirPath(oracleHomePath));
        if (!"".equals(deleteName)) {
            buff.append(File.separator);
            buff.append(deleteName);
        }
        return buff.toString();
    }

    /**
     * @param oracleHomePath
     *            oracle home, the file separator is used if null
     * @return the directory of the delete under the oracle home
     */
    public String getParentDirPath(String oracleHomePath) {
        // A null home is replaced by the separator, and the separator is then appended again, so
        // on Unix path "lib" gives "//lib".
        if (oracleHomePath == null) {
            oracleHomePath = File.separator;
        }
        StringBuffer buff = new StringBuffer(oracleHomePath);
        buff.append(File.separator);
        buff.append(path);
        return buff.toString();
    }

    public String getActionName() {
        return "DeleteAction";
    }

    public String getActionDesc() {
        return "Delete a file from OH. ";
    }

    /**
     * @return path(dir) + deleteName(file)
     */
    public String getRelativePath() {
        // Always joins with a separator, even when deleteName is empty: path "lib" gives "lib/".
        return path + File.separator + deleteName;
    }

    public ArrayList getFilesTouched(String oracleHomePath) {
        // One pair in the list: the source name from getSourceFile(), then the full target path.
        String s[] = new String[2];
        s[0] = getSourceFile();
        s[1] = getParentFilePath(oracleHomePath);
        ArrayList a = new ArrayList();
        a.add(s);
        return a;
    }
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append("[DeleteAction: ");
        buff.append("deleteName=\"");
        buff.append(deleteName);
        buff.append("\", path=\"");
        buff.append(path);
        buff.append("\", fileName=\"");
        buff.append(fileName);
        buff.append("\", isReq=\"");
        buff.append(isReq);
        buff.append("\", lineNumber=\"");
        buff.append(lineNumber);
        buff.append("\", parentPath=\"");
        // The parent path is rendered with a literal "%ORACLE_HOME%" as the home, for example
        // "%ORACLE_HOME%/lib/a.so".
        buff.append(getParentFilePath("%ORACLE_HOME%"));
        buff.append("\", opatchBinary=\"");
        buff.append(opatchBinary);
        buff.append("\", rawDeleteAction=\"");
        buff.append(getRawActionEntry());
        buff.append("\"");
        buff.append("]");
        return buff.toString();
    }

    public int hashCode() {
        // Only string lengths are mixed in, which stays consistent with equals(), since equal
        // strings have equal lengths. Lengths 8, 4 and 3 give ((17·37+8)·37+4)·37+3 = 872204.
        int result = 17;
        result =37 * result + fileName.length();
        result =37 * result + deleteName.length();
        result =37 * result + path.length();
        return result;
    }

    public boolean equals(Object o) {
        // Equality uses only fileName, path and deleteName; flags, versions and the component are
        // ignored. Any object that is not a DeleteAction is unequal.
        if (o instanceof DeleteAction) {
            String myFileName = this.getFileName();
            String myPath = this.getPath();
            String myDeleteName = this.getDeleteName();
            DeleteAction it = (DeleteAction)o;
            String itFileName = it.getFileName();
            String itPath = it.getPath();
            String itDeleteName = it.getDeleteName();

            if (myFileName.equals(itFileName) && myPath.equals(itPath) && 
                myDeleteName.equals(itDeleteName)) {
                return true;
            }
        }
        return false;
    }

    private void deleteDirs(Path dstFile) throws IOException {
        // Deletes bottom-up and ignores the result of each file deletion. A file left behind makes
        // the final Files.delete throw, since a non-empty directory cannot be deleted; a
        // non-directory argument is left untouched.
        if(Files.isDirectory(dstFile)){
           for(File file : dstFile.toFile().listFiles()){
               if(!file.isDirectory()){
                   file.delete();
               }else{
                   deleteDirs(file.toPath());
               }
           }
           Files.delete(dstFile);
       }  
    }
}// class DeleteAction
