package oracle.opatch.system.automation.jaxb;

/** Schema type PatchingPhase. */
public class PatchingPhase {
}
