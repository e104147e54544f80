// Stand-in for the broker's back-end, which can't be had here: the video-witness servlet
// (VIDEO_SERVER_URL, funcNo requests to /servlet/json), the video upload gateway that 501939 names,
// the photo upload URL and the file download the page hands in. Real state: the witness queue and
// the staff seats in memory, photos and videos in the data dir, whose files it also serves over GET.
//
//   java stubs/server/AccountServer.java <port> <data dir> [staff seats] [pass similarity]
//
// Answers {"error_no":"0","error_info":"…","results":[{…}]}; a wrong request gets a negative error_no.
// The gateway speaks HTTPS with the JVM's key store (javax.net.ssl.keyStore): the build makes
// target/gateway.p12 (password "gateway"), which the tests' JVM also takes as its trust store.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

public class AccountServer {

    /** funcNo of the photo upload (CameraActivity's preview): stores the picture as the customer's photo of img_type. */
    public static final String FUNC_UPLOAD_IMAGE = "501520";
    /** img_type of the ID photo that 501932 compares the face with. */
    public static final String ID_PHOTO = "4";

    private final HttpServer server;
    private HttpsServer gateway;
    private final File dir;
    /** Staff seats online. */
    public volatile int seats;
    /** Similarity (0-100) from which a face passes. */
    public volatile int passSimilarity;

    private final List<String> queue = new ArrayList<String>();        // live witness queue, user_ids
    private final List<String> reviews = new ArrayList<String>();      // uploaded offline videos waiting for a seat
    private final Set<String> seated = new LinkedHashSet<String>();    // customers a seat has taken
    private final Set<String> uploaded = new HashSet<String>();        // customers whose video is stored
    private final Set<String> tokens = new HashSet<String>();          // upload tokens issued by 501939

    public AccountServer(int port, File dir, int seats, int passSimilarity) throws IOException {
        this.dir = dir;
        this.seats = seats;
        this.passSimilarity = passSimilarity;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/servlet/json", exchange -> answer(exchange, call(exchange)));
        server.createContext("/", this::download);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        AccountServer server = new AccountServer(Integer.parseInt(args[0]), new File(args[1]),
                args.length > 2 ? Integer.parseInt(args[2]) : 1, args.length > 3 ? Integer.parseInt(args[3]) : 80);
        System.out.println("AccountServer on 127.0.0.1:" + server.port() + ", data in " + args[1]);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        if (gateway != null) {
            gateway.stop(0);
        }
    }

