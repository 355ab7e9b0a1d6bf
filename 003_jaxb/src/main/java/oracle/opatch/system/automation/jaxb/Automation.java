package oracle.opatch.system.automation.jaxb;

import javax.xml.bind.annotation.XmlRootElement;

/** The root element of an automation document. */
@XmlRootElement(name = "automation")
public class Automation {
}
