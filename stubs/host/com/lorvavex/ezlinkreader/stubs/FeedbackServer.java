/*
 * Stand-in for the app's feedback server (not reachable here): a local HTTP server on
 * localhost:18642 that stores each JSON body POSTed to /report/station and
 * /report/transaction_type and answers 200. Run main to keep one up by hand.
 */
package com.lorvavex.ezlinkreader.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Feedback server on localhost:18642 keeping the posted bodies per path.
 */
public class FeedbackServer {

    public static final int PORT = 18642;
    public static final String STATION_PATH = "/report/station";
    public static final String TRANSACTION_TYPE_PATH = "/report/transaction_type";
    private static final long WAIT_MILLIS = 5000;

    private final HttpServer server;
    private final Map<String, List<String>> bodies = new HashMap<String, List<String>>();

    private FeedbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getHttpContext().getPath();
                if (!"POST".equals(exchange.getRequestMethod())) {
                    exchange.sendResponseHeaders(405, -1);
                    exchange.close();
                    return;
                }
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                System.out.println("feedback " + path + ": " + body);
                synchronized (FeedbackServer.this) {
                    bodies.get(path).add(body);
                    FeedbackServer.this.notifyAll();
                }
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        };
        for (String path : new String[] {STATION_PATH, TRANSACTION_TYPE_PATH}) {
            bodies.put(path, new ArrayList<String>());
            server.createContext(path, handler);
        }
    }

    /**
     * Starts a server on localhost:18642 with no stored bodies.
     */
    public static FeedbackServer start() throws IOException {
        FeedbackServer feedbackServer = new FeedbackServer();
        feedbackServer.server.start();
        return feedbackServer;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The bodies posted to STATION_PATH or TRANSACTION_TYPE_PATH so far, oldest first.
     */
    public synchronized List<String> getBodies(String path) {
        return new ArrayList<String>(bodies.get(path));
    }

    /**
     * Waits up to 5 seconds for a body posted to the path and returns the first one, or null.
     */
    public synchronized String waitForBody(String path) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        List<String> list = bodies.get(path);
        while (list.isEmpty() && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return list.isEmpty() ? null : list.get(0);
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("feedback server listening on http://localhost:" + PORT
                + STATION_PATH + " and " + TRANSACTION_TYPE_PATH);
    }
}
