package oracle.opatch.system.automation.jaxb;

/** A lifecycle action, member of the action substitution group. */
public class OmsLifecycleAction extends LifecycleAction {
}
