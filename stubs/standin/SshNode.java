/*
 * Stand-in for a remote cluster node: a small launcher of Apache SSHD's own server on
 * 127.0.0.1. Exec requests run as real commands on this machine (through /bin/sh -c) and scp
 * is served for real. One user logs in with the given password, or with a key listed in an
 * optional authorized_keys file.
 *
 * Usage: SshNode <port, 0 for any> <user> <password> [authorized_keys]
 */
package standin;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.config.keys.AuthorizedKeysAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;

public class SshNode
{
    public static SshServer start(int port, String user, String password, Path authorizedKeys)
        throws Exception
    {
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(port);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
        if (authorizedKeys != null)
        {
            AuthorizedKeysAuthenticator keys = new AuthorizedKeysAuthenticator(authorizedKeys);
            server.setPublickeyAuthenticator((u, key, session) ->
                user.equals(u) && keys.authenticate(u, key, session));
        }
        server.setCommandFactory(new ScpCommandFactory.Builder()
            .withDelegate(ProcessShellCommandFactory.INSTANCE).build());
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception
    {
        SshServer server = start(Integer.parseInt(args[0]), args[1], args[2],
                                 args.length > 3 ? Paths.get(args[3]) : null);
        System.out.println("SSH node listening on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
