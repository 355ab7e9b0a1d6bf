/*
 * Builds started SSH clients on JGit's SshClient and opens already-authenticated sessions from
 * them, optionally through an HTTP, SOCKS4 or SOCKS5 proxy. A caller first gets a client from
 * getSshClient, which loads key files and an optional PEM private key. It then passes that client
 * to getClientSession, which installs any proxy connector on it, connects, offers keys and
 * password, and authenticates. The two nested connectors make the bytes after the proxy's reply
 * the start of the SSH stream. Closing the session and stopping the client are left to the caller.
 */
package oracle.sysman.prov.ssh;

import com.oracle.cie.common.util.StringUtil;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.sshd.client.ClientBuilder;
import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.session.ClientProxyConnector;
import org.apache.sshd.client.session.ClientProxyConnectorHolder;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.io.IoSession;
import org.apache.sshd.common.keyprovider.FileKeyPairProvider;
import org.apache.sshd.common.keyprovider.KeyIdentityProvider;
import org.apache.sshd.common.util.Readable;
import org.apache.sshd.common.util.buffer.Buffer;
import org.apache.sshd.common.util.buffer.ByteArrayBuffer;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.eclipse.jgit.internal.transport.sshd.JGitSshClient;
import org.eclipse.jgit.internal.transport.sshd.proxy.AbstractClientProxyConnector;
import org.eclipse.jgit.internal.transport.sshd.proxy.HttpClientConnector;
import org.eclipse.jgit.internal.transport.sshd.proxy.Socks5ClientConnector;
import org.eclipse.jgit.transport.sshd.IdentityPasswordProvider;
import org.eclipse.jgit.transport.sshd.JGitKeyCache;

public class SSHDHelper {

  private static final Logger _logger = Logger.getLogger(SSHDHelper.class.getName());

  public static SshClient getSshClient() throws NoSuchAlgorithmException, InvalidKeySpecException, IOException 
  {
    return getSshClient(null, null);
  }

  /**
   * Key files in keyPaths and, when privateKey holds non-blank PEM text, the key parsed from it
   * are offered for public-key login. The client is started before it is returned, since connect
   * needs a running client.
   */
  public static SshClient getSshClient(String privateKey, Set<Path> keyPaths) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException {
    
	  //Keep the sshd common logger from passing its messages to the parent handlers.
	  Logger.getLogger("org.apache.sshd.common").setUseParentHandlers(false);

    JGitSshClient sshClient = (JGitSshClient) ClientBuilder.builder().factory(JGitSshClient::new).build();
    sshClient.setKeyPasswordProviderFactory(() -> new IdentityPasswordProvider(null));
    sshClient.setKeyCache(new JGitKeyCache());
    sshClient.setKeyIdentityProvider(new FileKeyPairProvider(keyPaths));
    if(!StringUtil.isNullOrEmpty(privateKey, true))
    {
	    // addProvider skips a provider whose name is already installed, so repeated calls do not
	    // stack copies.
	    Security.addProvider(new BouncyCastleProvider());
	    PEMParser reader = new PEMParser(new StringReader(privateKey));
			try {
				Object pem = reader.readObject();
				KeyPair kp;
				if (pem instanceof PrivateKeyInfo) {
					//An unencrypted PKCS#8 key ("BEGIN PRIVATE KEY") holds no public key: derive it.
					PrivateKey key = new JcaPEMKeyConverter().getPrivateKey((PrivateKeyInfo) pem);
					try {
						kp = new KeyPair(KeyUtils.recoverPublicKey(key), key);
					} catch (GeneralSecurityException e) {
						throw new InvalidKeySpecException(e);
					}
				} else {
					// Any other parsed object is taken as an unencrypted key pair, which already
					// carries both halves.
					PEMKeyPair keyPair = (PEMKeyPair) pem;
					keyPair.getPrivateKeyInfo(); //forcing bouncy castle to process the key
					kp = new JcaPEMKeyConverter().getKeyPair(keyPair);
				}
				// The pair is registered on the client, and getClientSession hands the registered
				// identities to each session.
				sshClient.addPublicKeyIdentity(kp);
			}finally{
				reader.close();
			}
    }
    sshClient.start();
    return sshClient;
  }
  
