// Stand-in for the image-processing service (https://aip.baidubce.example/rest/2.0/image-process/v1/...)
// that BaiduModule calls. Point the app at it with the system property photorepair.baidu.url = url().
// It takes the form field image (base64), works on the picture with javax.imageio and answers
// {"image": base64 PNG}, or {"error_code", "error_msg"} for a missing or unreadable image.
package com.bridavia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.UnaryOperator;

import javax.imageio.ImageIO;

/**
 * Serves the three image-process endpoints on a local port and answers them with fixed pixel
 * arithmetic (channel means, a luminance palette, median and box filters). The public Baidu
 * service instead rejects a request that lacks a valid access_token query parameter. This class
 * never reads the query string, so it accepts any token or none. Its output pictures match the
 * real service's request and response shapes, not the images it would return.
 */
public class BaiduStub {
    private static final String PREFIX = "/rest/2.0/image-process/v1/";
    /** api names called, e.g. "colourize" */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public BaiduStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        String api = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
        calls.add(api);
        UnaryOperator<BufferedImage> op;
        switch (api) {
            case "contrast_enhance": op = BaiduStub::oldEnhance; break;
            case "colourize": op = BaiduStub::colourize; break;
            case "image_definition_enhance": op = BaiduStub::definition; break;
            default:
                send(ex, 404, "{\"error_code\":3,\"error_msg\":\"Unsupported openapi method\"}");
                return;
        }
        String image = null;
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            if (pair.startsWith("image=")) {
                image = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
            }
        }
        if (image == null || image.isEmpty()) {
            send(ex, 200, "{\"error_code\":216101,\"error_msg\":\"param image not exist\"}");
            return;
        }
        BufferedImage in;
        try {
            in = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(image)));
        } catch (IllegalArgumentException | IOException e) {
            in = null;
        }
        if (in == null) {
            send(ex, 200, "{\"error_code\":216201,\"error_msg\":\"image format error\"}");
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(op.apply(in), "png", out);
        send(ex, 200, "{\"log_id\":" + System.nanoTime() + ",\"image\":\""
                + Base64.getEncoder().encodeToString(out.toByteArray()) + "\"}");
    }

    /** old photo: grey-world white balance (removes the yellow cast), then contrast x1.3 around the mean */
    static BufferedImage oldEnhance(BufferedImage src) {
        int[][] c = channels(src);
        int n = c[0].length;
        double[] mean = new double[3];
        for (int k = 0; k < 3; k++) {
            mean[k] = Arrays.stream(c[k]).average().orElse(0);
        }
        double grey = (mean[0] + mean[1] + mean[2]) / 3;
        for (int k = 0; k < 3; k++) {
            double gain = mean[k] == 0 ? 1 : grey / mean[k];
            for (int i = 0; i < n; i++) {
                c[k][i] = clamp(grey + (c[k][i] * gain - grey) * 1.3);
            }
        }
        return image(src, c);
    }

    /** colourize: each pixel's luminance through a shadow-blue / skin / warm-white palette */
    static BufferedImage colourize(BufferedImage src) {
        int[][] c = channels(src);
        int[][] stops = {{30, 40, 80}, {190, 140, 110}, {255, 245, 225}};
        for (int i = 0; i < c[0].length; i++) {
            double l = (0.299 * c[0][i] + 0.587 * c[1][i] + 0.114 * c[2][i]) / 255 * 2;
            int s = Math.min((int) l, 1);
            double t = l - s;
            for (int k = 0; k < 3; k++) {
                c[k][i] = clamp(stops[s][k] + (stops[s + 1][k] - stops[s][k]) * t);
            }
        }
        return image(src, c);
    }

    /** definition: 3x3 median (removes noise), then unsharp mask against a 3x3 box blur */
    static BufferedImage definition(BufferedImage src) {
        int w = src.getWidth(), h = src.getHeight();
        int[][] c = channels(src);
        int[] win = new int[9];
        for (int k = 0; k < 3; k++) {
            int[] med = new int[w * h], out = new int[w * h];
            for (int pass = 0; pass < 2; pass++) {
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int m = 0, sum = 0;
                        for (int dy = -1; dy <= 1; dy++) {
                            for (int dx = -1; dx <= 1; dx++) {
                                int v = (pass == 0 ? c[k] : med)[Math.min(h - 1, Math.max(0, y + dy)) * w
                                        + Math.min(w - 1, Math.max(0, x + dx))];
                                win[m++] = v;
                                sum += v;
                            }
                        }
                        if (pass == 0) {
                            Arrays.sort(win);
                            med[y * w + x] = win[4];
                        } else {
                            out[y * w + x] = clamp(med[y * w + x] + 1.5 * (med[y * w + x] - sum / 9.0));
                        }
                    }
                }
            }
            c[k] = out;
        }
        return image(src, c);
    }

    private static int[][] channels(BufferedImage src) {
        int[] rgb = src.getRGB(0, 0, src.getWidth(), src.getHeight(), null, 0, src.getWidth());
        int[][] c = new int[3][rgb.length];
        for (int i = 0; i < rgb.length; i++) {
            c[0][i] = rgb[i] >> 16 & 0xff;
            c[1][i] = rgb[i] >> 8 & 0xff;
            c[2][i] = rgb[i] & 0xff;
        }
        return c;
    }

    private static BufferedImage image(BufferedImage src, int[][] c) {
        BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_RGB);
        int[] rgb = new int[c[0].length];
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = c[0][i] << 16 | c[1][i] << 8 | c[2][i];
        }
        out.setRGB(0, 0, src.getWidth(), src.getHeight(), rgb, 0, src.getWidth());
        return out;
    }

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new BaiduStub().url());
    }
}
