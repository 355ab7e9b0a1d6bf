/*
 * Maps the bundle root element: an fvalue child, an entities child holding a list of entity
 * elements that each hold a list of target elements, and an automation child. Single children sit
 * in fields with pass-through getters and setters, lists are created on first request and returned
 * live, and JAXB reads and writes the fields directly.
 */
package oracle.opatch.system.bundle.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** The root element of a bundle document. */
@XmlRootElement(name = "bundle")
public class Bundle {

    @XmlElement(name = "fvalue")
    protected Fvalue fvalue;

    public Fvalue getFvalue() {
        return fvalue;
    }

    public void setFvalue(Fvalue value) {
        this.fvalue = value;
    }

    @XmlElement(name = "entities")
    protected Entities entities;

    public Entities getEntities() {
        return entities;
    }

    public void setEntities(Entities value) {
        this.entities = value;
    }

    /**
     * Typed as the nested Bundle.Automation, not a class from another package; that nested class
     * has no fields, so nothing inside the element is kept.
     */
    @XmlElement(name = "automation")
    protected Automation automation;

    public Automation getAutomation() {
        return automation;
    }

    public void setAutomation(Automation value) {
        this.automation = value;
    }

    @XmlType(name = "")
    public static class Fvalue {
    }

    @XmlType(name = "")
    public static class Entities {
        @XmlElement(name = "entity")
        protected List<Entity> entity;

        /** The live list of entity children. */
        public List<Entity> getEntity() {
            // An empty list also stands for an entities element with no entity children, since
            // this getter never yields null.
            if (entity == null) {
                entity = new ArrayList<Entity>();
            }
            return entity;
        }

        @XmlType(name = "")
        public static class Entity {
            @XmlElement(name = "target")
            protected List<Target> target;

            /** The live list of target children. */
            public List<Target> getTarget() {
                if (target == null) {
                    target = new ArrayList<Target>();
                }
                return target;
            }

            @XmlType(name = "")
            public static class Target {
            }
        }
    }

    @XmlType(name = "")
    public static class Automation {
    }
}
