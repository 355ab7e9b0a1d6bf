/*
 * Drives CopyFile against an SSH server that SshNode starts on a free loopback port before each
 * test and stops after it. That server runs on this machine, so the "remote" paths are files in
 * the same temporary folder, and each test checks a copy by comparing bytes on both sides. Every
 * failure is expected as a CommandException with code PROV-16011.
 */
package oracle.sysman.prov.ssh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.sysman.prov.remoteinterfaces.exception.CommandException;

import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.session.SessionListener;
import org.apache.sshd.server.SshServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.SshNode;

/** Copies against the stand-in node started on a free port. */
public class CopyFileTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SshServer node;
    private CopyFile copy;

    @Before
    public void startNode() throws Exception
    {
        // Port 0 lets the server pick a free port, read back through getPort. With no
        // authorized_keys path, only the password can log in.
        node = SshNode.start(0, "alice", "secret", null);
        // The fourth argument is the command run on the node for scp; the plain name scp is served
        // by the node's built-in scp handler.
        copy = new CopyFile("127.0.0.1", "alice", "secret", "scp", node.getPort());
    }

    @After
    public void stopNode() throws Exception
    {
        node.stop(true);
    }

    private Path file(String name, int size) throws Exception
    {
        byte[] data = new byte[size];
        // Seeding with the size fixes the content for a given size, so a failing run repeats with
        // the same bytes.
        new Random(size).nextBytes(data);
        return Files.write(tmp.getRoot().toPath().resolve(name), data);
    }

    @Test
    public void scpToCopiesBytesExactly() throws Exception
    {
        // 3 MiB plus 17 bytes, 3145745 in all, leaves a partial final chunk for any buffer from 32
        // bytes to 1 MiB.
        Path local = file("big.bin", 3 * 1024 * 1024 + 17);
        Path remote = tmp.newFolder("remote").toPath().resolve("big.bin");
        copy.scpTo(local.toString(), remote.toString());
        assertArrayEquals(Files.readAllBytes(local), Files.readAllBytes(remote));
    }

    @Test
    public void scpFromCopiesToFileAndIntoDirectory() throws Exception
    {
        Path remote = file("data.bin", 100000);
        Path local = tmp.getRoot().toPath().resolve("copy.bin");
        copy.scpFrom(remote.toString(), local.toString());
        assertArrayEquals(Files.readAllBytes(remote), Files.readAllBytes(local));
        File dir = tmp.newFolder("into");
        // Given a directory, scpFrom keeps the remote file name, so the copy lands at
        // into/data.bin.
        copy.scpFrom(remote.toString(), dir.getPath());
        assertArrayEquals(Files.readAllBytes(remote), Files.readAllBytes(dir.toPath().resolve("data.bin")));
    }

    @Test
    public void scpFromRefusesNamesOutsideTheDirectory() throws Exception
    {
        Path fakeScp = tmp.getRoot().toPath().resolve("fake-scp");
        // The script answers as an scp sender would: a C header for a 3-byte file with mode 0644
        // named ../evil, then the 3 bytes, then a zero status byte. Because this command does not
        // start with scp, the node runs it through the shell.
        Files.writeString(fakeScp, "#!/bin/sh\nprintf 'C0644 3 ../evil\\nabc\\000'\n");
        fakeScp.toFile().setExecutable(true);
        CopyFile evil = new CopyFile("127.0.0.1", "alice", "secret", fakeScp.toString(), node.getPort());
        File dir = tmp.newFolder("target");
        try
        {
            evil.scpFrom("/any/file", dir.getPath());
            fail("a name outside the directory was accepted");
        }
        catch (CommandException e)
        {
            assertEquals("PROV-16011", e.getCode());
        }
        // target/../evil resolves to the folder root, so nothing may appear there even though the
        // copy was refused.
        assertFalse(new File(tmp.getRoot(), "evil").exists());
    }

    @Test(timeout = 60000)
    public void remoteErrorsFailTheCopy() throws Exception
    {
        // One copy goes into a directory that does not exist and one comes from a missing file, so
        // the far side reports an error each time.
        String[][] copies = { { "to", file("x", 10).toString(), tmp.getRoot() + "/no/dir/x" },
                              { "from", tmp.getRoot() + "/none", tmp.getRoot() + "/y" } };
        for (String[] c : copies)
        {
            try
            {
                if (c[0].equals("to"))
                {
                    copy.scpTo(c[1], c[2]);
                }
                else
                {
                    copy.scpFrom(c[1], c[2]);
                }
                fail("copy " + c[0] + " " + c[1] + " succeeded");
            }
            catch (CommandException e)
            {
                assertEquals("PROV-16011", e.getCode());
            }
        }
        // A leading byte of 1 marks an scp error reply. This message has no closing newline, so
        // checkAck must return at end of stream.
        assertEquals(1, copy.checkAck(new ByteArrayInputStream("\001scp: no newline".getBytes())));
    }

    @Test
    public void wrongPasswordFailsAfterRetryCount() throws Exception
    {
        AtomicInteger sessions = new AtomicInteger();
        node.addSessionListener(new SessionListener()
        {
            @Override
            public void sessionCreated(Session session)
            {
                sessions.incrementAndGet();
            }
        });
        CopyFile wrong = new CopyFile("127.0.0.1", "alice", "wrong", "scp", node.getPort());
        try
        {
            wrong.scpTo(file("x", 10).toString(), tmp.getRoot() + "/y");
            fail("logged in with a wrong password");
        }
        catch (CommandException e)
        {
            assertEquals("PROV-16011", e.getCode());
        }
        // Two sessions show that CopyFile opens a second one after the first login fails, then
        // gives up.
        assertEquals(2, sessions.get());
    }
}
