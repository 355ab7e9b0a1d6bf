package oracle.opatch.system.automation.jaxb;

/** Schema type UserMessage. */
public class UserMessage {
}
