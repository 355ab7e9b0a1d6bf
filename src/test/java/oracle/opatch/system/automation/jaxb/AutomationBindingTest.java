/*
 * Checks that the generated XML bindings in this package survive a marshal and unmarshal cycle.
 * The first test uses reflection to find each ObjectFactory method that wraps a value in a
 * JAXBElement, builds an empty value of the parameter type and round-trips it through roundTrip.
 * The second test fills repeated child lists and checks that their sizes come back unchanged.
 */
package oracle.opatch.system.automation.jaxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;

import org.junit.Test;

public class AutomationBindingTest
{
    /**
     * Built once per test instance from the package name, which JAXB resolves through the
     * package's ObjectFactory.
     */
    private final JAXBContext context;

    public AutomationBindingTest() throws Exception
    {
        context = JAXBContext.newInstance("oracle.opatch.system.automation.jaxb");
    }

    /**
     * Marshals to an in-memory string and unmarshals it again, creating a new marshaller and
     * unmarshaller for each call.
     */
    private Object roundTrip(Object element) throws Exception
    {
        StringWriter xml = new StringWriter();
        context.createMarshaller().marshal(element, xml);
        return context.createUnmarshaller().unmarshal(new StringReader(xml.toString()));
    }

    @Test
    public void everyActionElementRoundTripsToItsOwnType() throws Exception
    {
        ObjectFactory factory = new ObjectFactory();
        int elements = 0;
        for (Method m : ObjectFactory.class.getMethods())
        {
            // Factory methods returning plain value objects are skipped; only element-wrapping
            // methods count.
            if (m.getReturnType() != JAXBElement.class)
            {
                continue;
            }
            Class<?> type = m.getParameterTypes()[0];
            // Each wrapping method takes the value class as its sole parameter, and that class
            // needs a public no-argument constructor here.
            JAXBElement<?> sent = (JAXBElement<?>) m.invoke(factory, type.getConstructor().newInstance());
            JAXBElement<?> back = (JAXBElement<?>) roundTrip(sent);
            assertEquals(sent.getName(), back.getName());
            // assertSame on the class requires exactly the declared type to come back, not a
            // subclass or superclass.
            assertSame(sent.getName().toString(), type, back.getValue().getClass());
            elements++;
        }
        // Pins the number of element factory methods at 17, so adding or removing an element means
        // updating this count.
        assertEquals(17, elements);
        // The no-argument createDeployAction builds the value, and the one-argument overload wraps
        // it as an element.
        Object deploy = roundTrip(factory.createDeployAction(factory.createDeployAction()));
        assertTrue(((JAXBElement<?>) deploy).getValue() instanceof DeployAction);
        // Automation unmarshals to its own class rather than to a JAXBElement wrapper.
        assertTrue(roundTrip(factory.createAutomation()) instanceof Automation);
    }

    @Test
    public void nestedChildrenComeBack() throws Exception
    {
        ObjectFactory factory = new ObjectFactory();
        OpatchAction opatch = factory.createOpatchAction();
        opatch.getParameter().add(factory.createOpatchActionParameter());
        opatch.getParameter().add(factory.createOpatchActionParameter());
        OpatchAction back = (OpatchAction) ((JAXBElement<?>) roundTrip(factory.createOpatchAction(opatch))).getValue();
        assertEquals(2, back.getParameter().size());

        AgentLifecycleAction agent = factory.createAgentLifecycleAction();
        agent.getDependency().add(factory.createLifecycleActionDependency());
        Object lifecycle = ((JAXBElement<?>) roundTrip(factory.createAgentLifecycleAction(agent))).getValue();
        // The agent action's value is read back through LifecycleAction, where getDependency is
        // called.
        assertEquals(1, ((LifecycleAction) lifecycle).getDependency().size());
    }
}
