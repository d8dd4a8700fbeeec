/*
 * Stand-in for the online score service, which is a game's server and is not rebuilt here: a tiny
 * HTTP server on 127.0.0.1 that reads FreeFall's upload fields (RequestBuilder.build), keeps and
 * prints each accepted upload, and replies "1000" when the service id and key are its own, the
 * user has 8 digits, the code 4 and the score is a number; "1001" otherwise.
 *
 * Run: java stubs/ScoreServer.java PORT SERVICE_ID SERVICE_KEY
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ScoreServer {

    public static void main(String[] args) throws Exception {
        String serviceId = args[1];
        String serviceKey = args[2];
        Vector uploads = new Vector();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            Map fields = new HashMap();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                fields.put(pair.substring(0, Math.max(eq, 0)), pair.substring(eq + 1));
            }
            String user = "" + fields.get("user");
            String score = "" + fields.get("score");
            boolean accepted = serviceId.equals(fields.get("serviceId")) && serviceKey.equals(fields.get("serviceKey"))
                    && user.matches("[0-9]{8}") && ("" + fields.get("code")).matches("[0-9]{4}") && score.matches("[0-9]+");
            if (accepted) {
                uploads.addElement(user + ":" + score);
                System.out.println("upload " + uploads.size() + ": user=" + user + " score=" + score + " level=" + fields.get("level"));
            }
            byte[] reply = (accepted ? "1000" : "1001").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        System.out.println("score server on http://127.0.0.1:" + args[0] + "/highscore");
    }
}
