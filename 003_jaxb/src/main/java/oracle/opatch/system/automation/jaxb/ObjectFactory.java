package oracle.opatch.system.automation.jaxb;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 *
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the oracle.opatch.system.automation.jaxb package.
 * <p>An ObjectFactory allows you to programatically
 * construct new instances of the Java representation
 * for XML content. The Java representation of XML
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema
 * type definitions, element declarations and model
 * groups.  Factory methods for each of these are
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _Action_QNAME = new QName("http://oracle.com/schema/opatch/Automation", "action");
    private final static QName _OmsRegister_QNAME = new QName("http://oracle.com/schema/opatch/Automation", "oms-register");
    private final static QName _CommandAction_QNAME = new QName("http://oracle.com/schema/opatch/Automation", "command-action");
    private final static QName _OpatchAction_QNAME = new QName("http://oracle.com/schema/opatch/Automation", "opatch-action");
    private final static QName _J2EELifecycleAction_QNAME = new QName("http://oracle.com/schema/opatch/Automation", "J2EE-lifecycle-action");
    private final static QName _AgentBlackout_QNAME = new QName("http://oracle.com/schema/opatch/Automation", "agent-blackout");
    private final static QName _ApplySqlAction_QNAME = new QName("http://oracle.com/schema/opatch/Automation", "apply-sql-action");
    private final static QName _RcuRollback_QNAME = new QName("http://oracle.com/schema/opatch/Automation", "rcu-rollback");
    private final static QName _DeployAction_QNAME = new QName("http://oracle.com/schema/opatch/Automation", "deploy-action");
    private final static QName _ManualAction_QNAME = new QName("http://oracle.com/schema/opatch/Automation", "manual-action");
    private final static QName _ArtifactAction_QNAME = new QName("http://oracle.com/schema/opatch/Automation", "artifact-action");
    private final static QName _RcuApply_QNAME = new QName("http://oracle.com/schema/opatch/Automation", "rcu-apply");
    private final static QName _LifecycleAction_QNAME = new QName("http://oracle.com/schema/opatch/Automation", "lifecycle-action");
    private final static QName _OmsLifecycleAction_QNAME = new QName("http://oracle.com/schema/opatch/Automation", "oms-lifecycle-action");
    private final static QName _OmsRepManager_QNAME = new QName("http://oracle.com/schema/opatch/Automation", "oms-rep-manager");
    private final static QName _OmsDeregister_QNAME = new QName("http://oracle.com/schema/opatch/Automation", "oms-deregister");
    private final static QName _AgentLifecycleAction_QNAME = new QName("http://oracle.com/schema/opatch/Automation", "agent-lifecycle-action");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: oracle.opatch.system.automation.jaxb
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create a new DeployAction instance.
     * 
     * @return
     *     the new instance of DeployAction
     */
    public DeployAction createDeployAction() {
        // JAXB finds these no-argument factories through the @XmlRegistry class when a JAXBContext
        // is built for this package. Each call returns a fresh instance that is not tied to any
        // element name. To write one out under a substitute element for action, pass it to the
        // matching one-argument method further down.
        return new DeployAction();
    }

    /**
     * Create a new Readme.Parameter instance.
     * 
     * @return
     *     the new instance of Readme.Parameter
     */
    public Readme.Parameter createReadmeParameter() {
        // Factory names for nested types join the outer and inner class names. This keeps
        // Readme.Parameter and OpatchAction.Parameter apart: both would otherwise collapse to
        // createParameter() with the same empty parameter list, which Java does not allow in one
        // class.
        return new Readme.Parameter();
    }

    /**
     * Create a new RcuRollback instance.
     * 
     * @return
     *     the new instance of RcuRollback
     */
    public RcuRollback createRcuRollback() {
        return new RcuRollback();
    }

    /**
     * Create a new PatchingPhase instance.
     * 
     * @return
     *     the new instance of PatchingPhase
     */
    public PatchingPhase createPatchingPhase() {
        return new PatchingPhase();
    }

    /**
     * Create a new DeployArtifact instance.
     * 
     * @return
     *     the new instance of DeployArtifact
     */
    public DeployArtifact createDeployArtifact() {
        return new DeployArtifact();
    }

    /**
     * Create a new J2EELifecycleAction instance.
     * 
     * @return
     *     the new instance of J2EELifecycleAction
     */
    public J2EELifecycleAction createJ2EELifecycleAction() {
        return new J2EELifecycleAction();
    }

    /**
     * Create a new SqlCommand.ErrorHandling.FatalError instance.
     * 
     * @return
     *     the new instance of SqlCommand.ErrorHandling.FatalError
     */
    public SqlCommand.ErrorHandling.FatalError createSqlCommandErrorHandlingFatalError() {
        // The name is built by the same joining rule across two levels of nesting. Renaming any
        // enclosing class means renaming this factory too, or the name stops matching the type it
        // builds.
        return new SqlCommand.ErrorHandling.FatalError();
    }

    /**
     * Create a new Automation instance.
     * 
     * @return
     *     the new instance of Automation
     */
    public Automation createAutomation() {
        return new Automation();
    }

    /**
     * Create a new Command.EnvVar instance.
     * 
     * @return
     *     the new instance of Command.EnvVar
     */
    public Command.EnvVar createCommandEnvVar() {
        return new Command.EnvVar();
    }

    /**
     * Create a new OpatchAction instance.
     * 
     * @return
     *     the new instance of OpatchAction
     */
    public OpatchAction createOpatchAction() {
        return new OpatchAction();
    }

    /**
     * Create a new OpatchAction.Parameter instance.
     * 
     * @return
     *     the new instance of OpatchAction.Parameter
     */
    public OpatchAction.Parameter createOpatchActionParameter() {
        return new OpatchAction.Parameter();
    }

    /**
     * Create a new RcuApply instance.
     * 
     * @return
     *     the new instance of RcuApply
     */
    public RcuApply createRcuApply() {
        return new RcuApply();
    }

    /**
     * Create a new Variable instance.
     * 
     * @return
     *     the new instance of Variable
     */
    public Variable createVariable() {
        return new Variable();
    }

    /**
     * Create a new OracleHomeAction instance.
     * 
     * @return
     *     the new instance of OracleHomeAction
     */
    public OracleHomeAction createOracleHomeAction() {
        return new OracleHomeAction();
    }

    /**
     * Create a new OmsLifecycleAction instance.
     * 
     * @return
     *     the new instance of OmsLifecycleAction
     */
    public OmsLifecycleAction createOmsLifecycleAction() {
        return new OmsLifecycleAction();
    }

    /**
     * Create a new LifecycleAction.Dependency instance.
     * 
     * @return
     *     the new instance of LifecycleAction.Dependency
     */
    public LifecycleAction.Dependency createLifecycleActionDependency() {
        return new LifecycleAction.Dependency();
    }

    /**
     * Create a new ArtifactVars.Var instance.
     * 
     * @return
     *     the new instance of ArtifactVars.Var
     */
    public ArtifactVars.Var createArtifactVarsVar() {
        return new ArtifactVars.Var();
    }

    /**
     * Create a new Readme instance.
     * 
     * @return
     *     the new instance of Readme
     */
    public Readme createReadme() {
        return new Readme();
    }

    /**
     * Create a new OmsRepManager instance.
     * 
     * @return
     *     the new instance of OmsRepManager
     */
    public OmsRepManager createOmsRepManager() {
        return new OmsRepManager();
    }

    /**
     * Create a new ArtifactVars instance.
     * 
     * @return
     *     the new instance of ArtifactVars
     */
    public ArtifactVars createArtifactVars() {
        return new ArtifactVars();
    }

    /**
     * Create a new Command instance.
     * 
     * @return
     *     the new instance of Command
     */
    public Command createCommand() {
        return new Command();
    }

    /**
     * Create a new ArtifactAction instance.
     * 
     * @return
     *     the new instance of ArtifactAction
     */
    public ArtifactAction createArtifactAction() {
        return new ArtifactAction();
    }

    /**
     * Create a new OmsDeregister instance.
     * 
     * @return
     *     the new instance of OmsDeregister
     */
    public OmsDeregister createOmsDeregister() {
        return new OmsDeregister();
    }

    /**
     * Create a new Stripe instance.
     * 
     * @return
     *     the new instance of Stripe
     */
    public Stripe createStripe() {
        return new Stripe();
    }

    /**
     * Create a new ActionType instance.
     * 
     * @return
     *     the new instance of ActionType
     */
    public ActionType createActionType() {
        // ActionType is the declared type of the action element, the head of the substitution
        // group below. The bare instance only becomes an action element once it is wrapped by
        // createAction.
        return new ActionType();
    }

    /**
     * Create a new ApplySqlAction instance.
     * 
     * @return
     *     the new instance of ApplySqlAction
     */
    public ApplySqlAction createApplySqlAction() {
        return new ApplySqlAction();
    }

    /**
     * Create a new SqlCommand.ErrorHandling instance.
     * 
     * @return
     *     the new instance of SqlCommand.ErrorHandling
     */
    public SqlCommand.ErrorHandling createSqlCommandErrorHandling() {
        return new SqlCommand.ErrorHandling();
    }

    /**
     * Create a new AgentLifecycleAction instance.
     * 
     * @return
     *     the new instance of AgentLifecycleAction
     */
    public AgentLifecycleAction createAgentLifecycleAction() {
        return new AgentLifecycleAction();
    }

    /**
     * Create a new AgentBlackout instance.
     * 
     * @return
     *     the new instance of AgentBlackout
     */
    public AgentBlackout createAgentBlackout() {
        return new AgentBlackout();
    }

    /**
     * Create a new OmsRegister instance.
     * 
     * @return
     *     the new instance of OmsRegister
     */
    public OmsRegister createOmsRegister() {
        return new OmsRegister();
    }

    /**
     * Create a new Command.Source instance.
     * 
     * @return
     *     the new instance of Command.Source
     */
    public Command.Source createCommandSource() {
        return new Command.Source();
    }

    /**
     * Create a new AutomationVariables instance.
     * 
     * @return
     *     the new instance of AutomationVariables
     */
    public AutomationVariables createAutomationVariables() {
        return new AutomationVariables();
    }

    /**
     * Create a new ManualAction instance.
     * 
     * @return
     *     the new instance of ManualAction
     */
    public ManualAction createManualAction() {
        return new ManualAction();
    }

    /**
     * Create a new UserMessage instance.
     * 
     * @return
     *     the new instance of UserMessage
     */
    public UserMessage createUserMessage() {
        return new UserMessage();
    }

    /**
     * Create a new LifecycleAction instance.
     * 
     * @return
     *     the new instance of LifecycleAction
     */
    public LifecycleAction createLifecycleAction() {
        return new LifecycleAction();
    }

    /**
     * Create a new SqlCommand.ErrorHandling.IgnorableError instance.
     * 
     * @return
     *     the new instance of SqlCommand.ErrorHandling.IgnorableError
     */
    public SqlCommand.ErrorHandling.IgnorableError createSqlCommandErrorHandlingIgnorableError() {
        return new SqlCommand.ErrorHandling.IgnorableError();
    }

    /**
     * Create a new SqlCommand instance.
     * 
     * @return
     *     the new instance of SqlCommand
     */
    public SqlCommand createSqlCommand() {
        return new SqlCommand();
    }

    /**
     * Create a new CommandAction instance.
     * 
     * @return
     *     the new instance of CommandAction
     */
    public CommandAction createCommandAction() {
        return new CommandAction();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ActionType }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link ActionType }{@code >}}
     */
    @XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "action")
    public JAXBElement<ActionType> createAction(ActionType value) {
        // This is the head of the substitution group that every later element names in
        // substitutionHeadName. JAXBElement replaces the null scope argument with
        // JAXBElement.GlobalScope, which marks a top-level element. Because the declared type is
        // ActionType, a value whose runtime class is a subclass is marshalled with xsi:type to
        // record that class. A null value gives an element whose isNil() returns true.
        return new JAXBElement<ActionType>(_Action_QNAME, ActionType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OmsRegister }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link OmsRegister }{@code >}}
     */
    @XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "oms-register", substitutionHeadNamespace = "http://oracle.com/schema/opatch/Automation", substitutionHeadName = "action")
    public JAXBElement<OmsRegister> createOmsRegister(OmsRegister value) {
        // With substitutionHeadName set to "action", an oms-register element may appear wherever
        // the schema allows action. Unmarshalling it yields a JAXBElement with this QName rather
        // than the action QName. This method overloads the no-argument createOmsRegister: that one
        // returns a bare object, this one wraps a given object with the element name.
        return new JAXBElement<OmsRegister>(_OmsRegister_QNAME, OmsRegister.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CommandAction }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link CommandAction }{@code >}}
     */
    @XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "command-action", substitutionHeadNamespace = "http://oracle.com/schema/opatch/Automation", substitutionHeadName = "action")
    public JAXBElement<CommandAction> createCommandAction(CommandAction value) {
        // The element name, not the Java class, decides which tag is written. Passing a
        // CommandAction here always produces command-action, even if the same object could also be
        // wrapped by createAction.
        return new JAXBElement<CommandAction>(_CommandAction_QNAME, CommandAction.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OpatchAction }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link OpatchAction }{@code >}}
     */
    @XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "opatch-action", substitutionHeadNamespace = "http://oracle.com/schema/opatch/Automation", substitutionHeadName = "action")
    public JAXBElement<OpatchAction> createOpatchAction(OpatchAction value) {
        return new JAXBElement<OpatchAction>(_OpatchAction_QNAME, OpatchAction.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link J2EELifecycleAction }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link J2EELifecycleAction }{@code >}}
     */
    @XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "J2EE-lifecycle-action", substitutionHeadNamespace = "http://oracle.com/schema/opatch/Automation", substitutionHeadName = "action")
    public JAXBElement<J2EELifecycleAction> createJ2EELifecycleAction(J2EELifecycleAction value) {
        // The declared type and the QName must describe the same element. Changing
        // J2EELifecycleAction.class without also changing the QName and the annotation makes the
        // element's declared type disagree with its registration.
        return new JAXBElement<J2EELifecycleAction>(_J2EELifecycleAction_QNAME, J2EELifecycleAction.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AgentBlackout }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link AgentBlackout }{@code >}}
     */
    @XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "agent-blackout", substitutionHeadNamespace = "http://oracle.com/schema/opatch/Automation", substitutionHeadName = "action")
    public JAXBElement<AgentBlackout> createAgentBlackout(AgentBlackout value) {
        return new JAXBElement<AgentBlackout>(_AgentBlackout_QNAME, AgentBlackout.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ApplySqlAction }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link ApplySqlAction }{@code >}}
     */
    @XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "apply-sql-action", substitutionHeadNamespace = "http://oracle.com/schema/opatch/Automation", substitutionHeadName = "action")
    public JAXBElement<ApplySqlAction> createApplySqlAction(ApplySqlAction value) {
        return new JAXBElement<ApplySqlAction>(_ApplySqlAction_QNAME, ApplySqlAction.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RcuRollback }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link RcuRollback }{@code >}}
     */
    @XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "rcu-rollback", substitutionHeadNamespace = "http://oracle.com/schema/opatch/Automation", substitutionHeadName = "action")
    public JAXBElement<RcuRollback> createRcuRollback(RcuRollback value) {
        // rcu-rollback and rcu-apply are separate members of the action group with separate
        // classes. Wrapping a value in the wrong one changes the tag written out, not just the
        // Java type.
        return new JAXBElement<RcuRollback>(_RcuRollback_QNAME, RcuRollback.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeployAction }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link DeployAction }{@code >}}
     */
    @XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "deploy-action", substitutionHeadNamespace = "http://oracle.com/schema/opatch/Automation", substitutionHeadName = "action")
    public JAXBElement<DeployAction> createDeployAction(DeployAction value) {
        return new JAXBElement<DeployAction>(_DeployAction_QNAME, DeployAction.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ManualAction }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link ManualAction }{@code >}}
     */
    @XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "manual-action", substitutionHeadNamespace = "http://oracle.com/schema/opatch/Automation", substitutionHeadName = "action")
    public JAXBElement<ManualAction> createManualAction(ManualAction value) {
        return new JAXBElement<ManualAction>(_ManualAction_QNAME, ManualAction.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArtifactAction }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link ArtifactAction }{@code >}}
     */
    @XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "artifact-action", substitutionHeadNamespace = "http://oracle.com/schema/opatch/Automation", substitutionHeadName = "action")
    public JAXBElement<ArtifactAction> createArtifactAction(ArtifactAction value) {
        return new JAXBElement<ArtifactAction>(_ArtifactAction_QNAME, ArtifactAction.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RcuApply }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link RcuApply }{@code >}}
     */
    @XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "rcu-apply", substitutionHeadNamespace = "http://oracle.com/schema/opatch/Automation", substitutionHeadName = "action")
    public JAXBElement<RcuApply> createRcuApply(RcuApply value) {
        return new JAXBElement<RcuApply>(_RcuApply_QNAME, RcuApply.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link LifecycleAction }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link LifecycleAction }{@code >}}
     */
    @XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "lifecycle-action", substitutionHeadNamespace = "http://oracle.com/schema/opatch/Automation", substitutionHeadName = "action")
    public JAXBElement<LifecycleAction> createLifecycleAction(LifecycleAction value) {
        // lifecycle-action is a member of the action group in its own right, alongside oms-,
        // agent- and J2EE-lifecycle-action, which each declare their own class. A LifecycleAction
        // wrapped here is always written as lifecycle-action, whatever subclass it may be.
        return new JAXBElement<LifecycleAction>(_LifecycleAction_QNAME, LifecycleAction.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OmsLifecycleAction }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link OmsLifecycleAction }{@code >}}
     */
    @XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "oms-lifecycle-action", substitutionHeadNamespace = "http://oracle.com/schema/opatch/Automation", substitutionHeadName = "action")
    public JAXBElement<OmsLifecycleAction> createOmsLifecycleAction(OmsLifecycleAction value) {
        return new JAXBElement<OmsLifecycleAction>(_OmsLifecycleAction_QNAME, OmsLifecycleAction.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OmsRepManager }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link OmsRepManager }{@code >}}
     */
    @XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "oms-rep-manager", substitutionHeadNamespace = "http://oracle.com/schema/opatch/Automation", substitutionHeadName = "action")
    public JAXBElement<OmsRepManager> createOmsRepManager(OmsRepManager value) {
        return new JAXBElement<OmsRepManager>(_OmsRepManager_QNAME, OmsRepManager.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OmsDeregister }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link OmsDeregister }{@code >}}
     */
    @XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "oms-deregister", substitutionHeadNamespace = "http://oracle.com/schema/opatch/Automation", substitutionHeadName = "action")
    public JAXBElement<OmsDeregister> createOmsDeregister(OmsDeregister value) {
        return new JAXBElement<OmsDeregister>(_OmsDeregister_QNAME, OmsDeregister.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AgentLifecycleAction }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link AgentLifecycleAction }{@code >}}
     */
    @XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "agent-lifecycle-action", substitutionHeadNamespace = "http://oracle.com/schema/opatch/Automation", substitutionHeadName = "action")
    public JAXBElement<AgentLifecycleAction> createAgentLifecycleAction(AgentLifecycleAction value) {
        // This is the last member of the action group. Adding a member means adding a QName
        // constant, a no-argument factory and a wrapping method whose annotation repeats the same
        // namespace, name and substitution head.
        return new JAXBElement<AgentLifecycleAction>(_AgentLifecycleAction_QNAME, AgentLifecycleAction.class, null, value);
    }

}
