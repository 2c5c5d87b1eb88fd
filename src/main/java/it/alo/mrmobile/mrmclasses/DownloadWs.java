package it.alo.mrmobile.mrmclasses;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Invia un codice OTP al servizio indicato da otpURL nelle impostazioni (preferences.xml) e ne
 * tiene la risposta, <data>...</data> con i dati del MoneyGate cifrati. Va eseguita fuori dal
 * thread della UI.
 */
public class DownloadWs {

    private String otpCode;
    private String result = "";

    public DownloadWs(String otpCode) {
        this.otpCode = otpCode;
    }

    public void postData() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(MRM_Globals.getOtpUrl()).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(("code=" + URLEncoder.encode(otpCode, "UTF-8")).getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            result = reply.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
    }

    public String getResult() {
        return result;
    }
}
