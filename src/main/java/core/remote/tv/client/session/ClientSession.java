/*
 * Runs one line-based TCP conversation with the TV. open connects and queues HELLO, and a
 * dedicated reader thread then hands each decoded incoming line to the Listener. Sends are queued
 * on a single-thread executor, so they leave in call order and off the caller's thread. Ending
 * either way shuts the executor, after which sends are dropped, and onClosed reports why.
 */
package core.remote.tv.client.session;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * One connection to the TV's remote session: TCP to {@link #PORT}, one message a line of UTF-8 text
 * in each direction. A line is a kind and its arguments, each URL-encoded, separated by tabs.
 *
 * <p>The client says HELLO with its id, then answers what the TV asks: PAIR (the TV shows a code,
 * answered by SECRET), CONNECTED, ERROR code, STATUS ready, SHOW_IME, HIDE_IME, COMPLETIONS,
 * VOICE_STARTED and VOICE_STOPPED. The client sends KEY, ACTIVE, TEXT, ACTION, VOICE_START, AUDIO,
 * VOICE_STOP and CANCEL.
 */
public class ClientSession {
    public static final int PORT = 6466;
    /**
     * open gives up with SessionException if the connection is not made within 5 seconds.
     */
    static final int CONNECT_TIMEOUT_MILLIS = 5000;

    public interface Listener {
        void onMessage(ClientSession session, String kind, String[] args);

        /** The session ended: cause is null when this side closed it. */
        void onClosed(ClientSession session, SessionException cause);
    }

    /** A broken or refused exchange with the TV. */
    public static class SessionException extends Exception {
        public SessionException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private final InetAddress address;
    private final String clientId;
    private final Listener listener;
    /**
     * With one thread, queued writes never overlap and they keep the order in which send was
     * called.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private Socket socket;
    private Writer out;
    /**
     * The flag is volatile because close runs on the writer or caller thread while read checks it
     * on the reader thread.
     */
    private volatile boolean closing;

    public ClientSession(InetAddress address, String clientId, Listener listener) {
        this.address = address;
        this.clientId = clientId;
        this.listener = listener;
    }

    /** Connects and says hello, then reads the TV's messages on a thread of its own. Blocks. */
    public void open() throws SessionException {
        final BufferedReader in;
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(address, PORT), CONNECT_TIMEOUT_MILLIS);
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Shutting the executor on failure makes any later send fall into the rejected branch
            // instead of writing to a stream that was never made.
            writer.shutdown();
            throw new SessionException("The TV cannot be reached", e);
        }
        // HELLO is queued before the reader starts, so it is the first line this session sends.
        send("HELLO", clientId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                read(in);
            }
        }).start();
    }

    private void read(BufferedReader in) {
        SessionException cause = null;
        try {
            for (String line; (line = in.readLine()) != null; ) {
                String[] parts = decode(line);
                // An empty line decodes to one empty part, which gives the kind "" and no
                // arguments.
                String[] args = new String[parts.length - 1];
                System.arraycopy(parts, 1, args, 0, args.length);
                // onMessage runs on the reader thread, so a listener that touches views must move
                // to the main thread itself.
                listener.onMessage(this, parts[0], args);
            }
            // End of stream and a read error both produce a cause, but a close begun on this side
            // reports null instead.
            cause = new SessionException("The TV closed the session", null);
        } catch (IOException e) {
            cause = new SessionException("The session broke", e);
        }
        writer.shutdown();
        listener.onClosed(this, closing ? null : cause);
    }

    /** Sends one message, in order, off the caller's thread. */
    public void send(String kind, String... args) {
        final String line = encode(kind, args);
        try {
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        out.write(line + "\n");
                        out.flush();
                    } catch (IOException e) {
                        // A failed write closes the socket, which ends the reader's loop and so
                        // leads to onClosed.
                        close();
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            // The session has ended: nothing more goes out.
        }
    }

    /** Sends a last message, then closes the session once that has gone out. */
    public void closeAfter(String kind, String... args) {
        // The flag is set before sending, so the reader reports a null cause even if the TV hangs
        // up first.
        closing = true;
        send(kind, args);
        try {
            // The close task queues behind the last message, so the socket closes only after that
            // line is flushed.
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    close();
                }
            });
        } catch (RejectedExecutionException e) {
            close();
        }
    }

    public void close() {
        closing = true;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // Closed already.
        }
    }

    public static String encode(String kind, String... args) {
        StringBuilder line = new StringBuilder(kind);
        try {
            // URLEncoder turns tabs into %09 and newlines into %0A, so an argument can't split the
            // line. Spaces become +, so TEXT with "a b" gives TEXT, a tab, then a+b; the kind is
            // written as given.
            for (String arg : args) {
                line.append('\t').append(URLEncoder.encode(arg, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return line.toString();
    }

    public static String[] decode(String line) {
        // The -1 limit keeps trailing empty arguments, so KEY followed by a tab and nothing
        // decodes to KEY and one empty string.
        String[] parts = line.split("\t", -1);
        try {
            for (int i = 1; i < parts.length; i++) {
                parts[i] = URLDecoder.decode(parts[i], "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return parts;
    }
}
