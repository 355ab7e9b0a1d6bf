package oracle.opatch;

/** Session rules. */
public class Rules
{
    private static boolean systemWrite = true;

    /** True unless writing to the Oracle home has been turned off. */
    public static boolean SystemWrite_continue()
    {
        return systemWrite;
    }

    public static void setSystemWrite(boolean write)
    {
        systemWrite = write;
    }
}
