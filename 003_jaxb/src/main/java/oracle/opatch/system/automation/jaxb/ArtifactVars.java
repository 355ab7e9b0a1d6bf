package oracle.opatch.system.automation.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** The variables of an artifact. */
public class ArtifactVars {

    @XmlElement(name = "var")
    protected List<Var> var;

    /** The live list of var children. */
    public List<Var> getVar() {
        if (var == null) {
            var = new ArrayList<Var>();
        }
        return var;
    }

    @XmlType(name = "")
    public static class Var {
    }
}
