package oracle.opatch.system.automation.jaxb;

/** Schema type DeployArtifact. */
public class DeployArtifact {
}
