/*
 * Small stand-in for the app's online picture-recognition service, written for this project.
 * It answers from the posted picture itself: width, height and main colour (the most frequent colour after
 * quantizing each channel to 4 bits, over pixels that are not transparent), never a fixed answer.
 *
 * Run from /work/main:  java stubs/server/RecognitionServer.java [port]      (default port 8765, binds 127.0.0.1)
 * Request:  POST http://127.0.0.1:<port>/recognize (any path), Content-Type application/x-www-form-urlencoded,
 *           body image=<URL-encoded Base64 of the picture file bytes>; a raw Base64 body is accepted too.
 * Answer:   200 {"result":[{"keyword":..,"score":..,"root":..,"baike_info":{"description":..}}, ...]}
 *           or 200 {"error_code":216201,"error_msg":"image format error"} when the body is not a readable picture.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;

public class RecognitionServer {

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", RecognitionServer::handle);
        server.start();
        System.out.println("recognition server on http://127.0.0.1:" + port + "/recognize");
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                send(ex, 405, "{\"error_code\":405,\"error_msg\":\"use POST\"}");
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).trim();
            BufferedImage img = decode(body);
            if (img == null) {
                System.out.println("request " + body.length() + " chars: not an image");
                send(ex, 200, "{\"error_code\":216201,\"error_msg\":\"image format error\"}");
                return;
            }
            send(ex, 200, recognize(img));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "{\"error_code\":282000,\"error_msg\":\"internal error\"}");
        } finally {
            ex.close();
        }
    }

    /** Takes the "image" form field (or the whole body as raw Base64) and reads it as a picture; null if it is not one. */
    static BufferedImage decode(String body) {
        try {
            String b64 = body;
            for (String pair : body.split("&")) {
                if (pair.startsWith("image=")) {
                    b64 = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8).replace(' ', '+');
                }
            }
            if (b64.startsWith("data:") && b64.contains(",")) b64 = b64.substring(b64.indexOf(',') + 1);
            return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(b64)));
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
    }

    static String recognize(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        Map<Integer, Integer> counts = new HashMap<>();
        Map<String, Integer> names = new HashMap<>();
        int opaque = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = img.getRGB(x, y);
                if ((argb >>> 24) < 16) continue; // (nearly) transparent pixels carry no colour
                opaque++;
                counts.merge(argb & 0xF0F0F0, 1, Integer::sum);
                names.merge(colourName(argb), 1, Integer::sum);
            }
        }
        StringBuilder items = new StringBuilder();
        String mainHex = "none";
        if (opaque > 0) {
            int q = counts.entrySet().stream().max(Map.Entry.comparingByValue()).get().getKey();
            int main = q | 0x080808; // centre of the 4-bit bucket
            mainHex = String.format("#%06X", main);
            String name = colourName(main);
            double share = names.getOrDefault(name, 0) / (double) opaque;
            items.append(item(name, share, "颜色",
                    "图片大小 " + w + " x " + h + " 像素，主色 " + mainHex + "（" + name + "），约占 "
                            + Math.round(share * 100) + "% 的像素。")).append(',');
        }
        double ratio = Math.max(w, h) / (double) Math.min(w, h);
        String shape = ratio < 1.1 ? "方形图片" : w > h ? "横向图片" : "纵向图片";
        double shapeScore = ratio < 1.1 ? 1 - (ratio - 1) * 5 : Math.min(0.99, 0.5 + (ratio - 1) / 2);
        items.append(item(shape, shapeScore, "图片形状", ""));
        System.out.println("request " + w + "x" + h + " main colour " + mainHex);
        return "{\"log_id\":" + System.currentTimeMillis() + ",\"result_num\":" + (opaque > 0 ? 2 : 1)
                + ",\"result\":[" + items + "]}";
    }

    static String item(String keyword, double score, String root, String description) {
        return String.format(Locale.ROOT, "{\"keyword\":\"%s\",\"score\":%.4f,\"root\":\"%s\",\"baike_info\":{\"description\":\"%s\"}}",
                keyword, score, root, description);
    }

    /** Names a colour from a small palette by its hue, saturation and brightness. */
    static String colourName(int rgb) {
        float[] hsb = java.awt.Color.RGBtoHSB((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, null);
        float hue = hsb[0] * 360, s = hsb[1], v = hsb[2];
        if (v < 0.2f) return "黑色";
        if (s < 0.2f) return v > 0.85f ? "白色" : "灰色";
        if (hue < 15 || hue >= 330) return "红色";
        if (hue < 45) return "橙色";
        if (hue < 70) return "黄色";
        if (hue < 160) return "绿色";
        if (hue < 200) return "青色";
        if (hue < 260) return "蓝色";
        return "紫色";
    }

    static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