    /** host:port of the video upload gateway, started on first use. */
    private String gateway() throws IOException {
        if (gateway == null) {
            gateway = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            try {
                gateway.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
            gateway.createContext("/servlet/json", exchange -> answer(exchange, call(exchange)));
            gateway.start();
        }
        return "127.0.0.1:" + gateway.getAddress().getPort();
    }

    private synchronized String call(HttpExchange exchange) throws IOException {
        Map<String, Object> in = form(exchange);
        String funcNo = text(in, "funcNo");
        String user = text(in, "user_id");
        if (!"501581".equals(funcNo) && user.isEmpty()) {
            return error(-1, "user_id不能为空");
        }
        switch (funcNo) {
        case "501581":
            return ok("在线坐席" + seats + "个", "result", String.valueOf(seats));
        case "501570":
            if (!queue.contains(user) && !seated.contains(user)) {
                queue.add(user);
            }
            return ok("排队成功");
        case "501586":
            return ok("排队人数", "count", String.valueOf(Math.max(queue.indexOf(user), 0)));
        case "501575":
            seat();
            return ok(seated.contains(user) ? "坐席已受理" : "等待坐席", "flag", seated.contains(user) ? "1" : "0");
        case "501597":
            queue.remove(user);
            return ok("已取消排队");
        case "501596":
            queue.remove(user);
            reviews.remove(user);
            seated.remove(user);
            return ok("已退出");
        case "501526":
            return store(in, "photo", new File(dir, "photos/" + user + "_live.jpg"), "照片上传成功");
        case FUNC_UPLOAD_IMAGE:
            return store(in, "file", new File(dir, "photos/" + user + "_" + text(in, "img_type") + ".jpg"), "影像上传成功");
        case "501932":
            return compare(in, user);
        case "501939":
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            return ok("视频服务", "uploadToken", token, "gateway", gateway());
        case "501933":
            return uploadVideo(in, user);
        case "501990":
            seat();
            int ahead = 0;
            for (String other : reviews) {
                if (other.equals(user)) {
                    break;
                }
                ahead++;
            }
            return ok("审核排队", "upload_flag", uploaded.contains(user) ? "1" : "0", "queue_index", String.valueOf(ahead));
        default:
            return error(-2, "功能号" + funcNo + "不存在");
        }
    }

    /** Free seats take the head of the live queue, then the oldest uploaded video. */
    private void seat() {
        while (seated.size() < seats && (!queue.isEmpty() || !reviews.isEmpty())) {
            seated.add(queue.isEmpty() ? reviews.remove(0) : queue.remove(0));
        }
    }

    private String store(Map<String, Object> in, String key, File file, String info) throws IOException {
        byte[] data = in.get(key) instanceof byte[] ? (byte[]) in.get(key) : decodeBase64(text(in, key));
        if (data == null || data.length == 0) {
            return error(-3, key + "不能为空");
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return ok(info, "filepath", file.getName());
    }

    private String uploadVideo(Map<String, Object> in, String user) throws IOException {
        String token = text(in, "uploadToken");
        if (!token.isEmpty() && !tokens.remove(token)) {
            return error(-4, "上传令牌无效");
        }
        for (Object value : in.values()) {
            if (value instanceof byte[]) {
                String answer = store(in, keyOf(in, value), new File(dir, "videos/" + user + ".mp4"), "视频上传成功");
                uploaded.add(user);
                if (token.isEmpty() && !reviews.contains(user) && !seated.contains(user)) {
                    reviews.add(user);
                }
                return answer;
            }
        }
        return error(-3, "视频文件不能为空");
    }

    private String compare(Map<String, Object> in, String user) throws IOException {
        File id = new File(dir, "photos/" + user + "_" + ID_PHOTO + ".jpg");
        if (!id.isFile()) {
            return error(-999, "未找到客户的身份证照片，请先上传身份证");
        }
        byte[] face = decodeBase64(text(in, "photo"));
        File live = new File(dir, "photos/" + user + "_live.jpg");
        if (face == null && live.isFile()) {
            face = Files.readAllBytes(live.toPath());
        }
        int[] a = face == null ? null : grey(face);
        int[] b = grey(Files.readAllBytes(id.toPath()));
        if (a == null || b == null) {
            return error(-1, "照片无法识别，请重新拍摄");
        }
        long diff = 0;
        for (int i = 0; i < a.length; i++) {
            diff += Math.abs(a[i] - b[i]);
        }
        int similarity = (int) Math.round(100 - diff * 100.0 / (255.0 * a.length));
        return ok("比对完成", "similarity", String.valueOf(similarity), "pass_similarity", String.valueOf(passSimilarity),
                "pass_flag", similarity >= passSimilarity ? "1" : "0");
    }

    /** A 16x16 grey copy of the image, or null when it can't be decoded. */
    private static int[] grey(byte[] image) throws IOException {
        BufferedImage in = ImageIO.read(new ByteArrayInputStream(image));
        if (in == null) {
            return null;
        }
        int[] out = new int[256];
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                int rgb = in.getRGB(x * in.getWidth() / 16, y * in.getHeight() / 16);
                out[y * 16 + x] = (((rgb >> 16) & 255) + ((rgb >> 8) & 255) + (rgb & 255)) / 3;
            }
        }
        return out;
    }

    private static byte[] decodeBase64(String text) {
        if (text.isEmpty()) {
            return null;
        }
        try {
            return Base64.getMimeDecoder().decode(text.substring(text.indexOf(',') + 1));
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    private static String keyOf(Map<String, Object> in, Object value) {
        for (Map.Entry<String, Object> e : in.entrySet()) {
            if (e.getValue() == value) {
                return e.getKey();
            }
        }
        return null;
    }

    private static String text(Map<String, Object> in, String key) {
        Object value = in.get(key);
        return value instanceof String ? ((String) value).trim() : "";
    }

    /** The request's fields: form or multipart (file parts as byte[]), and the query string. */
    private static Map<String, Object> form(HttpExchange exchange) throws IOException {
        Map<String, Object> in = new HashMap<String, Object>();
        String query = exchange.getRequestURI().getRawQuery();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (type.startsWith("multipart/form-data")) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0])) {
                int head = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (head < 0 || name < 0 || name > head) {
                    continue;
                }
                String key = part.substring(name + 6, part.indexOf('"', name + 6));
                byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                boolean file = part.substring(0, head).contains("filename=");
                in.put(key, file ? value : new String(value, StandardCharsets.UTF_8));
            }
        } else {
            query = (query == null ? "" : query + "&") + new String(body, StandardCharsets.ISO_8859_1);
        }
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                in.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return in;
    }

    private static String ok(String info, String... result) {
        StringBuilder json = new StringBuilder("{\"error_no\":\"0\",\"error_info\":\"" + info + "\",\"results\":[{");
        for (int i = 0; i < result.length; i += 2) {
            json.append(i == 0 ? "" : ",").append('"').append(result[i]).append("\":\"").append(result[i + 1]).append('"');
        }
        return json.append("}]}").toString();
    }

    private static String error(int no, String info) {
        return "{\"error_no\":\"" + no + "\",\"error_info\":\"" + info + "\",\"results\":[]}";
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private void download(HttpExchange exchange) throws IOException {
        File file = new File(dir, exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream os = exchange.getResponseBody()) {
            Files.copy(file.toPath(), os);
        }
    }
}
