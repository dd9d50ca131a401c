package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the shop's PC software, the outside program that downloads goods, classes, hot
 * keys, attachments, label styles, code rules and parameters to the scale and reads them and the
 * sales back, over the scale's TCP link (the program's TCP_SERVER, port 3001). It sends the LF
 * frames that TCP_SERVER_CTR reads, from the records of a JSON or CSV file, and the B+ XML
 * messages of an XML file, and prints every reply.
 * <p>
 * Frame: 0x02, length (payload + 8) u16, record count u16, command u16 (all low byte first),
 * label number at byte 7, start flag at byte 14 (1 = first packet), payload from byte 15, then two
 * zero bytes. JSON payloads are GBK, as the program's own sender BarCodeScale writes them; binary
 * records are built from the same keys as the JSON commands.
 * <p>
 * Run: java standin.PcSoftware cmd [file | labNo], with -Dscale.host (127.0.0.1) and
 * -Dscale.port (3001); cmd is the command code (0x98) or "xml".
 */
public class PcSoftware {
    static final Charset GBK = Charset.forName("GBK");
    /** JSON records per packet, the most BarCodeScale sends at once. */
    static final int JSON_PER_FRAME = 40;

    private final String host;
    private final int port;

    public PcSoftware(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public static byte[] frame(int cmd, int dataCount, int startFlag, int labNo, byte[] payload) {
        byte[] f = new byte[payload.length + 17];
        int len = payload.length + 8;
        f[0] = 0x02;
        f[1] = (byte) len;
        f[2] = (byte) (len >> 8);
        f[3] = (byte) dataCount;
        f[4] = (byte) (dataCount >> 8);
        f[5] = (byte) cmd;
        f[6] = (byte) (cmd >> 8);
        f[7] = (byte) labNo;
        f[14] = (byte) startFlag;
        System.arraycopy(payload, 0, f, 15, payload.length);
        return f;
    }

    /** Fixed record size of a binary download command, 0 for the others. */
    static int recordSize(int cmd) {
        switch (cmd) {
            case 0x22: return 34;
            case 0x44: return 68;
            case 0x99: return 58;
            case 0x1a8: return 424;
            case 0x25c: return 604;
            case 0x2c8: return 712;
            case 0x57c: return 1404;
            default: return 0;
        }
    }

    static boolean isRead(int cmd) {
        return cmd >= 0x194 && cmd <= 0x19d;
    }

    static boolean isJson(int cmd) {
        return cmd >= 0x94 && cmd <= 0x9d;
    }

    /** One binary record of a download command, from the keys of the matching JSON command. */
    static byte[] record(int cmd, JSONObject r, boolean first) {
        byte[] b = new byte[recordSize(cmd)];
        switch (cmd) {
            case 0x44:
                putInt(b, 0, r.getIntValue("plu_code"), 4);
                putText(b, 4, 13, r.getString("sub_code"), GBK);
                putText(b, 17, 28, r.getString("plu_name"), GBK);
                putInt(b, 46, Math.round(r.getFloatValue("sale_price") * 100), 4);
                b[50] = r.getByteValue("lableNo");
                b[60] = priceType(r);
                putInt(b, 64, r.getIntValue("sell_by_days"), 2);
                putInt(b, 66, r.getIntValue("attach_no"), 2);
                break;
            case 0x1a8:
                putInt(b, 0, r.getIntValue("plu_code"), 4);
                putText(b, 4, 13, r.getString("sub_code"), GBK);
                putText(b, 20, 56, r.getString("plu_name"), StandardCharsets.UTF_16LE);
                putInt(b, 76, Math.round(r.getFloatValue("sale_price") * 100), 4);
                putInt(b, 80, Math.round(r.getFloatValue("second_price") * 100), 4);
                b[84] = r.getByteValue("lableNo");
                b[104] = priceType(r);
                int days = r.getIntValue("sell_by_days");
                b[111] = (byte) (days >> 8);
                b[112] = (byte) days;
                putInt(b, 116, r.getIntValue("attach_no"), 4);
                break;
            case 0x25c:
                putInt(b, 0, r.getIntValue("keyID"), 4);
                putText(b, 4, 600, attachText(r, "\u001a"), GBK);
                break;
            case 0x57c:
                putInt(b, 0, r.getIntValue("keyID"), 4);
                putText(b, 4, 1400, attachText(r, ","), StandardCharsets.UTF_16LE);
                break;
            case 0x22:
                b[0] = r.getByteValue("code");
                b[1] = r.getByteValue("codeType");
                putText(b, 2, 32, r.getString("coderule"), GBK);
                break;
            case 0x99:
                b[0] = r.getByteValue("labType");
                b[1] = (byte) (first ? 1 : 0);
                putText(b, 2, 50, r.getString("txtValue"), GBK);
                String[] keys = {"xPoint", "yPoint", "iWidth", "iHeight", "rotate", "fontsize"};
                for (int i = 0; i < keys.length; i++)
                    b[52 + i] = r.getByteValue(keys[i]);
                break;
            case 0x2c8:
                b[0] = r.getByteValue("label_no");
                b[488] = r.getByteValue("code_no");
                break;
        }
        return b;
    }

    static byte priceType(JSONObject r) {
        int t = r.getIntValue("by_count") == 2 ? 0x01 : 0;
        if (r.getIntValue("open_price") == 1)
            t |= 0x02;
        if (r.getIntValue("by_discount") == 1)
            t |= 0x20;
        return (byte) t;
    }

    static String attachText(JSONObject r, String separator) {
        StringBuilder s = new StringBuilder();
        for (int i = 1; i <= 4; i++) {
            String field = r.getString("attach_field" + i);
            if (field == null)
                break;
            if (i > 1)
                s.append(separator);
            s.append(field);
        }
        return s.toString();
    }

    static void putInt(byte[] b, int off, int value, int bytes) {
        for (int i = 0; i < bytes; i++)
            b[off + i] = (byte) (value >> (8 * i));
    }

    static void putText(byte[] b, int off, int width, String text, Charset cs) {
        if (text == null)
            return;
        byte[] t = text.getBytes(cs);
        System.arraycopy(t, 0, b, off, Math.min(width, t.length));
    }

    /**
     * Sends the records as a download, in as many frames as they need; returns each frame's
     * reply (see exchange).
     */
    public List<byte[]> download(int cmd, List<JSONObject> records) throws IOException {
        List<byte[]> frames = new ArrayList<>();
        int size = recordSize(cmd);
        int perFrame = size > 0 ? Math.max(1, 16000 / size) : JSON_PER_FRAME;
        for (int i = 0; i < records.size(); i += perFrame) {
            List<JSONObject> part = records.subList(i, Math.min(records.size(), i + perFrame));
            int start = i == 0 ? 1 : 0;
            if (size > 0) {
                ByteArrayOutputStream payload = new ByteArrayOutputStream();
                for (int k = 0; k < part.size(); k++)
                    payload.write(record(cmd, part.get(k), i + k == 0));
                frames.add(frame(cmd, part.size(), start, 0, payload.toByteArray()));
            } else {
                frames.add(frame(cmd, 1, start, 0, JSON.toJSONString(part).getBytes(GBK)));
            }
        }
        List<byte[]> replies = new ArrayList<>();
        try (Socket s = connect()) {
            for (byte[] f : frames) {
                byte[] reply = exchange(s, f);
                replies.add(reply);
                if (reply.length == 0)
                    break;
            }
        }
        return replies;
    }

    /**
     * Sends one frame and returns the reply: {0x06} for an acknowledgement, 0x66 and the echoed
     * frame, or nothing when the scale closed the link without a reply.
     */
    public static byte[] exchange(Socket s, byte[] frame) throws IOException {
        s.getOutputStream().write(frame);
        s.getOutputStream().flush();
        InputStream in = s.getInputStream();
        int first = in.read();
        if (first < 0)
            return new byte[0];
        if (first != 0x66)
            return new byte[]{(byte) first};
        byte[] echo = new byte[frame.length + 1];
        echo[0] = 0x66;
        readFully(in, echo, 1, frame.length);
        return echo;
    }

    public byte[] exchange(byte[] frame) throws IOException {
        try (Socket s = connect()) {
            return exchange(s, frame);
        }
    }

    /** Reads a table back page by page (commands 0x194-0x19d) and returns all its records. */
    public JSONArray read(int cmd, int labNo) throws IOException {
        JSONArray all = new JSONArray();
        int recordID = 0;
        try (Socket s = connect()) {
            OutputStream out = s.getOutputStream();
            InputStream in = s.getInputStream();
            while (true) {
                byte[] id = new byte[4];
                putInt(id, 0, recordID, 4);
                out.write(frame(cmd, 1, 0, labNo, id));
                out.flush();
                byte[] head = new byte[7];
                readFully(in, head, 0, 7);
                int len = (head[1] & 0xff) | (head[2] & 0xff) << 8;
                byte[] page = new byte[len + 2];
                readFully(in, page, 0, len + 2);
                if (len == 0)
                    return all;
                all.addAll(JSON.parseArray(new String(page, 0, len, StandardCharsets.UTF_8)));
                recordID = (head[3] & 0xff) | (head[4] & 0xff) << 8 | (head[5] & 0xff) << 16 | (head[6] & 0xff) << 24;
            }
        }
    }

    /** Sends one B+ XML message and returns the reply message. */
    public String sendXml(String xml) throws IOException {
        try (Socket s = connect()) {
            s.getOutputStream().write(xml.getBytes(StandardCharsets.UTF_8));
            s.getOutputStream().flush();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            InputStream in = s.getInputStream();
            int c;
            while (!reply.toString(StandardCharsets.UTF_8).endsWith("</Message>") && (c = in.read()) >= 0)
                reply.write(c);
            return reply.toString(StandardCharsets.UTF_8);
        }
    }

    Socket connect() throws IOException {
        Socket s = new Socket();
        s.connect(new InetSocketAddress(host, port), 5000);
        s.setSoTimeout(15000);
        return s;
    }

    static void readFully(InputStream in, byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            int n = in.read(b, off, len);
            if (n < 0)
                throw new IOException("the scale closed the link");
            off += n;
            len -= n;
        }
    }

