package oracle.opatch.system.automation.jaxb;

/** The type of the action element, head of the substitution group of all actions. */
public class ActionType {
}
