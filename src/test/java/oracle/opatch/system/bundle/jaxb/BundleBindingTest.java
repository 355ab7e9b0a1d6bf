/*
 * Unmarshals a small bundle document with nested entities and targets, marshals it back and reads
 * it again. The test checks that empty elements become non-null objects and that repeated target
 * lists keep their counts, including an empty list for an entity with no targets.
 */
package oracle.opatch.system.bundle.jaxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;

import org.junit.Test;

public class BundleBindingTest
{
    @Test
    public void bundleDocumentRoundTrips() throws Exception
    {
        JAXBContext context = JAXBContext.newInstance("oracle.opatch.system.bundle.jaxb");
        // The first entity has two empty target elements and the second has none, so the
        // assertions cover both a filled list and an empty one.
        String xml = "<bundle><fvalue/><entities><entity><target/><target/></entity><entity/></entities>"
            + "<automation/></bundle>";
        Bundle bundle = (Bundle) context.createUnmarshaller().unmarshal(new StringReader(xml));
        assertNotNull(bundle.getFvalue());
        assertNotNull(bundle.getAutomation());
        assertEquals(2, bundle.getEntities().getEntity().size());
        assertEquals(2, bundle.getEntities().getEntity().get(0).getTarget().size());

        StringWriter out = new StringWriter();
        context.createMarshaller().marshal(bundle, out);
        Bundle again = (Bundle) context.createUnmarshaller().unmarshal(new StringReader(out.toString()));
        assertEquals(2, again.getEntities().getEntity().get(0).getTarget().size());
        // An entity with no target elements yields an empty list, not null, after the round trip.
        assertEquals(0, again.getEntities().getEntity().get(1).getTarget().size());
    }
}
