/*
 * Creates a context for the automation package and marshals one element from each ObjectFactory
 * method that returns a JAXBElement, each filled with a default-constructed value. It then builds
 * a minimal bundle tree by hand and marshals it. Finally it reads every argument file with a
 * context that spans both packages, prints what the file became and writes it back out.
 */
package examples;

import java.io.File;
import java.io.StringWriter;
import java.lang.reflect.Method;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;

import oracle.opatch.system.automation.jaxb.ObjectFactory;
import oracle.opatch.system.bundle.jaxb.Bundle;

/**
 * Marshals each action element of the automation schema and a bundle document, then
 * unmarshals each XML file given as an argument and prints what it became.
 */
public class JaxbExample
{
    public static void main(String[] args) throws Exception
    {
        JAXBContext automation = JAXBContext.newInstance("oracle.opatch.system.automation.jaxb");
        ObjectFactory factory = new ObjectFactory();
        for (Method m : ObjectFactory.class.getMethods())
        {
            // Only element-creating factory methods are used; the methods that create plain bound
            // types are skipped.
            if (m.getReturnType() == JAXBElement.class)
            {
                // This requires the method to take at least one parameter whose type has a public
                // no-argument constructor; otherwise it throws.
                Object value = m.getParameterTypes()[0].getConstructor().newInstance();
                System.out.println(marshal(automation, m.invoke(factory, value)));
            }
        }

        JAXBContext bundleContext = JAXBContext.newInstance("oracle.opatch.system.bundle.jaxb");
        oracle.opatch.system.bundle.jaxb.ObjectFactory bundleFactory = new oracle.opatch.system.bundle.jaxb.ObjectFactory();
        Bundle bundle = bundleFactory.createBundle();
        bundle.setFvalue(bundleFactory.createBundleFvalue());
        bundle.setEntities(bundleFactory.createBundleEntities());
        Bundle.Entities.Entity entity = bundleFactory.createBundleEntitiesEntity();
        entity.getTarget().add(bundleFactory.createBundleEntitiesEntityTarget());
        bundle.getEntities().getEntity().add(entity);
        bundle.setAutomation(bundleFactory.createBundleAutomation());
        System.out.println(marshal(bundleContext, bundle));

        // The colon-separated package list lets one unmarshaller read documents from either
        // schema.
        JAXBContext both = JAXBContext.newInstance(
            "oracle.opatch.system.automation.jaxb:oracle.opatch.system.bundle.jaxb");
        for (String file : args)
        {
            Object read = both.createUnmarshaller().unmarshal(new File(file));
            // A root element with no class of its own comes back wrapped in a JAXBElement; an
            // annotated root class comes back as the bound object.
            if (read instanceof JAXBElement)
            {
                JAXBElement<?> element = (JAXBElement<?>) read;
                System.out.println(file + ": element " + element.getName() + " holding "
                    + element.getValue().getClass().getName());
            }
            else
            {
                System.out.println(file + ": " + read.getClass().getName());
            }
            System.out.println(marshal(both, read));
        }
    }

    private static String marshal(JAXBContext context, Object o) throws Exception
    {
        Marshaller m = context.createMarshaller();
        // JAXB_FRAGMENT omits the XML declaration, so each printout is just the element.
        m.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
        StringWriter out = new StringWriter();
        m.marshal(o, out);
        return out.toString();
    }
}
