/*
 * Holds a patch's id, fixed at construction, and a mutable flag marking the patch as not to be
 * rolled back.
 */
package oracle.opatch;

/** A patch, by its id. */
public class PatchObject
{
    private final String patchID;

    private boolean notRollBackable = false;

    public PatchObject(String patchID)
    {
        this.patchID = patchID;
    }

    public String getPatchID()
    {
        return patchID;
    }

    public boolean isNotRollBackable()
    {
        return notRollBackable;
    }

    public void setNotRollBackable(boolean value)
    {
        notRollBackable = value;
    }
}
