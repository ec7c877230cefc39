/*
 * Runs a minimal HTTP/1.0 file server on the loopback interface so a player can read cached video
 * files by their path. start binds the socket and runs a daemon accept loop that handles one
 * request at a time on that thread; stop closes the socket, which ends the loop. serve reads the
 * request line, maps its path to a file, answers 404 unless the file exists inside the
 * DownLoadUtil cache directory, and otherwise streams it with a content type chosen by extension.
 */
package com.zenbefen.android.factory.video;

import com.zenbefen.android.factory.videocache.DownLoadUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

/**
 * Serves the downloaded videos to the player over HTTP on this machine (loopback, port
 * {@link #PORT}): a GET of a file's path in the video cache sends that file.
 */
public class VideoServer {
    public static final int PORT = 12345;
    private ServerSocket serverSocket;

    public void start() throws IOException {
        serverSocket = new ServerSocket();
        // Address reuse lets a restart bind the port again while an earlier socket on it is still
        // closing.
        serverSocket.setReuseAddress(true);
        // Binding to loopback makes the port reachable only from this device; a port already in
        // use makes start throw.
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        // The loop holds its own reference, so a later start that replaces serverSocket does not
        // change which socket this loop watches.
        final ServerSocket socket = serverSocket;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // After stop, accept throws, the catch swallows it, and isClosed then ends the
                // loop.
                while (!socket.isClosed()) {
                    try {
                        serve(socket.accept());
                    } catch (IOException e) {
                        // closed, or a broken request: go on until stopped
                    }
                }
            }
        }, "VideoServer");
        // A daemon thread, so the loop does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    private static void serve(Socket client) throws IOException {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
            // A request line such as "GET /x.ts HTTP/1.1" splits into three parts; a null line
            // from a closed connection becomes "null", splits into one part and gets a 404.
            String[] request = String.valueOf(reader.readLine()).split(" ");
            String line;
            // Headers up to the blank line are consumed and ignored before the answer is written.
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                // headers: nothing to read from them
            }
            OutputStream out = client.getOutputStream();
            // The query is dropped and the path URL-decoded, so "/c/a%20b.ts?x=1" becomes the file
            // "/c/a b.ts"; the path is taken from the root, not relative to the cache.
            File file = request.length > 1 ? new File(URLDecoder.decode(request[1].split("\\?")[0], "UTF-8")) : null;
            // Canonical paths resolve ".." and links before the prefix test, and the appended
            // separator keeps a sibling directory whose name merely starts with the cache
            // directory's name from matching.
            if (file == null || !file.isFile() || !file.getCanonicalPath().startsWith(new File(DownLoadUtil.getPath()).getCanonicalPath() + File.separator)) {
                out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"));
            } else {
                // .m3u8 playlists and .ts segments get their HLS types; anything else goes as
                // octet-stream.
                String type = file.getName().endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                        : file.getName().endsWith(".ts") ? "video/mp2t" : "application/octet-stream";
                // Content-Length is the file's size, so the player knows where the body ends; the
                // finally block closes the connection after each request.
                out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + file.length() + "\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                in.close();
            }
            out.flush();
        } finally {
            client.close();
        }
    }
}
