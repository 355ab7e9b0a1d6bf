/*
 * Supplies the logger's message texts as a list resource bundle keyed by message id; MessageFormat
 * fills the placeholders {0} to {2} from each call's arguments.
 */
package oracle.opatch.opatchlogger;

import java.util.ListResourceBundle;

public class OLoggerRes extends ListResourceBundle {
    /**
     * Message texts by id, formatted by OLogger.getString with the arguments of each call.
     */
    final static Object[][] contents = {
        { "OUI-67006", "Component \"{0}\" cannot delete \"{1}\"." },
        { "OUI-67007", "Deleting \"{0}\"." },
        { "OUI-67152", "Component \"{0}\" cannot restore \"{1}\" to \"{2}\"." },
        { "OUI-67204", "Failed to restore \"{0}\" to \"{1}\". {2}" },
        { "OUI-67662", "Deleting \"{0}\" and recording its version." },
        { "OUI-67663", "Skipped deleting \"{0}\": version {1} does not match version {2} in the Oracle home." },
        { "OUI-67664", "Skipped deleting \"{0}\": version {1} is not one of the patch versions {2}." }
    };

    /**
     * The bundle builds its id lookup from this array on first use.
     */
    public Object[][] getContents() {
        return contents;
    }
}
