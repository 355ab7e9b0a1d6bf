package oracle.opatch;

/** A component of the home that a patch changes; its actions belong to it. */
public class PatchComponent
{
    private final PatchObject patch;

    public PatchComponent(PatchObject patch)
    {
        this.patch = patch;
    }

    public PatchObject getPatchObject()
    {
        return patch;
    }
}
