package oracle.opatch;

/** Puts the patch's file into a (nested) jar entry, replacing or adding it. */
public class JarAction extends JarActionEntity
{
    public JarAction(String jarName, String childPath, boolean backupZip)
    {
        super(jarName, childPath, backupZip);
    }
}
