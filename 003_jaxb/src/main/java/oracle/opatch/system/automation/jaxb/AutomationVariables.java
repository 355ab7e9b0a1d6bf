package oracle.opatch.system.automation.jaxb;

/** Schema type AutomationVariables. */
public class AutomationVariables {
}
