/*
 * Stand-in for the currency rates server that Update Rates downloads from, which cannot be had here.
 * It answers every GET on the loopback address with the rates data file, whether the request names
 * it directly or comes through it as an HTTP proxy: the MIDlet's own URL stays as it is, and the
 * JVM that runs MicroEmulator is pointed at this server with http.proxyHost and http.proxyPort.
 *
 * java stubs/rates/RatesServer.java PORT [FILE]
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class RatesServer {

    public static HttpServer start(int port, final Path file) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] body = Files.readAllBytes(file);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/rates/Currencies_Data.txt");
        start(Integer.parseInt(args[0]), file);
        System.out.println("Serving " + file + " on 127.0.0.1:" + args[0]);
    }
}
