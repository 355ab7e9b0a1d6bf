package oracle.opatch.opatchutil;

import java.util.ArrayList;
import java.util.List;

import oracle.opatch.PatchAction;

/** Records the files of the home that the session's actions changed. */
public class DeltaFileProcessor
{
    private final List<String> deltaFiles = new ArrayList<String>();

    public synchronized void addNApplyDeltaFiles(String path, PatchAction action)
    {
        deltaFiles.add(path);
    }

    public synchronized List<String> getDeltaFiles()
    {
        return new ArrayList<String>(deltaFiles);
    }
}
