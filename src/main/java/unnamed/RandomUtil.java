package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Random numbers for the game, and the HTTP request to the online score service.
 */
public final class RandomUtil {

    /**
     * The online score service; the Score-Server setting replaces it.
     */
    public static String serverAddress = "http://arcade.example/highscore";

    private static final Random random = new Random();

    public static final void seed() {
        random.setSeed(System.currentTimeMillis());
    }

    /**
     * Returns 0 to n - 1.
     */
    public static final int nextInt(int n) {
        return random.nextInt(n);
    }

    /**
     * Posts the request to the address with the device id as User-Agent and returns the reply's
     * text. A failed connection throws.
     */
    public static final String sendRequest(String request, String deviceId, String address) throws IOException {
        HttpConnection connection = (HttpConnection) Connector.open(address, Connector.READ_WRITE, true);
        try {
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("User-Agent", deviceId);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.openOutputStream();
            out.write(request.getBytes());
            out.close();

            InputStream in = connection.openInputStream();
            StringBuffer reply = new StringBuffer();
            int c;
            while ((c = in.read()) != -1) {
                reply.append((char) c);
            }
            in.close();
            return reply.toString();
        } finally {
            connection.close();
        }
    }
}