    /** Records of a JSON file (an array of objects) or a CSV file (a header row of keys). */
    public static List<JSONObject> load(Path file) throws IOException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("\uFEFF", "");
        List<JSONObject> records = new ArrayList<>();
        if (!file.toString().toLowerCase().endsWith(".csv")) {
            for (Object o : JSON.parseArray(text))
                records.add((JSONObject) o);
            return records;
        }
        String[] lines = text.split("\r?\n");
        String[] keys = lines[0].split(",", -1);
        for (int i = 1; i < lines.length; i++) {
            if (lines[i].trim().isEmpty())
                continue;
            String[] values = lines[i].split(",", -1);
            JSONObject r = new JSONObject(true);
            for (int k = 0; k < keys.length && k < values.length; k++)
                r.put(keys[k].trim(), values[k].trim());
            records.add(r);
        }
        return records;
    }

    static String describe(byte[] reply) {
        if (reply.length == 0)
            return "no reply, the scale closed the link";
        if (reply[0] == 0x06)
            return "ACK";
        if (reply[0] == 0x66)
            return "echo of the " + (reply.length - 1) + "-byte frame";
        return String.format("unexpected reply 0x%02x", reply[0]);
    }

    public static void main(String[] args) throws IOException {
        if (args.length == 0) {
            System.out.println("usage: PcSoftware cmd [file | labNo]   (-Dscale.host, -Dscale.port)");
            return;
        }
        PcSoftware pc = new PcSoftware(System.getProperty("scale.host", "127.0.0.1"),
                Integer.parseInt(System.getProperty("scale.port", "3001")));
        if (args[0].equalsIgnoreCase("xml")) {
            System.out.println(pc.sendXml(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8)));
            return;
        }
        int cmd = Integer.decode(args[0]);
        if (isRead(cmd)) {
            JSONArray rows = pc.read(cmd, args.length > 1 ? Integer.parseInt(args[1]) : 0);
            for (Object row : rows)
                System.out.println(row);
            System.out.println(rows.size() + " records");
        } else if (isJson(cmd) || recordSize(cmd) > 0) {
            List<JSONObject> records = load(Paths.get(args[1]));
            List<byte[]> replies = pc.download(cmd, records);
            for (int i = 0; i < replies.size(); i++)
                System.out.println("frame " + (i + 1) + ": " + describe(replies.get(i)));
            System.out.println(records.size() + " records");
        } else {
            System.out.println(describe(pc.exchange(frame(cmd, 1, 0, 0, new byte[0]))));
        }
    }
}
