// Stand-in for the image-effects service (http://iconvert-api.example) that com.solnero.iecore calls
// through ApiService, plus its upload path /api/v4/sub/upload/file. Point the library at it with the
// system property iecore.url = url(). It keeps uploads, works on the uploaded image with javax.imageio,
// makes the task videos with ffmpeg (on PATH) and serves every result under /files/. Task results
// answer the first poll with "still running", later ones with "done". No usable image: an error answer.
package com.bridavia.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntUnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ImageServiceStub {
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final File dir = Files.createTempDirectory("iecore-stub").toFile();
    private final AtomicInteger ids = new AtomicInteger();
    /** task id -> {video, cover} file names (null if the work failed), and polls seen */
    private final Map<String, String[]> tasks = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> polls = new ConcurrentHashMap<>();

    private ImageServiceStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                send(ex, 500, e.toString().getBytes(StandardCharsets.UTF_8), "text/plain");
            }
        });
        server.setExecutor(pool);
        server.start();
    }

    public static ImageServiceStub start() throws IOException {
        return new ImageServiceStub();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        if (path.startsWith("/files/")) {
            File f = new File(dir, path.substring(7).replaceAll("[^\\w.]", ""));
            send(ex, f.isFile() ? 200 : 404, f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0],
                    "application/octet-stream");
            return;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        JsonObject out = new JsonObject();
        String op = path.substring(path.lastIndexOf('/') + 1);
        switch (path.substring(0, path.length() - op.length())) {
            case "/api/v4/sub/upload/":
                byte[] file = part(body, type);
                if (file == null || file.length == 0) {
                    reply(ex, error(out, -1, "文件为空"));
                    return;
                }
                out.addProperty("url", save(file));
                break;
            case "/api/v4/sub/ae-task/":
                JsonObject req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                if (op.equals("result")) {
                    String[] t = poll(req.get("task_id").getAsString());
                    if (t == null) {
                        error(out, 100603, "合成失败");
                    } else if (t.length == 0) {
                        error(out, 10001, "处理中");
                    } else {
                        out.addProperty("video_url", url() + "/files/" + t[0]);
                        out.addProperty("cover_url", url() + "/files/" + t[1]);
                    }
                    out.add("task_id", req.get("task_id"));
                    break;
                }
                BufferedImage face = load(req.get("image_url").getAsString());
                if (face == null) {
                    reply(ex, error(out, 100500, "服务器处理异常"));
                    return;
                }
                out.addProperty("task_id", task(face, 1));
                break;
            case "/filemanage2/public/filemanage/task/":
                reply(ex, receiveCmd(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject()));
                return;
            default:
                byte[] img = type.startsWith("multipart/") ? part(body, type) : body;
                BufferedImage in;
                try {
                    in = img == null ? null : ImageIO.read(new ByteArrayInputStream(img));
                } catch (IOException e) { // a picture ImageIO cannot read, e.g. a PNG cut short
                    in = null;
                }
                if (in == null) {
                    reply(ex, error(out, -1, "无法识别图片"));
                    return;
                }
                BufferedImage res = effect(op, in, ex.getRequestURI().getQuery());
                if (res == null) {
                    send(ex, 404, new byte[0], "text/plain");
                    return;
                }
                if (path.contains("/enhance/") || op.startsWith("photo-")) {
                    out.addProperty("image", Base64.getEncoder().encodeToString(png(res)));
                } else {
                    out.addProperty("image_url", save(png(res)));
                }
        }
        if (!out.has("code")) {
            error(out, 10000, "success");
        }
        reply(ex, out);
    }

    /** receiveCmd: a result query ({taskId}) or a task on pics (dewater: image and mask; else a video) */
    private JsonObject receiveCmd(JsonObject req) throws Exception {
        JsonObject out = new JsonObject(), data = new JsonObject();
        out.add("data", data);
        if (req.has("taskId")) {
            String[] t = poll(req.get("taskId").getAsString());
            data.addProperty("status", t == null ? -1 : t.length == 0 ? 1 : 2);
            if (t == null) {
                return error(out, -1, "处理失败");
            }
            if (t.length > 0) {
                if (t[0] != null) {
                    data.addProperty("videoUrl", url() + "/files/" + t[0]);
                }
                data.addProperty("coverUrl", url() + "/files/" + t[1]);
            }
            data.add("taskId", req.get("taskId"));
        } else {
            var pics = req.getAsJsonArray("pics");
            BufferedImage in = pics.size() > 0 ? load(pics.get(0).getAsString()) : null;
            JsonObject extra = req.has("extra") ? req.getAsJsonObject("extra") : null;
            BufferedImage mask = extra == null && pics.size() > 1 ? load(pics.get(1).getAsString()) : null;
            if (in == null || extra == null && mask == null) {
                data.addProperty("taskId", "");
                return error(out, -1, "无法识别图片");
            }
            String id;
            if (extra == null) {
                id = String.valueOf(ids.incrementAndGet());
                tasks.put(id, new String[]{null, save(png(dewater(in, mask))).replaceAll(".*/", "")});
            } else if (extra.has("scale")) {
                id = task(in, extra.get("scale").getAsDouble());
            } else {
                id = task(effect(extra.get("server_id").getAsString().equals("colorization") ? "photo-repair" : "human-anime",
                        in, null), 1);
            }
            data.addProperty("taskId", id);
        }
        out.addProperty("code", 10000);
        return out;
    }

    /** a short MP4 of img scaled by scale; a task whose ffmpeg run failed is left unknown */
    private String task(BufferedImage img, double scale) throws Exception {
        String id = String.valueOf(ids.incrementAndGet());
        String cover = save(png(img)).replaceAll(".*/", "");
        String video = "v" + id + ".mp4";
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-loop", "1", "-i",
                new File(dir, cover).getPath(), "-t", "1", "-pix_fmt", "yuv420p", "-vf",
                "scale=trunc(iw*" + scale + "/2)*2:trunc(ih*" + scale + "/2)*2", new File(dir, video).getPath())
                .redirectErrorStream(true).redirectOutput(new File(dir, video + ".log")).start();
        if (p.waitFor() == 0 && new File(dir, video).length() > 0) {
            tasks.put(id, new String[]{video, cover});
        }
        return id;
    }

    /** null: unknown or failed task; empty: first poll ("still running"); else {video, cover} */
    private String[] poll(String id) {
        String[] t = tasks.get(id);
        if (t == null || polls.computeIfAbsent(id, k -> new AtomicInteger()).getAndIncrement() > 0) {
            return t;
        }
        return new String[0];
    }

    static BufferedImage effect(String op, BufferedImage in, String query) {
        switch (op) {
            case "magnify":
                Matcher m = Pattern.compile("(?:^|&)scale=(\\d+)").matcher(String.valueOf(query));
                int s = m.find() ? Integer.parseInt(m.group(1)) : 1;
                BufferedImage big = new BufferedImage(in.getWidth() * s, in.getHeight() * s, BufferedImage.TYPE_INT_RGB);
                var g = big.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                g.drawImage(in, 0, 0, big.getWidth(), big.getHeight(), null);
                g.dispose();
                return big;
            case "contrast": // over-exposure: gamma 2 darkens the highlights' levels
                return map(in, v -> (int) Math.round(255 * Math.pow(v / 255.0, 2)));
            case "dehaze": { // stretch the used range of levels to 0..255
                int lo = 255, hi = 0;
                for (int rgb : in.getRGB(0, 0, in.getWidth(), in.getHeight(), null, 0, in.getWidth())) {
                    for (int sh = 0; sh < 24; sh += 8) {
                        lo = Math.min(lo, rgb >> sh & 0xff);
                        hi = Math.max(hi, rgb >> sh & 0xff);
                    }
                }
                int l = lo, r = Math.max(1, hi - lo);
                return map(in, v -> (v - l) * 255 / r);
            }
            case "definition":
                return blur(in);
            case "photo-repair": // sepia tone
                return rgb(in, (r, g2, b) -> new int[]{(int) (.393 * r + .769 * g2 + .189 * b),
                        (int) (.349 * r + .686 * g2 + .168 * b), (int) (.272 * r + .534 * g2 + .131 * b)});
            case "photo-colour-repair": { // sharpen: the picture plus its difference from its blur
                BufferedImage soft = blur(in);
                BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < in.getHeight(); y++) {
                    for (int x = 0; x < in.getWidth(); x++) {
                        int p = in.getRGB(x, y), q = soft.getRGB(x, y), c = 0;
                        for (int sh = 16; sh >= 0; sh -= 8) {
                            c = c << 8 | clamp(2 * (p >> sh & 0xff) - (q >> sh & 0xff));
                        }
                        out.setRGB(x, y, c);
                    }
                }
                return out;
            }
            case "change-age": // grey
                return rgb(in, (r, g2, b) -> new int[]{(r + g2 + b) / 3, (r + g2 + b) / 3, (r + g2 + b) / 3});
            case "swap-gender": // warm tint
                return rgb(in, (r, g2, b) -> new int[]{r + 60, g2, b - 30});
            case "human-anime": // posterize to 4 levels
                return map(in, v -> v / 64 * 85);
            default:
                return null;
        }
    }

    interface Rgb {
        int[] apply(int r, int g, int b);
    }

    private static BufferedImage rgb(BufferedImage in, Rgb f) {
        BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < in.getHeight(); y++) {
            for (int x = 0; x < in.getWidth(); x++) {
                int p = in.getRGB(x, y);
                int[] c = f.apply(p >> 16 & 0xff, p >> 8 & 0xff, p & 0xff);
                out.setRGB(x, y, clamp(c[0]) << 16 | clamp(c[1]) << 8 | clamp(c[2]));
            }
        }
        return out;
    }

    private static BufferedImage map(BufferedImage in, IntUnaryOperator f) {
        return rgb(in, (r, g, b) -> new int[]{f.applyAsInt(r), f.applyAsInt(g), f.applyAsInt(b)});
    }

    /** 3x3 box smoothing */
    private static BufferedImage blur(BufferedImage in) {
        int w = in.getWidth(), h = in.getHeight();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int[] sum = new int[3];
                int n = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        if (x + dx >= 0 && x + dx < w && y + dy >= 0 && y + dy < h) {
                            int p = in.getRGB(x + dx, y + dy);
                            sum[0] += p >> 16 & 0xff;
                            sum[1] += p >> 8 & 0xff;
                            sum[2] += p & 0xff;
                            n++;
                        }
                    }
                }
                out.setRGB(x, y, sum[0] / n << 16 | sum[1] / n << 8 | sum[2] / n);
            }
        }
        return out;
    }

    /** pixels under a light mask pixel are filled, ring by ring, with the mean of their filled neighbours */
    static BufferedImage dewater(BufferedImage in, BufferedImage mask) {
        int w = in.getWidth(), h = in.getHeight();
        BufferedImage out = rgb(in, (r, g, b) -> new int[]{r, g, b});
        boolean[] hole = new boolean[w * h];
        int left = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = x < mask.getWidth() && y < mask.getHeight() ? mask.getRGB(x, y) : 0;
                hole[y * w + x] = ((p >> 16 & 0xff) + (p >> 8 & 0xff) + (p & 0xff)) / 3 > 127;
                left += hole[y * w + x] ? 1 : 0;
            }
        }
        while (left > 0 && left < w * h) {
            boolean[] next = hole.clone();
            for (int i = 0; i < w * h; i++) {
                if (!hole[i]) {
                    continue;
                }
                int[] sum = new int[3];
                int n = 0;
                for (int d = 0; d < 9; d++) {
                    int x = i % w + d % 3 - 1, y = i / w + d / 3 - 1;
                    if (x >= 0 && x < w && y >= 0 && y < h && !hole[y * w + x]) {
                        int p = out.getRGB(x, y);
                        sum[0] += p >> 16 & 0xff;
                        sum[1] += p >> 8 & 0xff;
                        sum[2] += p & 0xff;
                        n++;
                    }
                }
                if (n > 0) {
                    out.setRGB(i % w, i / w, sum[0] / n << 16 | sum[1] / n << 8 | sum[2] / n);
                    next[i] = false;
                    left--;
                }
            }
            hole = next;
        }
        return out;
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    /** the multipart part named "file" */
    private static byte[] part(byte[] body, String type) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String p : text.split(Pattern.quote("--" + type.substring(b + 9).replace("\"", "")))) {
            int h = p.indexOf("\r\n\r\n");
            if (h > 0 && p.substring(0, h).contains("name=\"file\"")) {
                return p.substring(h + 4, p.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private BufferedImage load(String url) {
        try {
            return url.startsWith(url() + "/files/") ? ImageIO.read(new File(dir, url.substring(url().length() + 7))) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private String save(byte[] data) throws IOException {
        String name = "f" + ids.incrementAndGet();
        Files.write(new File(dir, name).toPath(), data);
        return url() + "/files/" + name;
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static JsonObject error(JsonObject out, int code, String message) {
        out.addProperty("code", code);
        out.addProperty("message", message);
        return out;
    }

    private static void reply(HttpExchange ex, JsonObject json) throws IOException {
        send(ex, 200, json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start().url());
    }
}
