package oracle.opatch.system.automation.jaxb;

/** A member of the action substitution group. */
public class ManualAction extends ActionType {
}
