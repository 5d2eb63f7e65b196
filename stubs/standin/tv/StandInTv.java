// Stand-in for the TV (a device, not rebuilt): a small program that answers on a loopback address
// as the app's TV does, and prints each thing it receives and each answer it computes.
//   SSDP (UDP 1900): answers an M-SEARCH for the ScalarWebAPI service with its description's LOCATION.
//   HTTP (port 80): the description (friendlyName), /sony/accessControl, /sony/system, /sony/ircc,
//   /sony/appControl and the apps' icons.
//   UDP 9: Wake-on-LAN magic packets for its MAC.
//   TCP ClientSession.PORT: the remote session (pairing by code, keys, keyboard, voice).
// Run: java standin.tv.StandInTv [address [friendlyName]]; standard input takes "ime <hint>",
// "hide", "status ready|busy".
package standin.tv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import core.remote.tv.client.keys.RemoteKey;
import core.remote.tv.client.session.ClientSession;

public class StandInTv implements Closeable {
    static final String SERVICE = "urn:schemas-sony-com:service:ScalarWebAPI:1";
    static final String[][] APPS = {
            {"Video Store", "tv:app/video-store"}, {"Music", "tv:app/music"}, {"Web Browser", "tv:app/browser"}};
    static final Color[] ICON_COLORS = {new Color(0xC62828), new Color(0x2E7D32), new Color(0x1565C0)};

    private final InetAddress address;
    private final String friendlyName;
    private final String mac = "02:00:5e:10:00:01";
    private final SecureRandom random = new SecureRandom();
    private final List<String> printed = new CopyOnWriteArrayList<>();
    private final List<Closeable> closeables = new ArrayList<>();
    private final Set<String> registeredClients = ConcurrentHashMap.newKeySet();
    private final Set<String> cookies = ConcurrentHashMap.newKeySet();
    private final Set<String> pairedSessions = ConcurrentHashMap.newKeySet();
    private final List<Writer> connectedSessions = new CopyOnWriteArrayList<>();
    private volatile String pin;
    private volatile String field = "";
    private HttpServer http;

    public StandInTv(String address, String friendlyName) throws IOException {
        this.address = InetAddress.getByName(address);
        this.friendlyName = friendlyName;
    }

    public static void main(String[] args) throws IOException {
        StandInTv tv = new StandInTv(args.length > 0 ? args[0] : "127.0.0.1", args.length > 1 ? args[1] : "Stand-in TV");
        tv.start();
        tv.readCommands(System.in);
    }

