package oracle.sysman.prov.ssh;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import oracle.sysman.prov.ssh.ProxyInfo.ProxyType;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.SshServer;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.SshNode;

public class SSHDHelperTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SshServer node;
    private KeyPair known;

    private static KeyPair rsa() throws Exception
    {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        return gen.generateKeyPair();
    }

    private static String pem(KeyPair kp) throws Exception
    {
        StringWriter out = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(out))
        {
            writer.writeObject(kp.getPrivate());
        }
        return out.toString();
    }

    @Before
    public void startNode() throws Exception
    {
        known = rsa();
        Path keys = tmp.getRoot().toPath().resolve("authorized_keys");
        Files.writeString(keys, PublicKeyEntry.toString(known.getPublic()) + "\n");
        node = SshNode.start(0, "alice", "secret", keys);
    }

    @After
    public void stopNode() throws Exception
    {
        node.stop(true);
    }

    private ClientSession session(SshClient client, String password, ProxyInfo proxy) throws Exception
    {
        return SSHDHelper.getClientSession(client, "alice", password, "127.0.0.1", node.getPort(), proxy, 10000);
    }

    @Test
    public void pemKeyLogsInOnlyWhereTheNodeKnowsIt() throws Exception
    {
        try (SshClient client = SSHDHelper.getSshClient(pem(known), null);
             ClientSession s = session(client, null, null))
        {
            assertTrue(s.isAuthenticated());
        }
        try (SshClient client = SSHDHelper.getSshClient(pem(rsa()), null))
        {
            session(client, null, null).close();
            fail("an unknown key logged in");
        }
        catch (java.io.IOException expected)
        {
        }
    }

    @Test
    public void validProxySettingsAreAcceptedAndBadOnesRefused() throws Exception
    {
        try (SshClient client = SSHDHelper.getSshClient())
        {
            for (ProxyInfo proxy : new ProxyInfo[] {
                new ProxyInfo(ProxyType.HTTP, "127.0.0.1", 3128, null, null),
                new ProxyInfo(ProxyType.SOCKS5, "127.0.0.1", 1080, "proxyuser", "proxypass") })
            {
                try (ClientSession s = session(client, "secret", proxy))
                {
                    assertTrue(s.isAuthenticated());
                }
            }
            for (ProxyInfo bad : new ProxyInfo[] {
                new ProxyInfo(ProxyType.HTTP, "", 3128, null, null),
                new ProxyInfo(ProxyType.SOCKS4, "127.0.0.1", 0, null, null) })
            {
                try
                {
                    session(client, "secret", bad).close();
                    fail("proxy " + bad.getHost() + ":" + bad.getPort() + " accepted");
                }
                catch (IllegalArgumentException expected)
                {
                }
            }
        }
    }
}
