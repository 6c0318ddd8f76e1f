package standin.nvt;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for a Novatek Wi-Fi DVR on loopback: its HTTP command API (GET /?custom=1&cmd=N with
 * &par= or &str=, answered as the device's XML: Cmd, Status and the command's values, one tag a line),
 * file downloads by the file's card path (with Range, so a download can resume), each file's
 * thumbnail (a photo's own image at its path with .THM for .JPG or .PNG; a small JPEG frame at a
 * file's path with ?custom=1&cmd=4001), and the firmware upload (POST cmd 5001, the multipart
 * body's file part). It answers from what it keeps: the files on its card, the settings set so far,
 * recording, mode, the Wi-Fi it serves, and the firmware it was sent, whose upgrade (5002) goes on
 * a quarter a poll and leaves the camera on the image's version (an image's first line names it:
 * "<product> firmware <version>"). One handler per command (4001, a picture and no XML, is answered
 * with the downloads); an unknown command answers status -256. A reply that is a list (live-view
 * link, Wi-Fi, menu) comes as the device sends it, in <LIST> without Cmd and Status. Its notification
 * socket takes the phone's connection and holds it. start() sets the system properties nvt.host and
 * nvt.notify.port, which the app reads in place of the DVR's address 192.168.1.254 and port 3333.
 */
public final class NvtCamera {

    /** One command: the command's par or str (null when absent; a POST's body) in, the reply's lines from Status on out. */
    public interface Command {
        String answer(NvtCamera camera, int cmd, String arg);
    }

    /** The card: path as the device names it (A:\CARDV\MOVIE\x.MP4) to the file's content. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Setting command to its last value. */
    public final Map<Integer, String> settings = new ConcurrentHashMap<>();
    public final Map<Integer, Command> commands = new ConcurrentHashMap<>();
    public String product = "NVT-DVR", version = "1.0.0", imei = "860000000000001";
    /** What 3012's String gives before the version: the firmware's line (the HC 4G camera's "GL.4G."). */
    public String line = "";
    /** The Wi-Fi the camera serves, as 3029 gives it and 3003 sets it. */
    public String ssid = "NVT-DVR";
    /** The card's state as 3024 gives it: 1 inserted, 0 none. */
    public int card = 1;
    /** Where the device's GPS puts the car; 0,0 while it has no fix. */
    public double latitude, longitude;
    public byte[] firmware;
    /** The upgrade's progress (5002) since the firmware arrived. */
    int upgraded;
    long recordingSince;
    boolean upgradePrepared;
    private final HttpServer server;
    private final ServerSocket notify;
    private final List<Socket> phones = new CopyOnWriteArrayList<>();

