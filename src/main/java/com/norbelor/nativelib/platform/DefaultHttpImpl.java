/*
 * Implements the platform HTTP client on top of HttpURLConnection. head, get and post all go
 * through processRequest: it puts parameters in the query string for non-POST methods and in the
 * body for POST, re-issues the request on a 3xx Location, and reads the reply via handleResponse.
 * download and stream share processStreamRequest, which either writes the body to a temporary file
 * renamed on success or passes chunks to a callback. upload builds a multipart/form-data body by
 * hand. Every connection comes from openConnection, which returns null when the context reports no
 * active network and may route mobile traffic through the system proxy.
 */
package com.norbelor.nativelib.platform;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.norbelor.nativelib.Constants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

@SuppressWarnings("unused")
public class DefaultHttpImpl extends PlatformHttpClient {
    private static final String TAG = "DefaultHttpClient";
    private static final int IO_BUFFER_SIZE = 8192;
    private static final String TWO_HYPHENS = "--";
    private static final String LINE_FEED = "\r\n";
    private static final String METHOD_HEAD = "HEAD";
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";
    /**
     * The same instance is returned as the header map of every error response and of every
     * response with no required headers, so changing it changes what all of them report.
     */
    public static final HashMap<String, String> EMPTY_MAP = new HashMap<>(0);

    /** @noinspection unused */
    public static PlatformHttpClient getInstance(Context ctx) {
        // Double-checked locking on a volatile field, so the second check sees a fully built
        // instance. Once the instance exists, the ctx passed to later calls is ignored.
        if (sInstance == null) {
            synchronized (DefaultHttpImpl.class) {
                if (sInstance == null) {
                    sInstance = new DefaultHttpImpl(ctx);
                }
            }
        }

        return sInstance;
    }

    @Override
    public HttpResponse head(
        String endpoint, HashMap<String, String> headers, HashMap<String, String> parameters, HashSet<String> requiredHeaders)
    {
        return processRequest(METHOD_HEAD, endpoint, headers, parameters, requiredHeaders);
    }

    @Override
    public HttpResponse get(
        String endpoint, HashMap<String, String> headers, HashMap<String, String> parameters, HashSet<String> requiredHeaders)
    {
        return processRequest(METHOD_GET, endpoint, headers, parameters, requiredHeaders);
    }

    @Override
    public HttpResponse post(
        String endpoint, HashMap<String, String> headers, HashMap<String, String> parameters, HashSet<String> requiredHeaders)
    {
        return processRequest(METHOD_POST, endpoint, headers, parameters, requiredHeaders);
    }

    @Override
    public HttpResponse download(String url, String localFilepath, HashMap<String, String> headers) {
        // A plain GET whose body goes to localFilepath, with no callback.
        return processStreamRequest(url, headers, localFilepath, null);
    }

