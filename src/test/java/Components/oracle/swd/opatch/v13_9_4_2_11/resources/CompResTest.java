/*
 * Checks that the CompRes bundle resolves by its full name and returns the expected texts,
 * including an empty value. It also checks that the bundle has exactly nine keys and that an
 * unknown key throws MissingResourceException.
 */
package Components.oracle.swd.opatch.v13_9_4_2_11.resources;

import static org.junit.Assert.assertEquals;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.junit.Test;

public class CompResTest
{
    @Test
    public void bundleResolvesByNameAndGivesEachText()
    {
        ResourceBundle bundle =
            ResourceBundle.getBundle("Components.oracle.swd.opatch.v13_9_4_2_11.resources.CompRes");
        assertEquals("Typical", bundle.getString("Typical_ALL"));
        assertEquals("Minimum", bundle.getString("Minimum_DESC_ALL"));
        assertEquals("", bundle.getString("COMPONENT_DESC_ALL"));
        // keySet includes keys inherited from parent bundles, so the count of nine covers the
        // whole lookup chain.
        assertEquals(9, bundle.keySet().size());
    }

    @Test(expected = MissingResourceException.class)
    public void unknownKeyIsMissing()
    {
        ResourceBundle.getBundle("Components.oracle.swd.opatch.v13_9_4_2_11.resources.CompRes")
            .getString("Server_ALL");
    }
}
