package oracle.sysman.prov.ssh;

import com.oracle.cie.common.util.StringUtil;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.session.ClientProxyConnector;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.keyprovider.FileKeyPairProvider;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.eclipse.jgit.internal.transport.sshd.proxy.HttpClientConnector;
import org.eclipse.jgit.internal.transport.sshd.proxy.Socks5ClientConnector;

public class SSHDHelper {

  private static final Logger _logger = Logger.getLogger(SSHDHelper.class.getName());

  public static SshClient getSshClient() throws NoSuchAlgorithmException, InvalidKeySpecException, IOException 
  {
    return getSshClient(null, null);
  }

  public static SshClient getSshClient(String privateKey, Set<Path> keyPaths) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException {
    
	  //Keep the sshd common logger from passing its messages to the parent handlers.
	  Logger.getLogger("org.apache.sshd.common").setUseParentHandlers(false);

    SshClient sshClient = SshClient.setUpDefaultClient();
    sshClient.setKeyIdentityProvider(new FileKeyPairProvider(keyPaths));
    if(!StringUtil.isNullOrEmpty(privateKey, true))
    {
	    Security.addProvider(new BouncyCastleProvider());
	    PEMParser reader = new PEMParser(new StringReader(privateKey));
			try {
				PEMKeyPair keyPair = (PEMKeyPair) reader.readObject();
				keyPair.getPrivateKeyInfo(); //forcing bouncy castle to process the key
				KeyPair kp = new JcaPEMKeyConverter().getKeyPair(keyPair);
				sshClient.addPublicKeyIdentity(kp);
			}finally{
				reader.close();
			}
    }
    sshClient.start();
    return sshClient;
  }
  
  public static ClientSession getClientSession (SshClient sshClient, String user, String password, String host, int port, ProxyInfo proxyInfo) throws IOException  
  {
    return getClientSession(sshClient, user, password, host, port, proxyInfo, 0);
  }

  public static ClientSession getClientSession (SshClient sshClient, String user, String password, String host, int port, 
                                                ProxyInfo proxyInfo, long timeout)  throws IOException, IllegalArgumentException {
    ClientSession session =  timeout <=0 ? sshClient.connect(user, host, port).verify(30L, TimeUnit.SECONDS).getSession()
                             : sshClient.connect(user, host, port).verify(timeout, TimeUnit.MILLISECONDS).getSession();
    if (null != proxyInfo && null != session) {
      setProxyInSession(session, host, port, proxyInfo);
    }
    if(!(StringUtil.isNullOrEmpty(password)))
    {
      session.addPasswordIdentity(password);
    }
    if (timeout <= 0) {
      session.auth().verify(30L, TimeUnit.SECONDS);
    }
    else {
      session.auth().verify(timeout, TimeUnit.MILLISECONDS);
    }
    return session;
  }
  
  private static void setProxyInSession(ClientSession session, String host, int port, ProxyInfo proxyInfo)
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
        if (!StringUtil.isNullOrEmpty(proxyInfo.getUserName(), true) && !StringUtil.isNullOrEmpty(proxyInfo.getPassword(), true)) {
            //Proxy Authentication is required.
            useAuthentication = true;
        }
        InetSocketAddress proxyAddress = new InetSocketAddress(proxyInfo.getHost(), proxyInfo.getPort());
        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        _logger.info("Whether proxy authentication is required:  "+useAuthentication);
        switch (proxyInfo.getType()) {
          case HTTP:
            new HttpClientConnector(proxyAddress, remoteAddress);
            if (useAuthentication) {
                sshProxy = new HttpClientConnector(proxyAddress, remoteAddress, proxyInfo.getUserName(), proxyInfo.getPassword().toCharArray());
            } else {
              sshProxy = new HttpClientConnector(proxyAddress, remoteAddress);
            }
            break;
          case SOCKS5:
          case SOCKS4:
            if(useAuthentication){
              sshProxy = new Socks5ClientConnector(proxyAddress, remoteAddress, proxyInfo.getUserName(), proxyInfo.getPassword().toCharArray());
            }else{
              sshProxy = new Socks5ClientConnector(proxyAddress, remoteAddress);
            }
            break;
          default:
             throw new IllegalArgumentException("Unsupported proxy type");
        }
        session.setClientProxyConnector(sshProxy);
        _logger.info("Successfully set proxy to the session");
  }
  
}