    @Override
    public HttpResponse upload(
        String endpoint, HashMap<String, String> headers, HashMap<String, String> parameters, HashMap<String, String> files)
    {
        HttpURLConnection conn = null;
        OutputStream os = null;
        FileInputStream fis = null;

        try {
            // If no network is active, openConnection returns null, so the next call throws and
            // the catch below reports code 0 with the exception's simple class name.
            conn = openConnection(METHOD_POST, endpoint, headers);

            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Charset", "utf-8");
            conn.setRequestProperty("connection", "keep-alive");

            String boundary = UUID.randomUUID().toString();
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            // Both parameters and files must be non-null; a null map throws while iterating and
            // also ends as a code 0 response.
            StringBuilder buf = new StringBuilder();

            // Form fields
            for (Entry<String, String> entry : parameters.entrySet()) {
                // Each field part is a boundary line, a disposition header naming the key, a
                // text/plain type, a blank line, then the value and CRLF.
                buf.append(TWO_HYPHENS).append(boundary).append(LINE_FEED).

                append("Content-Disposition: form-data; name=\"").
                append(entry.getKey()).append('"').append(LINE_FEED).

                append("Content-Type: text/plain; charset=utf-8").
                append(LINE_FEED).append(LINE_FEED).
                append(entry.getValue()).append(LINE_FEED);
            }

            os = conn.getOutputStream();
            os.write(buf.toString().getBytes());
            buf.setLength(0);

            // Files
            for (Entry<String, String> entry : files.entrySet()) {
                // The key is the local path and is also sent as filename. The value is an optional
                // field name resolved by getFileName, e.g. "/sdcard/logs/crash.txt" with an empty
                // value gives field "crash".
                String filepath = entry.getKey();
                String fieldName = getFileName(entry);

                buf.append(TWO_HYPHENS).append(boundary).append(LINE_FEED).

                append("Content-Disposition: form-data; name=\"").
                append(fieldName).append("\"; filename=\"").append(filepath).append('"').
                append(LINE_FEED).

                append("Content-Type: application/octet-stream; charset=utf-8").
                append(LINE_FEED).append(LINE_FEED);

                os.write(buf.toString().getBytes());
                buf.setLength(0);

                // The stream is kept in fis so that finally can close it if a read or write fails
                // mid-file. It is nulled after closing so finally does not close it again.
                fis = new FileInputStream(filepath);
                int bytesRead;
                byte[] buffer = new byte[IO_BUFFER_SIZE];

                while ((bytesRead = fis.read(buffer)) != -1) {
                    os.write(buffer, 0, bytesRead);
                }

                // CRLF ends the file part before the next boundary or the footer.
                os.write(LINE_FEED.getBytes());
                fis.close();
                fis = null;
            }

            // Footer
            buf.append(TWO_HYPHENS).append(boundary).append(TWO_HYPHENS).
            append(LINE_FEED);

            os.write(buf.toString().getBytes());
            os.flush();

            // No required headers are requested, so the response's header map is EMPTY_MAP.
            return handleResponse(conn, conn.getResponseCode());
        } catch (Throwable ex) {
            // Any Throwable, Errors included, becomes code 0 with the exception's simple class
            // name as the body, e.g. "FileNotFoundException" when a listed file is missing.
            return new HttpResponse(0, ex.getClass().getSimpleName(), EMPTY_MAP);
        } finally {
            closeQuietly(fis);
            closeQuietly(os);

            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public void stream(String url, HttpStreamCallback callback, HashMap<String, String> headers) {
        // A null path makes processStreamRequest hand chunks to the callback. onFinish then
        // receives the final code, which is -1 after a refusal, cancellation or failure.
        HttpResponse response = processStreamRequest(url, headers, null, callback);
        if (callback != null) {
            callback.onFinish(response.getCode());
        }
    }

    private DefaultHttpImpl(Context ctx) {
        // Only the application context is kept, since the singleton holds it for the life of the
        // process.
        mContext = ctx.getApplicationContext();
    }

    /**
     * Runs in two phases: the first opens the connection and checks status and length, the second
     * reads the body. The result is 200 on success, the server's code for any non-200 status, and
     * -1 for no network, refusal, cancellation or exceptions.
     */
    private HttpResponse processStreamRequest(
            String url, HashMap<String, String> headers, String localFilepath, HttpStreamCallback callback)
    {
        int code = -1;
        HttpURLConnection conn = null;
        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        File file = null;
        File tmpFile = null;

        try {
            conn = openConnection(METHOD_GET, url, headers);
            if (conn == null) {
                // -1 here means no active network, as opposed to a server status.
                return new HttpResponse(-1, "Network connection unavailable", EMPTY_MAP);
            }

            code = conn.getResponseCode();
            // Only 200 is accepted. Any other status, such as 206, returns that code with an empty
            // body.
            if (code != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return new HttpResponse(code, "", EMPTY_MAP);
            }

            input = new BufferedInputStream(conn.getInputStream(), IO_BUFFER_SIZE);

            // getContentLength gives -1 when the server sends no length, and that value reaches
            // the callback unchanged.
            long contentLength = conn.getContentLength();

            if (Constants.isDebugLoggingEnabled()) {
                Log.d(TAG, "Content length: " + contentLength);
            }

            // The callback can refuse based on the length; returning false ends the request with
            // -1 before any body is read.
            if (callback != null && !callback.onLengthAvailable(contentLength)) {
                closeQuietly(input);
                conn.disconnect();
                return new HttpResponse(-1, "", EMPTY_MAP);
            }
        } catch (Exception ex) {
            // The error is reported as it is; nothing is read and no file is written.
            Log.w(TAG, "Could not download " + url, ex);
            closeQuietly(input);
            if (conn != null) {
                conn.disconnect();
            }
            return new HttpResponse(-1, ex.getMessage(), EMPTY_MAP);
        }

        try {
            if (localFilepath != null) {
                // The body goes to "<path>.tmp" and is renamed to the final path only after the
                // whole stream is read, so an interrupted download never appears under
                // localFilepath.
                String tmpFilepath = localFilepath + ".tmp";
                file = new File(localFilepath);
                tmpFile = new File(tmpFilepath);
                output = new BufferedOutputStream(new FileOutputStream(tmpFile), IO_BUFFER_SIZE);
            }

            byte[] buffer = new byte[IO_BUFFER_SIZE];
            int readLen;
            long totalRead = 0;

            while ((readLen = input.read(buffer)) > 0) {
                totalRead += readLen;

                // When a file is open, chunks go only to the file and the callback is not
                // consulted. Otherwise the callback must not be cancelled and must accept each
                // chunk. With neither a file nor a callback, the first chunk ends the request with
                // -1.
                if (output != null) {
                    output.write(buffer, 0, readLen);
                } else if (callback != null && !callback.cancelled() && callback.onDataAvailable(buffer, readLen)) {
                    // Chunk consumed by the callback
                } else {
                    return new HttpResponse(-1, "", EMPTY_MAP);
                }
            }

            if (tmpFile != null) {
                // The flush pushes buffered bytes into the temp file before the rename. The stream
                // itself is closed in finally, after the rename.
                output.flush();
                tmpFile.renameTo(file);
            }

            return new HttpResponse(code, "", EMPTY_MAP);
        } catch (Throwable ex) {
            Log.w(TAG, "Could not download " + url, ex);
            return new HttpResponse(-1, ex.getMessage(), EMPTY_MAP);
        } finally {
            // This finally runs for every return in the second phase, including the early -1 from
            // the loop.
            if (conn != null) {
                conn.disconnect();
            }
            if (output != null) {
                closeQuietly(output);
            }
            if (input != null) {
                closeQuietly(input);
            }
        }
    }

    /**
     * Returns null only when a context exists and it reports no active network; otherwise it
     * yields a connection with headers and method set, or throws.
     */
    private HttpURLConnection openConnection(String method, String endpoint, Map<String, String> headers) throws IOException {
        URL url = new URL(endpoint);
        HttpURLConnection conn = null;

        if (mContext != null) {
            ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

            if (activeNetwork == null) {
                return null;
            }

            // The system proxy is tried only on mobile networks. If there is no proxy or opening
            // through it fails, a direct connection is used.
            if (ConnectivityManager.TYPE_MOBILE == activeNetwork.getType()) {
                conn = tryOpenThroughProxy(url);
            }
            if (conn == null) {
                conn = (HttpURLConnection) url.openConnection();
            }
        } else {
            conn = (HttpURLConnection) url.openConnection();
        }

        setHeaders(conn, headers);
        conn.setRequestMethod(method);

        // GET and HEAD send no body, while POST enables output so getOutputStream can be used.
        // Other methods keep the connection's default.
        switch (method) {
            case METHOD_GET:
            case METHOD_HEAD:
                conn.setDoOutput(false);
                break;

            case METHOD_POST:
                conn.setDoOutput(true);
                break;
        }

        return conn;
    }

    private HttpURLConnection tryOpenThroughProxy(URL url) {
        Proxy proxy = getSystemProxy(url);
        if (proxy != null) {
            try {
                return (HttpURLConnection) url.openConnection(proxy);
            } catch (Throwable ignore) {}
        }

        return null;
    }

    private void setHeaders(HttpURLConnection conn, Map<String, String> headers) {
        if (headers != null && !headers.isEmpty()) {
            for (Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
    }

    private InputStream getInputOrErrorStream(HttpURLConnection conn, int responseCode) throws IOException {
        // Status 400 and above is read from the error stream, so the server's error body is still
        // returned.
        // An error with no body has no error stream and reads as an empty body.
        if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
            InputStream error = conn.getErrorStream();
            return error != null ? error : new ByteArrayInputStream(new byte[0]);
        } else {
            return conn.getInputStream();
        }
    }

    private HttpResponse processRequest(
        String method, String url, HashMap<String, String> headers, HashMap<String, String> parameters, HashSet<String> requiredHeaders)
    {
        HttpURLConnection conn = null;
        OutputStream os = null;

        if (parameters != null && !parameters.isEmpty() && !METHOD_POST.equals(method)) {
            url = appendParameters(url, parameters);
        }

        if (Constants.isDebugLoggingEnabled()) {
            Log.d(TAG, method + ' ' + url);
        }

        try {
            conn = openConnection(method, url, headers);
            if (conn == null) {
                return new HttpResponse(-1, "Network connection unavailable", EMPTY_MAP);
            }

            if (METHOD_POST.equals(method)) {
                // POST sends the same key=value&… string as the query form, joined as given with
                // no encoding. Any Content-Type must come from the caller's headers.
                String data = getParametersString(parameters);
                byte[] block = data.getBytes();

                if (Constants.isDebugLoggingEnabled()) {
                    Log.d(TAG, "Data posted: " + data);
                }

                os = conn.getOutputStream();
                os.write(block);
                os.flush();
            }

            int code = conn.getResponseCode();

            if (Constants.isDebugLoggingEnabled()) {
                Log.d(TAG, "Response code: " + code);
            }

            // Integer division keeps statuses 300–399, e.g. 302/100 = 3. HttpURLConnection follows
            // many redirects itself, so this catches the ones it returns, such as those that
            // switch between http and https.
            if (code / 100 == 3) {
                // This connection is disconnected only in finally, after the recursive call
                // returns, so each hop stays open until the whole chain completes.
                return processRequest(
                    method, conn.getHeaderField("location"), headers, parameters, requiredHeaders);
            }

            return handleResponse(conn, code, requiredHeaders);
        } catch (Throwable ex) {
            // Code 0 marks an exception here, while -1 marks no network.
            return new HttpResponse(0, ex.getClass().getSimpleName(), EMPTY_MAP);
        } finally {
            closeQuietly(os);

            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private HttpResponse handleResponse(HttpURLConnection conn, int responseCode) throws IOException {
        return handleResponse(conn, responseCode, null);
    }

    /**
     * Reads the whole body as UTF-8, then copies only the listed headers that the server actually
     * sent; absent ones are left out of the map.
     */
    private HttpResponse handleResponse(HttpURLConnection conn, int responseCode, HashSet<String> requiredHeaders) throws IOException {
        BufferedInputStream is = null;

        try {
            is = new BufferedInputStream(getInputOrErrorStream(conn, responseCode));
            String response = getString(is, "UTF-8");
            HashMap<String, String> requiredHeadersMap;

            if (requiredHeaders != null && !requiredHeaders.isEmpty()) {
                requiredHeadersMap = new HashMap<>(requiredHeaders.size());

                for (String key : requiredHeaders) {
                    String header = conn.getHeaderField(key);

                    if (header != null) {
                        requiredHeadersMap.put(key, header);

                        if (Constants.isDebugLoggingEnabled()) {
                            Log.d(TAG, "Response header " + key + ": " + header);
                        }
                    }
                }
            } else {
                requiredHeadersMap = EMPTY_MAP;
            }

            if (Constants.isDebugLoggingEnabled()) {
                Log.v(TAG, "Response: " + response);
            }

            return new HttpResponse(responseCode, response, requiredHeadersMap);
        } finally {
            closeQuietly(is);
        }
    }

    private Context mContext;
    private volatile static PlatformHttpClient sInstance = null;

    /**
     * Proxy.Type has only DIRECT, HTTP and SOCKS, so "http" maps to HTTP. For "https", valueOf
     * throws, null is returned and the caller connects directly. A port of -1 or an empty host
     * also means no proxy.
     */
    public static Proxy getSystemProxy(URL url) {
        String host = android.net.Proxy.getDefaultHost();
        int port = android.net.Proxy.getDefaultPort();

        if (-1 != port && !TextUtils.isEmpty(host)) {
            if (Constants.isDebugLoggingEnabled()) {
                Log.d(TAG, "Connecting through proxy " + host + ':' + port);
            }

            try {
                Proxy.Type type = Proxy.Type.valueOf(url.getProtocol().toUpperCase());
                SocketAddress address = new InetSocketAddress(host, port);
                return new Proxy(type, address);
            } catch (Throwable ignore) {}
        }

        return null;
    }

    /**
     * Reads in 4096-char chunks until end of stream. The reader is not closed here; the caller
     * closes the underlying stream.
     */
    public static String getString(InputStream input, String encoding) throws IOException {
        final char[] buffer = new char[4096];
        final Reader reader = new InputStreamReader(input, encoding);
        final Writer writer = new StringWriter();

        for (;;) {
            int read = reader.read(buffer);

            if (-1 == read) {
                return writer.toString();
            }

            writer.write(buffer, 0, read);
        }
    }

    /**
     * Swallows every Throwable from close, so cleanup in finally blocks cannot replace the result
     * being returned.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignore) {}
        }
    }

    public static String appendParameters(String url, Map<String, String> parameters) {
        String data = getParametersString(parameters);
        return TextUtils.isEmpty(data) ? url : (url + '?' + data);
    }

    public static String getFileName(Entry<String, String> entry) {
        // Use explicitly provided file name if it's set
        // Otherwise use last path segment of storage path without its extension
        String fieldName = entry.getValue();
        // Example: key "/data/files/photo.jpg" with value "" gives "photo", and with value
        // "avatar" gives "avatar".
        if (fieldName == null || fieldName.isEmpty()) {
            fieldName = entry.getKey();
            final int sepIdx = fieldName.lastIndexOf(File.separatorChar);
            if (sepIdx >= 0) {
                fieldName = fieldName.substring(1 + sepIdx);
            }

            final int extIdx = fieldName.lastIndexOf('.');
            if (extIdx >= 0) {
                fieldName = fieldName.substring(0, extIdx);
            }
        }

        return fieldName;
    }

    /**
     * Order follows the map's iteration, which a HashMap does not fix. A null value becomes an
     * empty string, and an empty key appends the value alone, e.g. {""="raw"} gives "raw".
     */
    private static String getParametersString(Map<String, String> parameters) {
        if (parameters == null || parameters.size() == 0) {
            return "";
        }

        final StringBuilder buf = new StringBuilder();
        boolean firstKey = true;

        for (Entry<String, String> entry : parameters.entrySet()) {
            // The '&' is added before the null-key check, so a skipped entry still leaves its
            // separator.
            if (firstKey) {
                firstKey = false;
            } else {
                buf.append('&');
            }

            String key = entry.getKey();

            if (key == null) {
                continue;
            }

            String value = entry.getValue();

            if (value == null) {
                value = "";
            }

            if (key.isEmpty()) {
                buf.append(value);
            } else {
                buf.append(key).append('=').append(value);
            }
        }

        return buf.toString();
    }
}
