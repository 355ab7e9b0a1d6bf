/*
 * Maps a command element: its env-var children gather into a list made on first request, and its
 * one source child sits in a field with a plain getter and setter.
 */
package oracle.opatch.system.automation.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** A command, with its environment variables and source. */
public class Command {

    @XmlElement(name = "env-var")
    protected List<EnvVar> envVar;

    /** The live list of env-var children. */
    public List<EnvVar> getEnvVar() {
        // Null until first asked for, so the getter never returns null and anything added goes
        // straight into the bound field.
        if (envVar == null) {
            envVar = new ArrayList<EnvVar>();
        }
        return envVar;
    }

    @XmlElement(name = "source")
    protected Source source;

    public Source getSource() {
        return source;
    }

    public void setSource(Source value) {
        this.source = value;
    }

    @XmlType(name = "")
    public static class EnvVar {
    }

    @XmlType(name = "")
    public static class Source {
    }
}
