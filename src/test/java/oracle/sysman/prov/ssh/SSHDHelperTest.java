/*
 * Checks that SSHDHelper builds SSH clients and sessions that log in to an SshNode server on
 * loopback, either with a PEM private key or with a password. It also checks that sessions can be
 * routed through HTTP, SOCKS5 and SOCKS4 proxies. Before each test a fresh RSA key pair is made,
 * and its public half is written to the authorized_keys file the server reads. The proxy test
 * starts real tinyproxy, microsocks and danted programs on ports picked in advance, and stops them
 * in a finally block.
 */
package oracle.sysman.prov.ssh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import oracle.sysman.prov.ssh.ProxyInfo.ProxyType;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.SshServer;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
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
        // Each call generates a new 2048-bit pair, so a second call yields a key the node does not
        // know.
        gen.initialize(2048);
        return gen.generateKeyPair();
    }

    private static String pem(KeyPair kp, boolean pkcs8) throws Exception
    {
        StringWriter out = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(out))
        {
            // With pkcs8 set, the key is wrapped by JcaPKCS8Generator with no encryptor, giving an
            // unencrypted PRIVATE KEY block. Otherwise JcaPEMWriter writes the traditional RSA
            // PRIVATE KEY form.
            writer.writeObject(pkcs8 ? new JcaPKCS8Generator(kp.getPrivate(), null) : kp.getPrivate());
        }
        return out.toString();
    }

    @Before
    public void startNode() throws Exception
    {
        known = rsa();
        Path keys = tmp.getRoot().toPath().resolve("authorized_keys");
        // PublicKeyEntry.toString gives the one-line OpenSSH form that authorized_keys expects.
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
        for (boolean pkcs8 : new boolean[] { false, true })
        {
            try (SshClient client = SSHDHelper.getSshClient(pem(known, pkcs8), null);
                 ClientSession s = session(client, null, null))
            {
                assertTrue(s.isAuthenticated());
            }
        }
        // A freshly generated key is absent from authorized_keys, so opening the session must
        // throw IOException.
        try (SshClient client = SSHDHelper.getSshClient(pem(rsa(), false), null))
        {
            session(client, null, null).close();
            fail("an unknown key logged in");
        }
        catch (java.io.IOException expected)
        {
        }
    }

    /** Distinct free ports of 127.0.0.1, each held until all are picked. */
    private static int[] freePorts(int count) throws Exception
    {
        ServerSocket[] sockets = new ServerSocket[count];
        int[] ports = new int[count];
        for (int i = 0; i < count; i++)
        {
            // Each socket stays open until the loop ends, so the system cannot hand out the same
            // port twice. A backlog of 1 suffices since nothing connects.
            sockets[i] = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            ports[i] = sockets[i].getLocalPort();
        }
        for (ServerSocket socket : sockets)
        {
            socket.close();
        }
        return ports;
    }

    /** Starts a proxy program and waits until it listens on port. */
    private static Process proxy(int port, String... command) throws Exception
    {
        // Output is discarded so a chatty proxy cannot stall on a full pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Up to 100 connect attempts, 100 ms apart, give the program about 10 seconds before it is
        // killed and the test fails.
        for (int i = 0; i < 100; i++)
        {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port))
            {
                return process;
            }
            catch (java.io.IOException notYet)
            {
                Thread.sleep(100);
            }
        }
        process.destroy();
        throw new AssertionError(String.join(" ", command) + " did not listen on " + port);
    }

    @Test
    public void sessionsGoThroughHttpAndSocksProxies() throws Exception
    {
        int[] ports = freePorts(5);
        Path plain = Files.writeString(tmp.getRoot().toPath().resolve("tinyproxy.conf"),
                                       "Port " + ports[0] + "\nListen 127.0.0.1\n");
        Path basic = Files.writeString(tmp.getRoot().toPath().resolve("tinyproxy-auth.conf"),
                                       "Port " + ports[1] + "\nListen 127.0.0.1\nBasicAuth puser ppass\n");
        Path socks4 = Files.writeString(tmp.getRoot().toPath().resolve("danted.conf"),
                                        "logoutput: stderr\ninternal: 127.0.0.1 port = " + ports[4]
                                        + "\nexternal: 127.0.0.1\nsocksmethod: none\nclientmethod: none\n"
                                        + "client pass { from: 127.0.0.1/32 to: 0.0.0.0/0 }\n"
                                        + "socks pass { from: 127.0.0.1/32 to: 0.0.0.0/0 proxyprotocol: socks_v4 }\n");
        List<Process> proxies = new ArrayList<Process>();
        try
        {
            // Each proxy joins the list as soon as it listens, so the finally block stops the ones
            // already started if a later one fails. The -d flag keeps tinyproxy in the foreground,
            // where destroy reaches it.
            proxies.add(proxy(ports[0], "tinyproxy", "-d", "-c", plain.toString()));
            proxies.add(proxy(ports[1], "tinyproxy", "-d", "-c", basic.toString()));
            proxies.add(proxy(ports[2], "microsocks", "-i", "127.0.0.1", "-p", "" + ports[2]));
            proxies.add(proxy(ports[3], "microsocks", "-i", "127.0.0.1", "-p", "" + ports[3], "-u", "puser", "-P", "ppass"));
            proxies.add(proxy(ports[4], "danted", "-f", socks4.toString(), "-N", "1"));
            for (ProxyInfo proxy : new ProxyInfo[] {
                new ProxyInfo(ProxyType.HTTP, "127.0.0.1", ports[0], null, null),
                new ProxyInfo(ProxyType.HTTP, "127.0.0.1", ports[1], "puser", "ppass"),
                new ProxyInfo(ProxyType.SOCKS5, "127.0.0.1", ports[2], null, null),
                new ProxyInfo(ProxyType.SOCKS5, "127.0.0.1", ports[3], "puser", "ppass"),
                new ProxyInfo(ProxyType.SOCKS4, "127.0.0.1", ports[4], "puser", null) })
            {
                try (SshClient client = SSHDHelper.getSshClient();
                     ClientSession s = session(client, "secret", proxy))
                {
                    // The session's peer port equals the proxy's, showing the TCP connection went
                    // to the proxy, not straight to the node.
                    assertEquals(proxy.getPort(), ((InetSocketAddress) s.getIoSession().getRemoteAddress()).getPort());
                    // The node runs exec requests through /bin/sh, so echo returns its text with a
                    // trailing newline.
                    assertEquals("through " + proxy.getType() + "\n", s.executeRemoteCommand("echo through " + proxy.getType()));
                }
            }
        }
        finally
        {
            proxies.forEach(Process::destroy);
        }
    }

    @Test
    public void badProxySettingsAreRefused() throws Exception
    {
        try (SshClient client = SSHDHelper.getSshClient())
        {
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
