package oracle.opatch.system.automation.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** A member of the action substitution group, with its parameters. */
public class OpatchAction extends ActionType {

    @XmlElement(name = "parameter")
    protected List<Parameter> parameter;

    /** The live list of parameter children. */
    public List<Parameter> getParameter() {
        if (parameter == null) {
            parameter = new ArrayList<Parameter>();
        }
        return parameter;
    }

    @XmlType(name = "")
    public static class Parameter {
    }
}