    /** Takes "ime <hint>", "hide" and "status ready|busy", a line each. */
    public void readCommands(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            if (line.startsWith("ime ")) {
                askForKeyboard(line.substring(4));
            } else if (line.equals("hide")) {
                toSessions("HIDE_IME");
            } else if (line.startsWith("status ")) {
                toSessions("STATUS", line.substring(7));
            }
        }
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        http.createContext("/", this::http);
        http.start();
        final DatagramSocket ssdp = new DatagramSocket(new InetSocketAddress(address, 1900));
        final DatagramSocket wol = new DatagramSocket(new InetSocketAddress(address, 9));
        final ServerSocket session = new ServerSocket(ClientSession.PORT, 8, address);
        closeables.add(ssdp);
        closeables.add(wol);
        closeables.add(session);
        thread(() -> ssdp(ssdp));
        thread(() -> wakeOnLan(wol));
        thread(() -> {
            while (!session.isClosed()) {
                try {
                    Socket client = session.accept();
                    closeables.add(client);
                    thread(() -> session(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
        print("on " + address.getHostAddress() + " as \"" + friendlyName + "\", MAC " + mac);
    }

    @Override
    public void close() {
        if (http != null) {
            http.stop(0);
        }
        for (Closeable closeable : closeables) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Closed already.
            }
        }
    }

    /** Every line printed so far. */
    public List<String> printed() {
        return Collections.unmodifiableList(printed);
    }

    private void print(String line) {
        printed.add(line);
        System.out.println("[stand-in TV] " + line);
    }

    private static void thread(Runnable body) {
        Thread thread = new Thread(body);
        thread.setDaemon(true);
        thread.start();
    }

    // SSDP and Wake-on-LAN

    private void ssdp(DatagramSocket socket) {
        byte[] buffer = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                // Answers at once, and only searches for this service or ssdp:all. A UPnP device
                // also answers upnp:rootdevice, and it waits a random delay of up to the search's
                // MX seconds.
                if (!request.startsWith("M-SEARCH") || !(request.contains(SERVICE) || request.contains("ssdp:all"))) {
                    continue;
                }
                print("SSDP M-SEARCH from " + packet.getAddress().getHostAddress());
                // The reply leaves out the SERVER and DATE headers that UPnP lists for a search
                // reply.
                byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\n"
                        + "LOCATION: http://" + address.getHostAddress() + ":80/dd.xml\r\nST: " + SERVICE + "\r\n"
                        + "USN: uuid:stand-in-tv::" + SERVICE + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void wakeOnLan(DatagramSocket socket) {
        byte[] buffer = new byte[256];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            if (isMagicPacket(packet.getData(), packet.getLength())) {
                print("woke: Wake-on-LAN for " + mac);
            } else {
                print("UDP 9: not a magic packet for " + mac);
            }
        }
    }

    /**
     * Needs the magic sequence at the very start of the payload, whereas a Wake-on-LAN receiver
     * finds it anywhere in the frame.
     */
    boolean isMagicPacket(byte[] data, int length) {
        if (length < 102) {
            return false;
        }
        for (int i = 0; i < 6; i++) {
            if (data[i] != (byte) 0xFF) {
                return false;
            }
        }
        String[] parts = mac.split(":");
        for (int i = 6; i < 102; i++) {
            if (data[i] != (byte) Integer.parseInt(parts[(i - 6) % 6], 16)) {
                return false;
            }
        }
        return true;
    }

    // HTTP

    private void http(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        try {
            if (path.equals("/dd.xml")) {
                respond(exchange, 200, "text/xml", "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                        + "<device><friendlyName>" + friendlyName + "</friendlyName></device></root>");
            } else if (path.equals("/sony/accessControl")) {
                accessControl(exchange, body);
            } else if (path.equals("/sony/system")) {
                // Every method gets this same answer whatever the body names, while the TV's
                // system service gives each method its own result.
                print("system: " + find(body, "\"method\":\"([^\"]*)\"") + " -> WOL MAC " + mac);
                // The reply carries a fixed id whatever id the request sent, while the TV's API
                // echoes the request's id; the other replies here do the same.
                respond(exchange, 200, "application/json", "{\"result\":[[{\"option\":\"WOL\",\"value\":\"" + mac + "\"}]],\"id\":3}");
            } else if (path.equals("/sony/ircc")) {
                ircc(exchange, body);
            } else if (path.equals("/sony/appControl")) {
                appControl(exchange, body);
            } else if (path.startsWith("/icons/")) {
                icon(exchange, path);
            } else {
                respond(exchange, 404, "text/plain", "not found");
            }
        } finally {
            exchange.close();
        }
    }

    private void accessControl(HttpExchange exchange, String body) throws IOException {
        String client = find(body, "\"clientid\":\"([^\"]*)\"");
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String given = "";
        if (auth != null && auth.startsWith("Basic ")) {
            String decoded = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8);
            given = decoded.substring(decoded.indexOf(':') + 1);
        }
        if (registeredClients.contains(client)) {
            print("actRegister: " + client + " was registered before -> fresh cookie");
        } else if (pin != null && pin.equals(given)) {
            registeredClients.add(client);
            pin = null;
            print("actRegister: " + client + " gave the right PIN -> registered");
        } else {
            pin = String.format("%04d", random.nextInt(10000));
            print("actRegister: " + client + " gave PIN \"" + given + "\" -> 401; the TV shows PIN " + pin);
            respond(exchange, 401, "application/json", "{\"error\":[401,\"Unauthorized\"],\"id\":13}");
            return;
        }
        String cookie = "auth=" + Long.toHexString(random.nextLong());
        cookies.add(cookie);
        exchange.getResponseHeaders().add("Set-Cookie", cookie + "; Path=/sony/; Max-Age=1209600");
        respond(exchange, 200, "application/json", "{\"result\":[],\"id\":13}");
    }

    private boolean hasCookie(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        // Passes only when the whole Cookie header is exactly one issued auth pair. A header that
        // also holds other cookies, as RFC 6265 allows, is refused.
        return cookie != null && cookies.contains(cookie.trim());
    }

    private void ircc(HttpExchange exchange, String body) throws IOException {
        String code = find(body, "<IRCCCode>([^<]*)</IRCCCode>");
        // Only an issued cookie is taken here, though a real set that has a pre-shared key
        // configured also accepts an X-Auth-PSK header.
        if (!hasCookie(exchange)) {
            print("IRCC " + code + " without a cookie it issued -> 403");
            respond(exchange, 403, "text/plain", "forbidden");
            return;
        }
        String name = "unknown";
        for (RemoteKey key : RemoteKey.values()) {
            if (key.getCode().equals(code)) {
                name = key.name();
            }
        }
        print("IRCC " + code + " " + name);
        respond(exchange, 200, "text/xml", "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<s:Body><u:X_SendIRCCResponse xmlns:u=\"urn:schemas-sony-com:service:IRCC:1\"/></s:Body></s:Envelope>");
    }

    private void appControl(HttpExchange exchange, String body) throws IOException {
        String method = find(body, "\"method\":\"([^\"]*)\"");
        if (!hasCookie(exchange)) {
            print("appControl " + method + " without a cookie it issued -> 403");
            respond(exchange, 403, "text/plain", "forbidden");
            return;
        }
        if (method.equals("getApplicationList")) {
            StringBuilder list = new StringBuilder();
            for (int i = 0; i < APPS.length; i++) {
                list.append(i == 0 ? "" : ",").append("{\"title\":\"").append(APPS[i][0]).append("\",\"uri\":\"")
                        .append(APPS[i][1]).append("\",\"icon\":\"http://").append(address.getHostAddress())
                        .append("/icons/").append(i).append(".png\"}");
            }
            print("appControl getApplicationList -> " + APPS.length + " apps");
            respond(exchange, 200, "application/json", "{\"result\":[[" + list + "]],\"id\":60}");
        } else if (method.equals("setActiveApp")) {
            String uri = find(body, "\"uri\":\"([^\"]*)\"");
            String title = "unknown";
            for (String[] app : APPS) {
                if (app[1].equals(uri.replace("\\/", "/"))) {
                    title = app[0];
                }
            }
            print("appControl setActiveApp " + uri.replace("\\/", "/") + " -> starts " + title);
            respond(exchange, 200, "application/json", "{\"result\":[],\"id\":60}");
        } else {
            respond(exchange, 404, "application/json", "{\"error\":[12,\"No Such Method\"],\"id\":60}");
        }
    }

    private void icon(HttpExchange exchange, String path) throws IOException {
        int index = Integer.parseInt(find(path, "/icons/(\\d+)\\.png")) % ICON_COLORS.length;
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, ICON_COLORS[index].getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().add("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        exchange.getResponseBody().write(png.toByteArray());
    }

    private static String find(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group(1) : "";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void respond(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // The remote session

    private void session(Socket socket) {
        String client = null;
        String code = null;
        long audioBytes = 0;
        Writer out = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            for (String line; (line = in.readLine()) != null; ) {
                String[] message = ClientSession.decode(line);
                switch (message[0]) {
                    case "HELLO":
                        client = message[1];
                        if (pairedSessions.contains(client)) {
                            print("session: " + client + " paired before -> connected");
                            connected(out);
                        } else {
                            code = sessionCode();
                            print("session: " + client + " is new; the TV shows code " + code);
                            send(out, "PAIR");
                        }
                        break;
                    case "SECRET":
                        if (code != null && code.equalsIgnoreCase(message[1].trim())) {
                            pairedSessions.add(client);
                            code = null;
                            print("session: right code -> connected");
                            connected(out);
                        } else {
                            code = sessionCode();
                            print("session: wrong code \"" + message[1] + "\" -> refused; the TV shows code " + code);
                            send(out, "ERROR", "1");
                            send(out, "PAIR");
                        }
                        break;
                    case "CANCEL":
                        print("session: pairing cancelled");
                        socket.close();
                        return;
                    case "KEY":
                        print("session key " + message[1] + (message[2].equals("0") ? " down" : " up"));
                        break;
                    case "ACTIVE":
                        print("session active " + message[1].equals("1"));
                        break;
                    case "TEXT":
                        field = message[1];
                        print("field: \"" + field + "\"");
                        break;
                    case "ACTION":
                        print("editor action " + message[1]);
                        break;
                    case "VOICE_START":
                        audioBytes = 0;
                        print("voice start");
                        send(out, "VOICE_STARTED");
                        break;
                    case "AUDIO":
                        audioBytes += Base64.getDecoder().decode(message[1]).length;
                        break;
                    case "VOICE_STOP":
                        print("voice stop after " + audioBytes + " audio bytes");
                        send(out, "VOICE_STOPPED");
                        break;
                    default:
                        print("session: unknown message " + line);
                }
            }
        } catch (IOException e) {
            // The app went away.
        } finally {
            if (out != null) {
                connectedSessions.remove(out);
            }
            print("session closed");
        }
    }

    private String sessionCode() {
        return String.format("%04X", random.nextInt(0x10000));
    }

    private void connected(Writer out) throws IOException {
        connectedSessions.add(out);
        send(out, "CONNECTED");
        send(out, "STATUS", "ready");
    }

    private static void send(Writer out, String kind, String... args) throws IOException {
        synchronized (out) {
            out.write(ClientSession.encode(kind, args) + "\n");
            out.flush();
        }
    }

    private void toSessions(String kind, String... args) {
        for (Writer out : connectedSessions) {
            try {
                send(out, kind, args);
            } catch (IOException e) {
                connectedSessions.remove(out);
            }
        }
    }

    /** Asks the connected app for the keyboard, for a text field with this hint. */
    public void askForKeyboard(String hint) {
        print("asks for the keyboard: \"" + hint + "\"");
        toSessions("SHOW_IME", "1", "3", hint, field, String.valueOf(field.length()), String.valueOf(field.length()));
    }
}
