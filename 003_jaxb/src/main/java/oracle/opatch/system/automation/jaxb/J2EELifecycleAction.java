package oracle.opatch.system.automation.jaxb;

/** A lifecycle action, member of the action substitution group. */
public class J2EELifecycleAction extends LifecycleAction {
}
