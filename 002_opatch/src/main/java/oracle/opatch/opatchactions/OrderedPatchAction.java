package oracle.opatch.opatchactions;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import oracle.opatch.PatchAction;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObject;

/** A patch action of a component, in the order of its line in the component's actions. */
public abstract class OrderedPatchAction extends PatchAction
{
    protected PatchComponent component;

    protected int lineNumber;

    private String rawActionEntry;

    public OrderedPatchAction(PatchComponent pc, int lineNumber)
    {
        this.component = pc;
        this.lineNumber = lineNumber;
    }

    public PatchObject getPatchObject()
    {
        return component.getPatchObject();
    }

    /** The action as written in the patch's action list. */
    public String getRawActionEntry()
    {
        return rawActionEntry;
    }

    public void setRawActionEntry(String entry)
    {
        rawActionEntry = entry;
    }

    /** True when the patch-storage directory dir exists and can be read. */
    public boolean checkPatchStorageExist(String dir)
    {
        Path p = Paths.get(dir);
        return Files.isDirectory(p) && Files.isReadable(p);
    }
}
