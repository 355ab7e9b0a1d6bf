package oracle.opatch.system.automation.jaxb;

/** Schema type Variable. */
public class Variable {
}
