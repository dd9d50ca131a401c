/*
 * Answers the scale's HTTP calls on the loopback address from a local folder. Signed JSON posts
 * are checked against an MD5 of their fields plus the key, and decrypted when flagged. They are
 * then routed by path to an update offer from update.properties, to image URLs from images/, or to
 * an append to posted/device-info.txt. Uploads are kept under posted/, and GET /files/ serves
 * files from inside the folder. Signed replies carry code 0 and an MD5 sign of their jsondata.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the vendor's image and update service (lf.eScale.http, server_line_mode 2 with
 * server_line_custom = http://127.0.0.1:port/api), on this machine, working from a folder:
 * <ul>
 * <li>every signed POST (checkupdate, postdataInfo, getItemImagesUrl) has its MD5 sign checked the
 * way Get_Json_Data makes it, and its jsondata AES-decrypted when "encrypt" is "1"; a wrong sign
 * is answered with code 1;</li>
 * <li>checkupdate offers the APK named in folder/update.properties (apk, versioncode, version,
 * message) when its versioncode is above the scale's, with the file's MD5;</li>
 * <li>postdataInfo is kept as a line of folder/posted/device-info.txt; /Upload/UploadFile keeps
 * the file in folder/posted/ and its form field (the device information) in
 * folder/posted/uploads.txt;</li>
 * <li>getItemImagesUrl gives each item folder/images/item_no.jpg, or no URL if there is none;</li>
 * <li>GET /files/path serves folder/path with its length.</li>
 * </ul>
 * Run alone: java standin.ImageUpdateServer folder [port], default port 18961.
 */
public class ImageUpdateServer {
    public static final int DEFAULT_PORT = 18961;
    /** The key the scale signs with (Get_Json_Data). */
    public static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final String AES_KEY = "YOUR_AES_KEY_16B";

    /**
     * Starts the server on 127.0.0.1, checking signs with signKey; port 0 takes a free one (see
     * getAddress().getPort()).
     */
    public static HttpServer start(int port, File folder, String signKey) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, folder, signKey);
            } catch (Exception e) {
                answer(exchange, 500, e.toString());
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, File folder, String signKey) throws Exception {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        File posted = new File(folder, "posted");
        posted.mkdirs();
        if (exchange.getRequestMethod().equals("GET") && path.startsWith("/files/")) {
            File file = new File(folder, path.substring(7)).getCanonicalFile();
            if (!file.isFile() || !file.getPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                answer(exchange, 404, "not found");
                return;
            }
            exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        } else if (path.endsWith("/Upload/UploadFile")) {
            upload(exchange, body, posted);
        } else {
            JSONObject request = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            String jsondata = request.getString("jsondata");
            String sign = md5("action=" + request.getString("action") + "&branch_id=" + request.getString("branch_id")
                    + "&branch_key=" + request.getString("branch_key") + "&jsondata=" + jsondata
                    + "&timestamp=" + request.getString("timestamp") + "&key=" + signKey);
            if (!sign.equals(request.getString("sign"))) {
                answer(exchange, 200, "{\"code\":1,\"msg\":\"sign error\"}");
                return;
            }
            if ("1".equals(request.getString("encrypt"))) {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
                byte[] hex = new byte[jsondata.length() / 2];
                for (int i = 0; i < hex.length; i++) hex[i] = (byte) Integer.parseInt(jsondata.substring(2 * i, 2 * i + 2), 16);
                jsondata = new String(cipher.doFinal(hex), StandardCharsets.UTF_8);
            }
            String reply;
            if (path.endsWith("/ItemImages/checkupdate")) {
                reply = checkUpdate(JSON.parseObject(jsondata), folder, "http://" + exchange.getRequestHeaders().getFirst("Host"));
            } else if (path.endsWith("/ItemImages/postdataInfo")) {
                Files.write(new File(posted, "device-info.txt").toPath(), (jsondata + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                reply = "";
            } else if (path.endsWith("/ItemImages/getItemImagesUrl")) {
                reply = images(JSON.parseArray(jsondata), folder, "http://" + exchange.getRequestHeaders().getFirst("Host"));
            } else {
                answer(exchange, 404, "not found");
                return;
            }
            JSONObject answer = new JSONObject(true);
            answer.put("code", 0);
            answer.put("msg", "ok");
            answer.put("jsondata", reply);
            answer.put("sign", md5("jsondata=" + reply + "&key=" + signKey));
            answer(exchange, 200, answer.toString());
        }
    }

    private static String checkUpdate(JSONObject scale, File folder, String host) throws Exception {
        JSONObject update = new JSONObject(true);
        Properties offer = new Properties();
        File properties = new File(folder, "update.properties");
        if (properties.isFile()) {
            try (FileInputStream in = new FileInputStream(properties)) {
                offer.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
        File apk = new File(folder, offer.getProperty("apk", "-"));
        if (!apk.isFile() || Integer.parseInt(offer.getProperty("versioncode", "0")) <= scale.getIntValue("versioncode")) {
            update.put("bupdate", 0);
            return update.toString();
        }
        update.put("bupdate", 1);
        update.put("soft_url", host + "/files/" + apk.getName());
        update.put("uuid", scale.getString("uuid"));
        update.put("new_ver", offer.getProperty("version", ""));
        update.put("strmsg", offer.getProperty("message", ""));
        update.put("fileMD5", hex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(apk.toPath()))));
        return update.toString();
    }

    private static String images(JSONArray items, File folder, String host) {
        JSONArray answer = new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            String itemNo = items.getJSONObject(i).getString("item_no");
            File image = new File(folder, "images/" + itemNo + ".jpg");
            boolean found = itemNo.matches("[0-9A-Za-z_-]+") && image.isFile();
            JSONObject one = new JSONObject(true);
            one.put("item_no", itemNo);
            one.put("image_url", found ? host + "/files/images/" + itemNo + ".jpg" : "");
            one.put("lasttime", found ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(image.lastModified())) : "");
            one.put("bsucceed", found ? 1 : 0);
            answer.add(one);
        }
        return answer.toString();
    }

    /** One multipart part: the field's name is the device information, the file is kept. */
    private static void upload(HttpExchange exchange, byte[] body, File posted) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        int headers = text.indexOf(boundary) + boundary.length() + 2;
        int data = text.indexOf("\r\n\r\n", headers) + 4;
        int end = text.indexOf("\r\n" + boundary, data);
        String disposition = new String(text.substring(headers, data).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        int name = disposition.indexOf("name=\"") + 6;
        int file = disposition.indexOf("; filename=\"");
        if (file < 0 || end < 0) {
            answer(exchange, 200, "{\"status\":0,\"message\":\"no file\"}");
            return;
        }
        String fileName = new File(disposition.substring(file + 12, disposition.indexOf('"', file + 12))).getName();
        String field = disposition.substring(name, file - 1).replace("%22", "\"").replace("%0A", "\n").replace("%0D", "\r");
        Files.write(new File(posted, fileName).toPath(), Arrays.copyOfRange(body, data, end));
        Files.write(new File(posted, "uploads.txt").toPath(), (fileName + "\t" + field + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        answer(exchange, 200, "{\"status\":1,\"message\":\"ok\",\"filepath\":\"/files/posted/" + fileName + "\"}");
    }

    private static String md5(String text) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(text.getBytes()));
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) s.append(String.format("%02x", b));
        return s.toString();
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT, new File(args[0]), SIGN_KEY);
    }
}
