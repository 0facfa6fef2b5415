package uk.co.zenlerix.lockr.comms;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import uk.co.zenlerix.lockr.common.Utils;

/**
 * Thin wrapper over HttpURLConnection; headers and params are consumed by each execute call, so
 * one instance carries them for a single request only.
 */
public class RestClient
{
    /**
     * Non-static inner class, so an instance can only be made through a RestClient. responseCode
     * 999 or 998 marks a local failure rather than an HTTP status.
     */
    public class restResponse
    {
        public int responseCode;
        public String responseMessage;
        public String response;
    }

    private final Map<String, String> _params = new HashMap<>();
    private final Map<String, String> _headers = new HashMap<>();
    private final String _url;
    private static final String TAG = RestClient.class.getSimpleName();

    public RestClient(final String url)
    {
        // The literal "ps" selects the fixed Play Store details page; any other value is a path
        // appended under Utils.BaseUrl + "/rest/", e.g. "version" becomes BaseUrl/rest/version.
        if (url.equals("ps"))
        {
            _url = "https://play.google.com/store/apps/details?id=uk.co.zenlerix.lockr";
        } else
        {
            _url = Utils.BaseUrl + "/rest/" +  url;
        }
    }

    public void AddParam(final String name, final String value)
    {
        _params.put(name, value);
    }

    public void AddHeader(final String name, final String value)
    {
        _headers.put(name, value);
    }

    /**
     * Encode url
     *
     * @param url
     * @return String
     */
    private String encode(final String url) {
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }

    /**
     * Get the full URL for the request with params
     *
     * @return String
     */
    private String getUrl()
    {
        final StringBuilder sb = new StringBuilder();

        // Builds "?k1=v1&k2=v2" from the params; only values are URL-encoded, keys are appended as
        // given. With no params the base URL is returned unchanged.
        if (!_params.isEmpty())
        {
            sb.append("?");
            for (final Iterator<Map.Entry<String, String>> it = _params.entrySet().iterator(); it.hasNext();)
            {
                final Map.Entry<String, String> header = it.next();

                sb.append(header.getKey());
                sb.append("=");
                try {
                    // A null value throws here, and the exception propagates to the execute
                    // method's catch.
                    sb.append(URLEncoder.encode(header.getValue().toString(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                sb.append("&");

                // Each param is removed as it is written, so a second call on the same client
                // sends no query string.
                it.remove();
            }

            // Drops the trailing "&" left by the loop; safe because the map was non-empty, so at
            // least one "&" was appended.
            sb.setLength(sb.length()-1);
        }

        return _url + sb.toString();
    }

    /**
     * Execute a POST url call
     *
     * @return restResponse
     */
    public restResponse executePost()
    {
        final restResponse response = new restResponse();
        HttpURLConnection conn = null;

        try
        {

            final URL objUrl = new URL(getUrl());

            conn = (HttpURLConnection) objUrl.openConnection();
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

            // Headers are applied and removed one by one, so they are sent once; reusing the
            // client sends none.
            for (final Iterator<Map.Entry<String, String>> it = _headers.entrySet().iterator(); it
                    .hasNext();)
            {
                final Map.Entry<String, String> header = it.next();

                conn.setRequestProperty(header.getKey().toString(), header.getValue().toString());

                it.remove();
            }

            // getResponseCode() performs the request; properties must all be set before this line,
            // since they cannot be changed after connecting.
            response.responseCode = conn.getResponseCode();
            response.responseMessage = conn.getResponseMessage();

            InputStream is = null;

            // Only 200 reads the input stream; any other status, including other 2xx, reads the
            // error stream.
            if (response.responseCode == HttpURLConnection.HTTP_OK)
            {
                is = conn.getInputStream();

            } else
            {
                is = conn.getErrorStream();

            }

            // getErrorStream() may return null when there is no error body; the resulting
            // exception is caught below as a 999 response.
            response.response = convertStreamToString(is);

        }
        catch (java.lang.Exception e)
        {
            e.printStackTrace();

            // 999 is the catch-all local failure code, with the exception message as
            // responseMessage.
            response.responseCode = 999;
            response.responseMessage = e.getMessage();

        } finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }
        }

        return response;
    }

    /**
     * Execute a POST url call with json payload
     *
     * @return restResponse
     */
    public restResponse executePost(final JSONObject json)
    {
        final restResponse response = new restResponse();
        HttpURLConnection conn = null;

        try
        {
            final URL obj = new URL(getUrl());

            conn = (HttpURLConnection) obj.openConnection();
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setDoInput(true);
            // Output must be enabled before getOutputStream() or the body cannot be written.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

            for (Iterator<Map.Entry<String, String>> it = _headers.entrySet().iterator(); it
                    .hasNext();)
            {
                Map.Entry<String, String> header = it.next();

                conn.setRequestProperty(header.getKey().toString(), header.getValue().toString());

                it.remove();
            }

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            // writeBytes keeps only the low byte of each char, so the JSON body is correct only
            // for characters up to U+00FF.
            dos.writeBytes(json.toString());
            dos.flush();
            // The body is closed before reading the response code, so the request is complete when
            // it is sent.
            dos.close();

            response.responseCode = conn.getResponseCode();
            response.responseMessage = conn.getResponseMessage();

            InputStream is = null;

            if (response.responseCode == HttpURLConnection.HTTP_OK)
            {
                is = conn.getInputStream();

            } else
            {
                is = conn.getErrorStream();

            }

            response.response = convertStreamToString(is);

        } catch (java.lang.Exception e)
        {
            e.printStackTrace();

            response.responseCode = 999;
            response.responseMessage = e.getMessage();

        } finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }
        }

        return response;
    }

