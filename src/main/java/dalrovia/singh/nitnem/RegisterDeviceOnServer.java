/*
 * Sends one registration request over plain HTTP. The URL is built from the GlobalApp host, path
 * and parameter fields, with the caller's query in between, and an OK reply must be JSON with a
 * "response" key. The class is a Runnable so the network call can run off the main thread, where
 * Android forbids network access. Every exception is printed and swallowed, so the caller gets no
 * result and no failure signal.
 */
package dalrovia.singh.nitnem;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class RegisterDeviceOnServer implements Runnable {

    String query;
    public RegisterDeviceOnServer(String query)
    {
        this.query=query;
    }
    @Override
    public void run()
    {
        try
        {

            // query goes verbatim between registerPath and "&registerParams", so it must already
            // be URL-encoded.
            URL url = new URL("http://"+GlobalApp.domainName1+GlobalApp.registerPath+query+"&"+GlobalApp.registerParams);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            // The body is read only for an OK status; any other status goes straight to
            // disconnect.
            if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(c.getInputStream()));
                StringBuffer buffer = new StringBuffer();
                String response = null;
                while ((response = bufferedReader.readLine()) != null) {
                    buffer.append(response);
                }
                bufferedReader.close();

                JSONObject jsonObject = new JSONObject(buffer.toString());
                // getString throws when "response" is missing, and that exception is caught and
                // printed below.
                jsonObject.getString("response");
            }
            c.disconnect();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }
}
