/**
 * Binds fields, not getters; no namespace is declared here.
 */
@XmlAccessorType(XmlAccessType.FIELD)
package oracle.opatch.system.bundle.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