  /**
   * A timeout of 0 selects the 30-second default for both connect and login.
   */
  public static ClientSession getClientSession (SshClient sshClient, String user, String password, String host, int port, ProxyInfo proxyInfo) throws IOException  
  {
    return getClientSession(sshClient, user, password, host, port, proxyInfo, 0);
  }

  public static ClientSession getClientSession (SshClient sshClient, String user, String password, String host, int port, 
                                                ProxyInfo proxyInfo, long timeout)  throws IOException, IllegalArgumentException {
    // Through a proxy, the TCP connection goes to the proxy's host and port, while the connector
    // set on the client carries the real target host and port.
    if (null != proxyInfo) {
      setProxyInClient(sshClient, host, port, proxyInfo);
      host = proxyInfo.getHost();
      port = proxyInfo.getPort();
    }
    // A positive timeout is in milliseconds and bounds connect and login separately, so the whole
    // call may take up to twice that long.
    ClientSession session =  timeout <=0 ? sshClient.connect(user, host, port).verify(30L, TimeUnit.SECONDS).getSession()
                             : sshClient.connect(user, host, port).verify(timeout, TimeUnit.MILLISECONDS).getSession();
    //JGit's client does not hand the keys added to it (the PEM key) on to its sessions.
    session.setKeyIdentityProvider(KeyIdentityProvider.resolveKeyIdentityProvider(sshClient.getRegisteredIdentities(), session.getKeyIdentityProvider()));
    // Password login is offered only for a non-empty password; keys are tried either way.
    if(!(StringUtil.isNullOrEmpty(password)))
    {
      session.addPasswordIdentity(password);
    }
    try {
      if (timeout <= 0) {
        session.auth().verify(30L, TimeUnit.SECONDS);
      }
      else {
        session.auth().verify(timeout, TimeUnit.MILLISECONDS);
      }
    } catch (IOException | RuntimeException e) {
      //The caller never gets a session that did not log in, so it is closed here.
      session.close();
      throw e;
    }
    return session;
  }
  
  /**
   * Validates the proxy, picks a connector for its type and installs it on the client, so later
   * connects from this same client also go through the proxy.
   */
  private static void setProxyInClient(ClientProxyConnectorHolder client, String host, int port, ProxyInfo proxyInfo)
          throws IllegalArgumentException {

        if (StringUtil.isNullOrEmpty(proxyInfo.getHost(), false)) {
              _logger.log(Level.SEVERE, "Proxy Host is empty/null");
              throw new IllegalArgumentException("ProxyHost should not be empty.");
        }
        if (proxyInfo.getPort() <= 0) {
            _logger.log(Level.SEVERE, "Proxy Port is invalid and must be positive value");
            throw new IllegalArgumentException("ProxyPort must be a positive value");
        }
        ClientProxyConnector sshProxy=null;
        boolean useAuthentication = false;
        // Credentials are used only when both user name and password are non-blank; a user without
        // a password connects over HTTP and SOCKS5 without credentials.
        if (!StringUtil.isNullOrEmpty(proxyInfo.getUserName(), true) && !StringUtil.isNullOrEmpty(proxyInfo.getPassword(), true)) {
            //Proxy Authentication is required.
            useAuthentication = true;
        }
        InetSocketAddress proxyAddress = new InetSocketAddress(proxyInfo.getHost(), proxyInfo.getPort());
        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        _logger.info("Whether proxy authentication is required:  "+useAuthentication);
        switch (proxyInfo.getType()) {
          case HTTP:
            if (useAuthentication) {
                sshProxy = new HttpClientConnector(proxyAddress, remoteAddress, proxyInfo.getUserName(), proxyInfo.getPassword().toCharArray());
            } else {
              sshProxy = new HttpClientConnector(proxyAddress, remoteAddress);
            }
            break;
          case SOCKS4:
            // SOCKS4 carries only a user id, so it gets the user name whether or not a password is
            // set, and never a password.
            sshProxy = new Socks4Connector(proxyAddress, remoteAddress, proxyInfo.getUserName());
            break;
          case SOCKS5:
            if(useAuthentication){
              sshProxy = new Socks5Connector(proxyAddress, remoteAddress, proxyInfo.getUserName(), proxyInfo.getPassword().toCharArray());
            }else{
              sshProxy = new Socks5Connector(proxyAddress, remoteAddress, null, null);
            }
            break;
          default:
             throw new IllegalArgumentException("Unsupported proxy type");
        }
        client.setClientProxyConnector(sshProxy);
        _logger.info("Successfully set proxy to the session");
  }
  