    private NvtCamera() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        notify = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        for (int cmd : new int[]{2002, 2003, 2007, 2008, 2011, 2012, 2015, 3001, 3004, 3005, 3006, 3018, 3034, 8052, 8603}) {
            commands.put(cmd, NvtCamera::set);
        }
        commands.put(2001, NvtCamera::record);
        commands.put(3021, (c, cmd, arg) -> ok(""));
        commands.put(3022, (c, cmd, arg) -> ok(""));
        commands.put(3003, (c, cmd, arg) -> { if (arg == null) return status(-1); c.ssid = arg; return ok(""); });
        commands.put(3029, (c, cmd, arg) -> "<LIST>\n<SSID>" + c.ssid + "</SSID>\n<PASSPHRASE>" + c.settings.getOrDefault(3004, "12345678") + "</PASSPHRASE>\n</LIST>\n");
        commands.put(2016, (c, cmd, arg) -> ok(value(c.recordingSince == 0 ? 0 : (System.currentTimeMillis() - c.recordingSince) / 1000)));
        commands.put(1001, NvtCamera::takePhoto);
        commands.put(2017, NvtCamera::takePhoto);
        commands.put(2019, (c, cmd, arg) -> "<LIST>\n<MovieLiveViewLink>rtsp://" + c.host() + "/xxx.mov</MovieLiveViewLink>\n</LIST>\n");
        commands.put(3012, (c, cmd, arg) -> ok("<String>" + c.line + c.version + "</String>\n<Product>" + c.product + "</Product>\n<Version>" + c.version + "</Version>\n"));
        commands.put(3014, NvtCamera::allSettings);
        commands.put(3024, (c, cmd, arg) -> ok(value(c.card)));
        commands.put(3010, (c, cmd, arg) -> { if (c.card == 0) return status(-1); c.files.clear(); return ok(""); });
        commands.put(3031, NvtCamera::menu);
        commands.put(3015, NvtCamera::fileList);
        commands.put(3016, (c, cmd, arg) -> ok(""));
        commands.put(3017, (c, cmd, arg) -> ok(value(64L * 1024 * 1024 * 1024 - c.files.values().stream().mapToLong(b -> b.length).sum())));
        commands.put(8600, (c, cmd, arg) -> ok("<String>" + c.imei + "</String>\n"));
        commands.put(8601, (c, cmd, arg) -> ok("<String>" + c.imei + "</String>\n<Glatitude>" + c.latitude + "</Glatitude>\n<Glongitude>" + c.longitude + "</Glongitude>\n"));
        commands.put(8604, NvtCamera::clip);
        commands.put(8602, (c, cmd, arg) -> ok(value(c.settings.getOrDefault(3001, "1"))));
        commands.put(4003, NvtCamera::delete);
        commands.put(3011, (c, cmd, arg) -> { c.settings.clear(); return ok(""); });
        commands.put(2106, (c, cmd, arg) -> { c.recordingSince = 0; return ok(""); });
        commands.put(5003, (c, cmd, arg) -> { c.upgradePrepared = true; return ok(""); });
        commands.put(5004, (c, cmd, arg) -> status(c.upgradePrepared ? 100 : -1));
        commands.put(5001, (c, cmd, arg) -> { c.firmware = arg == null ? null : arg.getBytes(StandardCharsets.ISO_8859_1); c.upgraded = 0; return status(arg == null ? -1 : 0); });
        commands.put(5002, NvtCamera::upgrade);
    }

    public static NvtCamera start() throws IOException {
        NvtCamera camera = new NvtCamera();
        camera.server.start();
        Thread accept = new Thread(camera::acceptPhones, "nvt-notify");
        accept.setDaemon(true);
        accept.start();
        System.setProperty("nvt.host", camera.host());
        System.setProperty("nvt.notify.port", String.valueOf(camera.notify.getLocalPort()));
        return camera;
    }

    public void stop() {
        server.stop(0);
        try {
            notify.close();
            for (Socket phone : phones) phone.close();
        } catch (IOException ignored) {
        }
        System.clearProperty("nvt.host");
        System.clearProperty("nvt.notify.port");
    }

    /** The notification socket: each phone that connects is held, what it sends (its heartbeat) read and dropped. */
    private void acceptPhones() {
        while (!notify.isClosed()) {
            try {
                Socket phone = notify.accept();
                phones.add(phone);
                Thread read = new Thread(() -> {
                    try (InputStream in = phone.getInputStream()) {
                        while (in.read(new byte[64]) >= 0) {
                            // the phone's heartbeat needs no answer
                        }
                    } catch (IOException ignored) {
                    }
                    phones.remove(phone);
                }, "nvt-notify-phone");
                read.setDaemon(true);
                read.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    private static String set(NvtCamera c, int cmd, String arg) {
        if (arg == null) return status(-1);
        c.settings.put(cmd, arg);
        return ok("");
    }

    private static String record(NvtCamera c, int cmd, String arg) {
        c.recordingSince = "1".equals(arg) ? System.currentTimeMillis() : 0;
        return ok("");
    }

    private static String takePhoto(NvtCamera c, int cmd, String arg) {
        String name = String.format("%tY_%<tm%<td_%<tH%<tM%<tS_%03d.JPG", System.currentTimeMillis(), c.files.size());
        String path = "A:\\CARDV\\PHOTO\\" + name;
        c.files.put(path, jpeg(640, 360, new Color(70, 110, 160)));
        return ok("<File>\n<NAME>" + name + "</NAME>\n<FPATH>" + path + "</FPATH>\n</File>\n<FREEPICNUM>9999</FREEPICNUM>\n");
    }

    /** The clip that 8603 par=1 asked for: cut and stored (status 2, its path as /sd01/...), or status -1 when none was asked. */
    private static String clip(NvtCamera c, int cmd, String arg) {
        if (!"1".equals(c.settings.remove(8603))) return status(-1);
        String name = String.format("%tY_%<tm%<td_%<tH%<tM%<tS_%03d.MP4", System.currentTimeMillis(), c.files.size());
        c.files.put("A:\\CARDV\\EMR\\" + name, new byte[16]);
        return "<Status>2</Status>\n<FPATH>/sd01/CARDV/EMR/" + name + "</FPATH>\n";
    }

    /** The upgrade of the firmware sent: a quarter further each poll; done, the camera runs the image's version. */
    private static String upgrade(NvtCamera c, int cmd, String arg) {
        if (c.firmware == null) return status(-1);
        if (c.upgraded < 100 && (c.upgraded += 25) == 100) {
            Matcher named = Pattern.compile("^\\S+ firmware (\\S+)").matcher(new String(c.firmware, StandardCharsets.ISO_8859_1));
            if (named.find()) c.version = named.group(1);
        }
        return status(c.upgraded);
    }

    private static String allSettings(NvtCamera c, int cmd, String arg) {
        StringBuilder xml = new StringBuilder(ok(""));
        c.settings.forEach((k, v) -> xml.append("<Cmd>").append(k).append("</Cmd>\n<Status>").append(v).append("</Status>\n"));
        return xml.toString();
    }

    /** Each file with its name, path, size and the time its name gives (yyyy_MMdd_HHmmss_...). */
    private static String fileList(NvtCamera c, int cmd, String arg) {
        StringBuilder xml = new StringBuilder(ok(""));
        c.files.forEach((path, bytes) -> {
            String name = path.substring(path.lastIndexOf('\\') + 1);
            String t = name.replaceAll("[^0-9]", "") + "00000000000000";
            xml.append("<File>\n<NAME>").append(name).append("</NAME>\n<FPATH>").append(path)
                    .append("</FPATH>\n<SIZE>").append(bytes.length).append("</SIZE>\n<TIMECODE>0</TIMECODE>\n<TIME>")
                    .append(String.format("%s/%s/%s %s:%s:%s", t.substring(0, 4), t.substring(4, 6), t.substring(6, 8),
                            t.substring(8, 10), t.substring(10, 12), t.substring(12, 14)))
                    .append("</TIME>\n<ATTR>32</ATTR>\n</File>\n");
        });
        return xml.toString();
    }

    /** The setting menu (3031), from menu.tsv: each setting command with its options, by index. */
    private static String menu(NvtCamera c, int cmd, String arg) {
        StringBuilder xml = new StringBuilder("<LIST>\n");
        try (BufferedReader rows = new BufferedReader(new InputStreamReader(
                NvtCamera.class.getResourceAsStream("menu.tsv"), StandardCharsets.UTF_8))) {
            String row;
            while ((row = rows.readLine()) != null) {
                String[] cells = row.split("\t");
                xml.append("<Item>\n<Cmd>").append(cells[0]).append("</Cmd>\n<Name>").append(cells[1]).append("</Name>\n<MenuList>\n");
                for (int i = 2; i < cells.length; i++) {
                    xml.append("<Option>\n<Index>").append(i - 2).append("</Index>\n<Id>").append(cells[i]).append("</Id>\n</Option>\n");
                }
                xml.append("</MenuList>\n</Item>\n");
            }
        } catch (IOException e) {
            return status(-1);
        }
        return xml.append("</LIST>\n").toString();
    }

    private static String delete(NvtCamera c, int cmd, String arg) {
        return status(arg != null && c.files.remove(arg) != null ? 0 : -1);
    }

    private static String ok(String lines) {
        return status(0) + lines;
    }

    private static String value(Object value) {
        return "<Value>" + value + "</Value>\n";
    }

    private static String status(int status) {
        return "<Status>" + status + "</Status>\n";
    }

    private void serve(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = new ConcurrentHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1));
            }
        }
        if (!params.containsKey("cmd") || "4001".equals(params.get("cmd"))) {
            download(exchange, params.containsKey("cmd"));
            return;
        }
        int cmd = Integer.parseInt(params.get("cmd"));
        String arg = "POST".equals(exchange.getRequestMethod())
                ? filePart(exchange.getRequestHeaders().getFirst("Content-Type"), new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1))
                : params.containsKey("par") ? params.get("par") : params.get("str");
        Command command = commands.get(cmd);
        String answer = command == null ? status(-256) : command.answer(this, cmd, arg);
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" + (answer.startsWith("<LIST>") ? answer
                : "<Function>\n<Cmd>" + cmd + "</Cmd>\n" + answer + "</Function>\n");
        send(exchange, 200, xml.getBytes(StandardCharsets.UTF_8), 0);
    }

    /**
     * A file of the card by its path (/CARDV/MOVIE/x.MP4 for A:\CARDV\MOVIE\x.MP4), from the Range's start if given;
     * a photo's thumbnail (its .THM) is the photo, a file's 4001 a small frame.
     */
    private void download(HttpExchange exchange, boolean thumbnail) throws IOException {
        String path = "A:" + exchange.getRequestURI().getPath().replace('/', '\\');
        byte[] file = path.endsWith(".THM") ? files.getOrDefault(path.replaceAll("THM$", "JPG"), files.get(path.replaceAll("THM$", "PNG")))
                : files.get(path);
        if (file != null && thumbnail) file = jpeg(160, 90, Color.DARK_GRAY);
        if (file == null) {
            send(exchange, 404, new byte[0], 0);
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
        }
        send(exchange, from > 0 ? 206 : 200, file, from);
    }

    private static void send(HttpExchange exchange, int code, byte[] body, int from) throws IOException {
        exchange.sendResponseHeaders(code, body.length - from == 0 ? -1 : body.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body, from, body.length - from);
        }
    }

    /** A multipart/form-data body's file part (the one with a filename), or the body as it is when it is no multipart. */
    private static String filePart(String type, String body) {
        if (type == null || !type.startsWith("multipart/form-data") || !type.contains("boundary=")) return body;
        String delimiter = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        for (String part : body.split(java.util.regex.Pattern.quote(delimiter))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("filename=")) {
                return part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            }
        }
        return null;
    }

    /** A picture as the camera's sensor gives one: a JPEG of the size, in one colour. */
    public static byte[] jpeg(int width, int height, Color colour) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
