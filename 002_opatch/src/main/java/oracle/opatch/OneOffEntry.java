package oracle.opatch;

/** A one-off patch installed in the home: its id and the files it touched. */
public class OneOffEntry
{
    private final String id;

    private final String[] filesTouched;

    /** Files are paths in the home, relative to it or absolute. */
    public OneOffEntry(String id, String[] filesTouched)
    {
        this.id = id;
        this.filesTouched = filesTouched;
    }

    public String getID()
    {
        return id;
    }

    public String[] getFilesTouched()
    {
        return filesTouched;
    }
}
