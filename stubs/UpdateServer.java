// Stand-in for the maker's update server (Updater.BASE), which can't be had here.
// GET /version.json and any other file of FOLDER (the APK that version.json's url names);
// POST /log?k=... appends the request body and a newline to FOLDER/log.txt and answers 200; anything else, 404.
// Runs on loopback:  java stubs/UpdateServer.java PORT FOLDER
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class UpdateServer {
  public static void main(String[] args) throws IOException {
    Path folder = Path.of(args[1]).toAbsolutePath().normalize();
    HttpServer server =
        HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
    server.createContext("/", exchange -> {
      try {
        answer(exchange, folder);
      } finally {
        exchange.close();
      }
    });
    server.start();
    System.out.println("update server: http://127.0.0.1:" + args[0] + " serves " + folder);
  }

  private static void answer(HttpExchange exchange, Path folder) throws IOException {
    String method = exchange.getRequestMethod();
    String path = exchange.getRequestURI().getPath();
    if (method.equals("POST") && path.equals("/log")) {
      byte[] body = (new String(exchange.getRequestBody().readAllBytes(), "UTF-8") + "\n").getBytes("UTF-8");
      Files.write(folder.resolve("log.txt"), body, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
      exchange.sendResponseHeaders(200, -1);
      return;
    }
    Path file = folder.resolve(path.substring(1)).normalize();
    if (!method.equals("GET") || !file.startsWith(folder) || !Files.isRegularFile(file)) {
      exchange.sendResponseHeaders(404, -1);
      return;
    }
    byte[] data = Files.readAllBytes(file);
    exchange.sendResponseHeaders(200, data.length);
    exchange.getResponseBody().write(data);
  }
}
