/*
 * Maps a SQL command element holding at most one error-handling child, which in turn splits its
 * children into fatal-error and ignorable-error lists. The getter and setter only pass the field
 * through, while each list getter creates its list on first call and hands back that same list, so
 * callers fill it in place.
 */
package oracle.opatch.system.automation.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** A SQL command, with its error handling. */
public class SqlCommand {

    /**
     * Null when the document has no error-handling element, so callers must check before reaching
     * the lists.
     */
    @XmlElement(name = "error-handling")
    protected ErrorHandling errorHandling;

    public ErrorHandling getErrorHandling() {
        return errorHandling;
    }

    public void setErrorHandling(ErrorHandling value) {
        this.errorHandling = value;
    }

    @XmlType(name = "")
    public static class ErrorHandling {
        @XmlElement(name = "fatal-error")
        protected List<FatalError> fatalError;

        /** The live list of fatal-error children. */
        public List<FatalError> getFatalError() {
            if (fatalError == null) {
                fatalError = new ArrayList<FatalError>();
            }
            return fatalError;
        }

        @XmlElement(name = "ignorable-error")
        protected List<IgnorableError> ignorableError;

        /** The live list of ignorable-error children. */
        public List<IgnorableError> getIgnorableError() {
            if (ignorableError == null) {
                ignorableError = new ArrayList<IgnorableError>();
            }
            return ignorableError;
        }

        @XmlType(name = "")
        public static class FatalError {
        }

        @XmlType(name = "")
        public static class IgnorableError {
        }
    }
}
