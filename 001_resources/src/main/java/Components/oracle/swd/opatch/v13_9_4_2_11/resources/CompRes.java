/*
 * Supplies fixed display text for install type names and their descriptions, which Java's resource
 * bundle lookup finds by key.
 */
package Components.oracle.swd.opatch.v13_9_4_2_11.resources;

import java.util.ListResourceBundle;

public class CompRes extends ListResourceBundle {
    /**
     * Each row pairs a key with its text, and each name and its description use the same word.
     */
    final static Object[][] contents = {
        { "Typical_ALL", "Typical" },
        { "Minimum_DESC_ALL", "Minimum" },
        { "Complete_DESC_ALL", "Complete" },
        { "Custom_ALL", "Custom" },
        { "COMPONENT_DESC_ALL", "" },
        { "Custom_DESC_ALL", "Custom" },
        { "Minimum_ALL", "Minimum" },
        { "Complete_ALL", "Complete" },
        { "Typical_DESC_ALL", "Typical" }
    };

    public Object[][] getContents() {
        return contents;
    }    
}
