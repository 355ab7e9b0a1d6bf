package examples;

import java.util.ResourceBundle;

/** Prints the install-type label of each key given on the command line. */
public class CompResExample
{
    public static void main(String[] args)
    {
        ResourceBundle bundle =
            ResourceBundle.getBundle("Components.oracle.swd.opatch.v13_9_4_2_11.resources.CompRes");
        for (String key : args)
        {
            System.out.println(key + " = " + bundle.getString(key));
        }
    }
}
