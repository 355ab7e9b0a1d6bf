/**
 * Puts every element of these classes in the Automation schema namespace, qualified, and binds
 * fields rather than getters.
 */
@XmlSchema(namespace = "http://oracle.com/schema/opatch/Automation", elementFormDefault = XmlNsForm.QUALIFIED)
@XmlAccessorType(XmlAccessType.FIELD)
package oracle.opatch.system.automation.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
