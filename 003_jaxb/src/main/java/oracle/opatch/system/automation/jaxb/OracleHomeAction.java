package oracle.opatch.system.automation.jaxb;

/** Schema type OracleHomeAction. */
public class OracleHomeAction {
}
