package com.apptimize.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Stands in for the dashboard of a live session: a TCP server on 127.0.0.1 taking one JSON message per line.
// The session is the connection the SDK last sent a line on; the stand-in sends it what a test hands over and keeps
// every line it got. HTTP requests reaching the same address (the SDK's other calls) get a 404 and are closed.
public final class DashboardStandIn implements AutoCloseable {
    private final ServerSocket server;
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final List<Socket> sessions = new CopyOnWriteArrayList<>();
    private final List<Socket> closed = new CopyOnWriteArrayList<>();
    private volatile Socket session;

    public DashboardStandIn() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    new Thread(() -> serve(s)).start();
                }
            } catch (IOException ignored) {
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    private void serve(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.matches("[A-Z]+ \\S+ HTTP/1\\.[01]")) {
                    s.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                            .getBytes(StandardCharsets.US_ASCII));
                    s.close();
                    return;
                }
                if (!sessions.contains(s)) {
                    sessions.add(s);
                }
                session = s;
                received.add(line);
            }
        } catch (IOException ignored) {
        }
        if (sessions.contains(s)) {
            closed.add(s);
        }
    }

    public void send(String line) throws IOException {
        OutputStream out = session.getOutputStream();
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    public List<String> received() {
        return received;
    }

    // Connections that sent at least one line, in order, and those of them the SDK has closed since.
    public List<Socket> sessions() {
        return sessions;
    }

    public List<Socket> closed() {
        return closed;
    }

    @Override
    public void close() throws IOException {
        server.close();
        for (Socket s : sessions) {
            s.close();
        }
    }
}
