/*
 * Wraps a given SSLSocketFactory so each socket it creates has SSLv3 removed from its enabled
 * protocols before it is returned. Cipher-suite queries go straight to the delegate. Each
 * createSocket overload calls the same overload on the delegate and passes the result through
 * removeSslV3.
 */
package builders.are.we.waf.libraries.volley;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Delegates to another factory and takes SSLv3 out of the enabled protocols of every socket it
 * creates.
 */
public class NoSSLv3SocketFactory extends SSLSocketFactory
{
	/**
	 * The delegate creates and configures the sockets; this class only trims their protocols.
	 */
	private final SSLSocketFactory mDelegate;

	public NoSSLv3SocketFactory(SSLSocketFactory delegate)
	{
		mDelegate = delegate;
	}

	private Socket removeSslV3(Socket socket)
	{
		// Expects the delegate to return an SSLSocket, since any other Socket type fails this
		// cast.
		SSLSocket sslSocket = (SSLSocket) socket;
		// The list is copied into an ArrayList because Arrays.asList is fixed-size, and calling
		// remove on it would throw.
		List<String> protocols = new ArrayList<>(Arrays.asList(sslSocket.getEnabledProtocols()));
		protocols.remove("SSLv3");
		sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
		return sslSocket;
	}

	@Override
	public String[] getDefaultCipherSuites()
	{
		return mDelegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites()
	{
		return mDelegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
	{
		// This overload layers TLS over a socket that is already connected, and autoClose decides
		// whether closing the TLS socket also closes that socket.
		return removeSslV3(mDelegate.createSocket(socket, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException
	{
		return removeSslV3(mDelegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
	{
		return removeSslV3(mDelegate.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException
	{
		return removeSslV3(mDelegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
	{
		return removeSslV3(mDelegate.createSocket(address, port, localAddress, localPort));
	}
}
