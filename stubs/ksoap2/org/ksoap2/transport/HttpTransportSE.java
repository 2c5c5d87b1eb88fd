/*
 * Stand-in for the ksoap2 SOAP client library, which no registry here serves: only the members
 * that the app calls. POSTs the envelope with the SOAPAction header through the JDK's
 * HttpURLConnection and keeps the raw reply in responseDump.
 */
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
    private final String url;
    private final int timeout;
    public boolean debug;
    public String responseDump;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request;
        try {
            request = envelope.toXml().getBytes("UTF-8");
        } catch (Exception e) {
            throw new XmlPullParserException(e.getMessage());
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request);
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream body = in) {
                byte[] buffer = new byte[8192];
                for (int n; (n = body.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, n);
                }
            }
        }
        // Unlike ksoap2, which parses the reply into the envelope and keeps responseDump only when
        // debug is set, this stub ignores debug, always sets responseDump and never fills the
        // envelope.
        responseDump = reply.toString("UTF-8");
        connection.disconnect();
    }
}
