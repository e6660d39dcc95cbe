/*
 * Stand-in for a network printer (raw TCP, port 9100 style): a small listener on 127.0.0.1 that
 * appends every byte it receives to a file. Runs, tests and the example point a LAN printer's host
 * setting at it.
 */
package stubs.printer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

public class TcpPrinter implements AutoCloseable {
    private final ServerSocket server;
    private final File file;

    /** Listens on 127.0.0.1 at the given port (0: any free port) and writes to file. */
    public TcpPrinter(int port, File file) throws IOException {
        this.file = file;
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptLoop, "tcp-printer");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** All bytes received so far. */
    public synchronized byte[] received() throws IOException {
        return file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread reader = new Thread(() -> read(socket), "tcp-printer-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void read(Socket socket) {
        byte[] buffer = new byte[4096];
        try (InputStream in = socket.getInputStream()) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                synchronized (this) {
                    try (OutputStream out = new FileOutputStream(file, true)) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    /** Runs a printer until killed: TcpPrinter PORT FILE. */
    public static void main(String[] args) throws Exception {
        TcpPrinter printer = new TcpPrinter(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("printer listening on 127.0.0.1:" + printer.getPort() + ", writing " + args[1]);
        Thread.currentThread().join();
    }
}
