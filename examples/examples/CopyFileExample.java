package examples;

import java.io.File;

import oracle.sysman.prov.ssh.CopyFile;

/**
 * Copies a local file to a node over SSH and back.
 * Arguments: host port user password localFile remoteFile
 */
public class CopyFileExample
{
    public static void main(String[] args) throws Exception
    {
        CopyFile copy = new CopyFile(args[0], args[2], args[3], "scp", Integer.parseInt(args[1]));
        File local = new File(args[4]);
        copy.scpTo(local.getPath(), args[5]);
        System.out.println("sent " + local + " (" + local.length() + " bytes) to " + args[0] + ":" + args[5]);
        File back = new File(local.getPath() + ".back");
        copy.scpFrom(args[5], back.getPath());
        System.out.println("received " + args[0] + ":" + args[5] + " as " + back + " (" + back.length() + " bytes)");
    }
}