  /**
   * JGit's SOCKS5 connector reads only the version and reply code of the CONNECT reply and hands
   * the rest (reserved byte, address type, bound address and port, RFC 1928 section 6) on as the
   * start of the SSH stream, where it hides the server's identification. Skip it.
   */
  private static class Socks5Connector extends Socks5ClientConnector {

    Socks5Connector(InetSocketAddress proxyAddress, InetSocketAddress remoteAddress, String user, char[] password) {
      super(proxyAddress, remoteAddress, user, password);
    }

    @Override
    protected void setDone(boolean success, Buffer reply) throws Exception {
      // The fields after the version and reply code are the reserved byte, address type, address
      // and two port bytes. Type 1 is IPv4 (4 bytes) and 4 is IPv6 (16); any other type has a
      // length byte first. An IPv4 reply skips 1, reads the type, then 4+2 bytes; a 9-character
      // domain reads its length byte, then skips 9+2.
      if (success && reply != null) {
        reply.getByte();
        byte addressType = reply.getByte();
        int addressLength = addressType == 1 ? 4 : addressType == 4 ? 16 : reply.getUByte();
        reply.rpos(reply.rpos() + addressLength + 2);
      }
      // The buffer passed on now starts at the first byte after the reply.
      super.setDone(success, reply);
    }
  }

  /**
   * SOCKS4 CONNECT: version 4, command 1, the node's port and IPv4 address, the proxy user (may
   * be empty) and a NUL. The proxy answers with 8 bytes, the second 90 when it connected; what
   * follows is the start of the SSH stream.
   */
  private static class Socks4Connector extends AbstractClientProxyConnector {

    Socks4Connector(InetSocketAddress proxyAddress, InetSocketAddress remoteAddress, String user) {
      super(proxyAddress, remoteAddress, user, null);
    }

    @Override
    public void sendClientProxyMetadata(ClientSession session) throws Exception {
      // The request is 1 byte version, 1 command, 2 port, 4 address, the user and 1 NUL, hence 9
      // plus the user length.
      init(session);
      byte[] user = proxyUser == null ? new byte[0] : proxyUser.getBytes(StandardCharsets.UTF_8);
      Buffer request = new ByteArrayBuffer(9 + user.length, false);
      request.putByte((byte) 4);
      request.putByte((byte) 1);
      // The port goes high byte first: 22 gives 0x00 then 0x16.
      request.putByte((byte) (remoteAddress.getPort() >> 8));
      request.putByte((byte) remoteAddress.getPort());
      request.putRawBytes(remoteAddress.getAddress().getAddress());
      request.putRawBytes(user);
      request.putByte((byte) 0);
      // The request is written straight to the IO session, before any SSH traffic, and the call
      // waits up to getTimeout() for it to be sent.
      session.getIoSession().writeBuffer(request).verify(getTimeout());
    }

    @Override
    public void messageReceived(IoSession session, Readable buffer) throws Exception {
      // If fewer than 8 bytes have arrived, the array stays all zero, so the reply code reads 0
      // and the connect is treated as refused.
      byte[] reply = new byte[8];
      if (buffer.available() >= reply.length) {
        buffer.getRawBytes(reply, 0, reply.length);
      }
      // 90 means granted. The code is shown unsigned in the message, e.g. 91 for a rejected
      // request.
      if (reply[1] != 90) {
        setDone(false, null);
        throw new IOException("SOCKS4 proxy " + proxyAddress + " did not connect to " + remoteAddress
                              + " (reply " + (reply[1] & 0xFF) + ")");
      }
      // Bytes that arrived after the 8-byte reply are copied out and passed on as the start of the
      // SSH stream.
      ByteArrayBuffer rest = new ByteArrayBuffer(buffer.available(), false);
      rest.putBuffer(buffer);
      setDone(true, rest);
    }
  }
}
