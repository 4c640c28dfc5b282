/*
 * Sends GET and POST requests through a per-instance Apache HttpClient and returns the response
 * body stream for HTTP 200. createHttpClient configures that client with a 10 s connect timeout, a
 * 40 s socket timeout, redirects off, a WAP APN proxy when one is configured, and an https scheme
 * on port 443 with browser-compatible hostname checking. For app URLs, executeHttpRequest adds
 * user agent, gzip and cookie headers from HttpRequestData's static fields, then the instance
 * headers from addHeader. It saves a PHPSESSID Set-Cookie back into HttpRequestData.cookie, so
 * that cookie is shared by every engine. Non-200 statuses and transport failures surface as the
 * declared exceptions, with the error body attached when the server sent one.
 */
package com.common.net;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.sapi2.SapiAccountManager;
import com.common.util.DeviceInfo;
import com.common.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpEngine {

    /**
     * Used as the connect timeout in createHttpParams and as the starting timeoutMs, which reaches
     * the client only through setTimoutMs.
     */
    private static final int TIMEOUT = 10000;

    private static final String TAG = HttpEngine.class.getName();

    Intent intent;

    /**
     * Each engine owns its own client and connection pool, built once in the constructor.
     */
    private HttpClient httpClient = null;

    /**
     * Kept across requests until reset; these are added with addHeader after the app headers, so a
     * key such as "Cookie" here is sent as a second header beside the one set from
     * HttpRequestData.
     */
    private HashMap<String, String> headers = new HashMap<String, String>();

    private int timeoutMs = TIMEOUT;

    private HttpEngine(Context context) {
        this.httpClient = createHttpClient(context);
    }

    /**
     * Content length of the latest 200 response, negative when the server gave none; a failed
     * request leaves the previous value in place.
     */
    long length = -1;

    public long getLength() {
        return length;
    }

    public static HttpEngine create(Context context) {
        return new HttpEngine(context);
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void reset() {
        headers.clear();
    }

    /**
     * Changes only the socket read timeout and leaves the 10 s connect timeout, so
     * setTimoutMs(5000) makes a stalled read fail after 5 s instead of 40 s.
     */
    public void setTimoutMs(int timoutMs) {
        this.timeoutMs = timoutMs;
        httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT,
                this.timeoutMs);
    }

    /**
     * A null or blank URL returns null without sending anything; on 200 the caller owns the
     * returned stream and must read and close it to release the pooled connection.
     */
    public InputStream executeHttpRequest(HttpRequestData data)
            throws NetworkTimeoutException, NetworkErrorException, ServerErrorException {
        InputStream is = null;
        if (data.getUrl() != null
                && data.getUrl().trim().length() != 0) {
            try {

                Log.v("VSFinanceHttp", "request url is:" + data.getUrl());

                HttpUriRequest request;
                // https
                if(data.getUrl().startsWith("https")) {
                    
                }
                DeviceInfo device = DeviceInfo.getInstance();

                if (data.isGet()) {
                    request = new HttpGet(data.getUrl());
                } else {
                    request = new HttpPost(data.getUrl());
                }

                // When logged in, a stored cookie "PHPSESSID=abc" goes out as "PHPSESSID=abc;
                // BDUSS=" plus the account session value; when logged out, the stored cookie is
                // sent alone, and with no stored cookie no Cookie header is set.
                if (data.isAppUrl()) {
                    if (HttpRequestData.userAgent!= null) {
                        request.setHeader("User-Agent", HttpRequestData.userAgent);
                    }
                    if (data.isGzip()) {
                        request.setHeader(
                                "Accept-Encoding", "gzip");
                    }
                    if(!Tools.isEmpty(HttpRequestData.cookie)) {
                        if(SapiAccountManager.getInstance().isLogin()) {
                            request.setHeader(
                                    "Cookie", HttpRequestData.cookie + "; BDUSS=" + SapiAccountManager.getInstance().getSession("bduss"));
                        } else {
                            request.setHeader(
                                    "Cookie", HttpRequestData.cookie);
                        }
                    }
                }
                byte[] requestByte = data.getData();
                // 设置Post请求的数据
                if (!data.isGet() && requestByte != null) {
                    ByteArrayEntity entity = new ByteArrayEntity(requestByte);
                    entity.setContentType("text/html");

                    HttpPost hp = (HttpPost) request;
                    hp.setEntity(entity);
                }

                // 添加自定义Header字段
                Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    request.addHeader(entry.getKey(),
                            entry.getValue());
                }

                // Redirects are off in createHttpClient, so 301 and 302 reach the switch below
                // instead of being followed.
                HttpResponse response = httpClient.execute(request);

                int statusCode = response.getStatusLine().getStatusCode();
                switch (statusCode) {
                    case 200:
                        if (response != null) {
                            is = response.getEntity().getContent();
                            length = response.getEntity().getContentLength();

                            // Takes the whole value of the first PHPSESSID Set-Cookie, attributes
                            // included; as a static field it becomes the cookie for later app
                            // requests from any engine.
                            Header[] header = response.getHeaders("Set-Cookie");
                            for (int i = 0; i < header.length; i++) {
                                String value = header[i].getValue();
                                if (value.startsWith("PHPSESSID")) {
                                    // 要存储
                                    HttpRequestData.cookie = value;
                                    break;
                                }
                            }
                        }
                        break;
                    // The body is consumed before throwing so the connection can return to the
                    // pool.
                    case 301:
                    case 302:
                        response.getEntity().consumeContent();
                        throw new NetworkTimeoutException("net work error");
                    // Reads the error body byte by byte and decodes it with the platform default
                    // charset; read failures are ignored and leave errorJson empty, and the
                    // exception carries the body only when it is non-empty.
                    default: {
                        Log.v(TAG, "Got response: HTTP Code: " + statusCode);

                        String errorJson = "";

                        if (response != null) {
                            ByteArrayOutputStream bao = new ByteArrayOutputStream();

                            try {
                                is = response.getEntity().getContent();
                            } catch (Exception e) {

                            }

                            try {
                                while (true) {
                                    int current = is.read();
                                    if (current == -1) {
                                        byte[] contentJson = bao.toByteArray();
                                        errorJson = new String(contentJson);
                                        Log.v(TAG, "Error Description: "
                                                + errorJson);
                                        break;
                                    }
                                    bao.write(current);
                                }
                            } catch (Exception e) {

                            }
                            Log.v(TAG,
                                    "StatusLine: "
                                            + response.getStatusLine()
                                                    .toString());
                            response.getEntity().consumeContent();
                        }

                        if (!Tools.isEmpty(errorJson)) {
                            throw new ServerErrorException("network error with error code " + statusCode).setErrordJson(errorJson);
                        }
                        throw new ServerErrorException("network error with error code " + statusCode);
                    }
                }
            } catch (ConnectTimeoutException e) {
                throw new NetworkTimeoutException(e.getMessage() + "\n" + Tools.getStackTrace(e));
            } catch (SocketTimeoutException e) {
                throw new NetworkTimeoutException(e.getMessage() + "\n" + Tools.getStackTrace(e));
            } catch (ServerErrorException e) {
                throw e;
            } catch (Exception e) {
                throw new NetworkErrorException(e.getMessage() + "\n" + Tools.getStackTrace(e));
            }
        }
        return is;
    }

    /**
     * Sends a plain GET with only the instance headers: no user agent, gzip or cookie, and no
     * Set-Cookie is saved; status and exception handling follow executeHttpRequest.
     */
    public InputStream executeHttpRequestGet(String url)
            throws NetworkTimeoutException, NetworkErrorException, ServerErrorException {
        InputStream is = null;
        if (url != null && url.trim().length() != 0) {
            HttpGet request = new HttpGet(url);
            try {
                // https
                if (url.startsWith("https")) {
                }
                DeviceInfo device = DeviceInfo.getInstance();

                // 添加自定义Header字段
                Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    request.addHeader(entry.getKey(), entry.getValue());
                }

                HttpResponse response = httpClient.execute(request);

                int statusCode = response.getStatusLine().getStatusCode();
                switch (statusCode) {
                    case 200:
                        if (response != null) {
                            length = response.getEntity().getContentLength();
                            is = response.getEntity().getContent();
                        }
                        break;
                    case 301:
                    case 302:
                        response.getEntity().consumeContent();
                        throw new NetworkTimeoutException("net work error");
                    default: {
                        Log.v(TAG, "Got response: HTTP Code: " + statusCode);

                        String errorJson = "";

                        if (response != null) {
                            ByteArrayOutputStream bao = new ByteArrayOutputStream();

                            try {
                                is = response.getEntity().getContent();
                            } catch (Exception e) {

                            }

                            try {
                                while (true) {
                                    int current = is.read();
                                    if (current == -1) {
                                        byte[] contentJson = bao.toByteArray();
                                        errorJson = new String(contentJson);
                                        Log.v(TAG, "Error Description: "
                                                + errorJson);
                                        break;
                                    }
                                    bao.write(current);
                                }
                            } catch (Exception e) {

                            }
                            Log.v(TAG,
                                    "StatusLine: "
                                            + response.getStatusLine()
                                                    .toString());
                            response.getEntity().consumeContent();
                        }

                        if (!Tools.isEmpty(errorJson)) {
                            throw new ServerErrorException("network error with error code " + statusCode).setErrordJson(errorJson);
                        }
                        throw new ServerErrorException("network error with error code " + statusCode);
                    }
                }
            } catch (ConnectTimeoutException e) {
                throw new NetworkTimeoutException(e.getMessage() + "\n" + Tools.getStackTrace(e));
            } catch (SocketTimeoutException e) {
                throw new NetworkTimeoutException(e.getMessage() + "\n" + Tools.getStackTrace(e));
            } catch (ServerErrorException e) {
                throw e;
            } catch (Exception e) {
                throw new NetworkErrorException(e.getMessage() + "\n" + Tools.getStackTrace(e));
            }
        }
        return is;

    }

    /**
     * Returns null for a URL not starting with "https"; any exception is swallowed, so the result
     * may be null or a connection that failed part-way, for example while writing the body.
     */
    private static final HttpsURLConnection createHttpsConnection(String url,
            byte[] webBytes, Server server) {

        HttpsURLConnection connection = null;
        try {
            if (url != null && url.length() > 0
                    && url.startsWith("https")) {

                URL urlHttps = new URL(url);

                // A proxy is used only when a server with a non-empty address is given; otherwise
                // the connection is direct.
                if (server != null
                        && !Tools.isEmpty(server.getAddress())) {
                    int port = server.getPort();
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
                            server.getAddress(), port));
                    connection = (HttpsURLConnection) urlHttps
                            .openConnection(proxy);
                } else {
                    connection = (HttpsURLConnection) urlHttps
                            .openConnection();
                }

                connection.setDoOutput(true);
                connection.setUseCaches(false);
                String userAgent = HttpRequestData.userAgent;
                if (userAgent != null) {
                    connection.addRequestProperty("User-Agent", userAgent);
                }

                // These 20 s limits apply to this connection only and are separate from the
                // HttpClient timeouts.
                connection.setReadTimeout(20000);
                connection.setConnectTimeout(20000);
                
                SSLContext sslContext = SSLContext.getInstance("SSL");
                // use the platform's default trust managers
                sslContext.init(null, null, new SecureRandom());
            	connection.setSSLSocketFactory(sslContext.getSocketFactory());
            	connection.setHostnameVerifier(new MyHostnameVerifier());

                // A non-empty body makes the request a form POST; it is written, flushed and
                // closed here, which opens the connection before returning.
                if (webBytes != null && webBytes.length > 0) {
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded;charset=UTF-8");

                    connection.getOutputStream().write(webBytes);
                    connection.getOutputStream().flush();
                    connection.getOutputStream().close();
                }

            }
        } catch (Exception e) {
        }

        return connection;
    }

    
	/**
	 * Creates the connection parameters, with a proxy when a WAP APN is in use.
	 * 
	 * @return Initialized parameters
	 */
	private static final HttpParams createHttpParams(Context context) {
		// The 40 s socket timeout set below stays the default until setTimoutMs replaces it.
		HttpParams params = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);

		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(params, 40000);

		DeviceInfo device = DeviceInfo.getInstance();
		// The proxy is set only for a WAP APN whose proxy address is non-empty, and its port comes
		// from the same server entry.
		if (device.isWapApn(context)) {
			Server server = device.getApn(context).getProxyServer();
			if (!Tools.isEmpty(server.getAddress())) {
				int port = server.getPort();
				HttpHost proxy = new HttpHost(server.getAddress(), port,
						"http");
				// set proxy parameters
				params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
		}

		return params;
	}

	/**
	 * Builds the scheme registry and params for one client: https uses MySSLSocketFactory, or the
	 * library default if that cannot be built, and http uses plain sockets on port 80.
	 */
	public static final DefaultHttpClient createHttpClient(Context context) {
        
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		SSLSocketFactory sslSocketFactory = null;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore
                    .getDefaultType());
            // Loading with nulls initializes an empty key store, which must happen before it is
            // handed to the factory.
            trustStore.load(null, null);
            sslSocketFactory = new MySSLSocketFactory(trustStore);
        } catch (Exception e) {
            Log.v(TAG, e.getMessage(), e);
        }
        
        if(sslSocketFactory == null) {
            sslSocketFactory = SSLSocketFactory.getSocketFactory();
        }
        X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
        sslSocketFactory.setHostnameVerifier(hostnameVerifier);
        
        schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
        // Sets the default verifier for every HttpsURLConnection in the process, including the one
        // MyHostnameVerifier delegates to.
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
        
		// register scheme http
		SocketFactory socketFactory = PlainSocketFactory.getSocketFactory();
		schemeRegistry.register(new Scheme("http", socketFactory, 80));
		
		HttpParams params = createHttpParams(context);
		HttpClientParams.setRedirecting(params, false);

		// The thread-safe manager lets several threads send requests through the same client.
		ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(params,
				schemeRegistry);
		return new DefaultHttpClient(connectionManager, params);
	}

    /**
     * Delegates to HttpsURLConnection's default verifier at call time, so its behaviour depends on
     * whether createHttpClient has already replaced that default.
     */
    private static class MyHostnameVerifier implements HostnameVerifier {


        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }

    }

    /**
     * Passes the empty trust store to the superclass but creates its sockets from its own TLS
     * context, which init(null, null, null) gives the platform default trust managers.
     */
    private static class MySSLSocketFactory extends SSLSocketFactory {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        public MySSLSocketFactory(KeyStore truststore)
                throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // use the platform's default trust managers
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port,
                boolean autoClose) throws IOException, UnknownHostException {


            // Port -1 means none was given, so the https default 443 is used; the hostname is then
            // checked with the verifier set in createHttpClient, which throws on a mismatch.
            int p = port == -1 ? 443 : port;
            Socket sslSocket = sslContext.getSocketFactory().createSocket(
                    socket, host, p, autoClose);
            getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
        	
            // Returns an unconnected socket from the same TLS context for the library to connect
            // later.
            return sslContext.getSocketFactory().createSocket();
        }

        @Override
        public boolean isSecure(Socket sock) throws IllegalArgumentException {
            // Reports every socket as secure, since both createSocket methods build them from the
            // TLS context.
            return true;
        }
    }

    
    
}
