package oracle.opatch.system.automation.jaxb;

/** Schema type Stripe. */
public class Stripe {
}
