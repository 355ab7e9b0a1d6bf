package oracle.opatch.system.automation.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** A member of the action substitution group, with its dependencies. */
public class LifecycleAction extends ActionType {

    @XmlElement(name = "dependency")
    protected List<Dependency> dependency;

    /** The live list of dependency children. */
    public List<Dependency> getDependency() {
        if (dependency == null) {
            dependency = new ArrayList<Dependency>();
        }
        return dependency;
    }

    @XmlType(name = "")
    public static class Dependency {
    }
}