    /**
     * Execute a GET url call
     * @return restResponse
     */
    public restResponse executeGet()
    {
        HttpURLConnection conn = null;
        final restResponse response = new restResponse();

        try
        {

            final URL obj = new URL(getUrl());

            conn = (HttpURLConnection) obj.openConnection();
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

            for (Iterator<Map.Entry<String, String>> it = _headers.entrySet().iterator(); it
                    .hasNext();)
            {
                Map.Entry<String, String> header = it.next();

                conn.setRequestProperty(header.getKey().toString(), header.getValue().toString());

                it.remove();
            }

            response.responseCode = conn.getResponseCode();
            response.responseMessage = conn.getResponseMessage();

            InputStream is = null;

            if (response.responseCode == HttpURLConnection.HTTP_OK)
            {
                is = conn.getInputStream();

            } else {
                is = conn.getErrorStream();
            }

            response.response = convertStreamToString(is);

        } catch (SocketTimeoutException ste)
        {
            Log.e(TAG, "Timeout");
            response.responseCode = 999;
            response.responseMessage = "Server did not respond";

        } catch (InterruptedIOException iioe) {
            Log.e(TAG, "Interrupted IO");
            // 998 is used only here, so callers can tell an interrupted connection from a timeout
            // (999).
            response.responseCode = 998;
            response.responseMessage = "Connection Error";

        } catch (java.lang.Exception e)
        {
            e.printStackTrace();
            response.responseCode = 999;
            response.responseMessage = e.getMessage();

        } finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }
        }

        return response;
    }

    /**
     * Transform InputStream to String
     */
    private static String convertStreamToString(final InputStream is)
    {
        // Uses the platform default charset. Line terminators are normalised, so every line,
        // including the last, ends with "\n", e.g. "OK" becomes "OK\n".
        final BufferedReader reader = new BufferedReader(new InputStreamReader(is), 4096);
        final StringBuilder sb = new StringBuilder();

        String line = null;
        try
        {
            while ((line = reader.readLine()) != null)
            {
                sb.append(line).append("\n");
            }
        } catch (final IOException ioe)
        {
            // A read failure returns whatever was read so far instead of propagating.
            ioe.printStackTrace();

        } finally
        {
            try
            {
                is.close();
            } catch (final IOException ioe)
            {
                ioe.printStackTrace();

            }
        }

        return sb.toString();
    }
}
