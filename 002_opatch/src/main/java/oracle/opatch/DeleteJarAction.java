package oracle.opatch;

/** Removes an entry from a (nested) jar. */
public class DeleteJarAction extends JarAction
{
    private final boolean isReq;

    /** isReq: the entry must be there; otherwise its absence is only a warning. */
    public DeleteJarAction(String jarName, String childPath, boolean backupZip, boolean isReq)
    {
        super(jarName, childPath, backupZip);
        this.isReq = isReq;
    }

    public boolean isReq()
    {
        return isReq;
    }

    public String getActionName()
    {
        return "DeleteJarAction";
    }
}
