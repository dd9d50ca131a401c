/*
 * Accepts connections on the loopback address and gives each one its own daemon thread and its own
 * table of prepared statements. Each whole TDS message is read, handled by its type into one
 * Reply, and sent back. Unlike SQL Server, it runs no SQL of its own: apart from the few
 * statements it recognises, every answer comes from the data file and every column goes out as
 * NVARCHAR text.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the shop's SQL Server (the goods server of lf.eScale.SQL_SERVER), on 127.0.0.1.
 * It speaks the part of SQL Server's TDS 7.1 protocol that the jTDS 1.3.1 driver uses for the
 * app's calls: pre-login, login7 (database, user and password checked), SQL batches (jTDS's
 * connection set-up and the server-clock query CONVERT(VARCHAR(n),getDate(),120)), and RPC calls
 * (sp_prepare/sp_execute for prepared statements, and the stored procedures).
 * <p>
 * A procedure answers from the data file, read anew for each call (UTF-8, tab-separated): a line
 * "[procedure name]" opens a table, its next line names the columns, the lines after it are the
 * rows; '#' starts a comment line. Two columns are filters and are not returned: branch_no (empty
 * = every branch; else the row is only for the branch given as first parameter) and last_update
 * (the row is returned when the second parameter is empty or earlier than it).
 * <p>
 * Run alone: java standin.GoodsServer data-file [port [database user password]]; the defaults
 * are 1433, shop, sa, sa.
 */
public class GoodsServer implements Runnable {
    private static final int COLLATION_SIZE = 5;
    // Latin1_General_CI_AS: LCID 0x0409, case/kana/width insensitive, sort id 52
    private static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34};
    private static final Pattern CLOCK = Pattern.compile(
            "(?i)select\\s+convert\\s*\\(\\s*varchar\\s*\\(\\s*(\\d+)\\s*\\)\\s*,\\s*getdate\\s*\\(\\s*\\)\\s*,\\s*120\\s*\\)");

    private final ServerSocket server;
    private final File data;
    private final String database;
    private final String user;
    private final String password;

    public GoodsServer(int port, File data, String database, String user, String password) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.data = data;
        this.database = database;
        this.user = user;
        this.password = password;
    }

    /** Starts accepting on a daemon thread; port 0 takes a free one (see getPort()). */
    public GoodsServer start() {
        Thread t = new Thread(this, "GoodsServer");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                if (server.isClosed()) { // accepted while closing: the server is down
                    s.close();
                    return;
                }
                Thread t = new Thread(() -> serve(s), "GoodsServer-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        Map<Integer, String> prepared = new HashMap<>();
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            boolean loggedIn = false;
            while (true) {
                ByteArrayOutputStream message = new ByteArrayOutputStream();
                int type = readMessage(in, message);
                if (type < 0) return;
                Reply r = new Reply();
                byte[] m = message.toByteArray();
                if (type == 0x12) {
                    // pre-login: version and "encryption not available"
                    r.b(0).b(0).b(11).b(0).b(6).b(1).b(0).b(17).b(0).b(1).b(0xFF).raw(new byte[]{8, 0, 0, 0, 0, 0}).b(2);
                } else if (type == 0x10) {
                    loggedIn = login(m, r);
                } else if (!loggedIn) {
                    return;
                } else if (type == 0x01) {
                    batch(new String(m, StandardCharsets.UTF_16LE), prepared, r);
                } else if (type == 0x03) {
                    rpc(m, prepared, r);
                } else {
                    // An attention or any other message type simply closes the connection, where
                    // SQL Server answers a cancel with an acknowledging DONE token.
                    return;
                }
                r.send(out);
                if (type == 0x10 && !loggedIn) return;
            }
        } catch (IOException e) {
            // the client went away or sent what this stand-in does not speak
        }
    }

    private static int readMessage(DataInputStream in, ByteArrayOutputStream message) throws IOException {
        byte[] header = new byte[8];
        int type;
        do {
            try {
                in.readFully(header);
            } catch (EOFException e) {
                return -1;
            }
            type = header[0];
            byte[] body = new byte[((header[2] & 0xFF) << 8 | (header[3] & 0xFF)) - 8];
            in.readFully(body);
            message.write(body, 0, body.length);
        } while ((header[1] & 1) == 0);
        return type;
    }

    private boolean login(byte[] m, Reply r) {
        String db = field(m, 68);
        if (!db.equalsIgnoreCase(database)) {
            r.error(4060, "Cannot open database \"" + db + "\" requested by the login. The login failed.");
            r.done(0xFD, 2, 0);
            return false;
        }
        int at = u16(m, 44), len = u16(m, 46);
        char[] pw = new char[len];
        for (int i = 0; i < len * 2; i++) {
            int b = m[at + i] & 0xFF;
            b = ((b << 4 | b >> 4) & 0xFF) ^ 0x5A;
            pw[i / 2] |= (char) (i % 2 == 0 ? b : b << 8);
        }
        String u = field(m, 40);
        if (!u.equalsIgnoreCase(user) || !new String(pw).equals(password)) {
            r.error(18456, "Login failed for user '" + u + "'.");
            r.done(0xFD, 2, 0);
            return false;
        }
        // Only the database and collation changes are reported, so no packet size is agreed, and
        // replies always go out in the fixed packets that send cuts.
        byte[] name = ucs2(database);
        r.b(0xE3).s(3 + name.length).b(1).b(database.length()).raw(name).b(0);
        r.b(0xE3).s(3 + COLLATION_SIZE).b(7).b(COLLATION_SIZE).raw(COLLATION).b(0);
        byte[] product = ucs2("Microsoft SQL Server");
        r.b(0xAD).s(10 + product.length).b(1).b(0x71).b(0).b(0).b(1)
                .b(product.length / 2).raw(product).b(8).b(0).b(0).b(0);
        r.done(0xFD, 0, 0);
        return true;
    }

    private static String field(byte[] m, int at) {
        int offset = u16(m, at), len = u16(m, at + 2);
        return new String(m, offset, len * 2, StandardCharsets.UTF_16LE);
    }

    private void batch(String sql, Map<Integer, String> prepared, Reply r) {
        // Each line is taken as one statement, where SQL Server parses a batch by its grammar, so
        // a line holding two statements is answered as if it were one.
        String[] statements = sql.trim().split("\\s*\\r?\\n\\s*");
        for (int i = 0; i < statements.length; i++) {
            statement(statements[i], prepared, r, i + 1 < statements.length ? 1 : 0, 0xFD);
        }
    }

    /** Runs one statement, ending it with a DONE token of the given kind and "more" status. */
    private void statement(String sql, Map<Integer, String> prepared, Reply r, int more, int done) {
        Matcher clock = CLOCK.matcher(sql);
        if (clock.matches()) {
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            List<String[]> rows = new ArrayList<>();
            rows.add(new String[]{now.substring(0, Math.min(now.length(), Integer.parseInt(clock.group(1))))});
            r.rows(new String[]{""}, rows);
            r.done(done, more | 0x10, 1);
        } else if (sql.equalsIgnoreCase("SELECT @@MAX_PRECISION")) {
            List<String[]> rows = new ArrayList<>();
            rows.add(new String[]{"38"});
            r.rows(new String[]{""}, rows);
            r.done(done, more | 0x10, 1);
        } else if (sql.regionMatches(true, 0, "SET ", 0, 4)) {
            r.done(done, more, 0);
        } else if (sql.regionMatches(true, 0, "EXEC sp_unprepare ", 0, 18)) {
            prepared.remove(Integer.valueOf(sql.substring(18).trim()));
            r.done(done, more, 0);
        } else {
            // Any other statement gets error 102 and is not run, where SQL Server would run it.
            r.error(102, "Statement not supported by the goods server stand-in: " + sql);
            r.done(done, more | 2, 0);
        }
    }

    private void rpc(byte[] m, Map<Integer, String> prepared, Reply r) throws IOException {
        int at = 0;
        int nameLen = u16(m, at);
        at += 2;
        String proc;
        if (nameLen == 0xFFFF) {
            proc = "#" + u16(m, at);
            at += 2;
        } else {
            proc = new String(m, at, nameLen * 2, StandardCharsets.UTF_16LE);
            at += nameLen * 2;
        }
        at += 2; // option flags
        List<Object> params = new ArrayList<>();
        while (at < m.length && (m[at] & 0xFF) != 0x80 && (m[at] & 0xFF) != 0xFF) {
            at += 1 + (m[at] & 0xFF) * 2 + 1; // name, status
            int type = m[at++] & 0xFF;
            if (type == 0x26) {
                at++;
                int len = m[at++];
                long v = 0;
                for (int i = len - 1; i >= 0; i--) v = v << 8 | (m[at + i] & 0xFF);
                params.add(len == 0 ? null : (Object) (int) v);
                at += len;
            } else if (type == 0xE7) {
                at += 2 + COLLATION_SIZE;
                int len = u16(m, at);
                at += 2;
                params.add(len == 0xFFFF ? null : new String(m, at, len, StandardCharsets.UTF_16LE));
                at += len == 0xFFFF ? 0 : len;
            } else {
                // A parameter of any type other than nullable int or NVARCHAR ends the connection
                // through this exception, where SQL Server takes every TDS type.
                throw new IOException("parameter type 0x" + Integer.toHexString(type));
            }
        }
        if (proc.equals("#11")) { // sp_prepare: the handle goes back as output parameter 0
            int handle = prepared.size() + 1;
            while (prepared.containsKey(handle)) handle++;
            prepared.put(handle, (String) params.get(2));
            r.b(0xAC).s(0).b(0).b(1).s(0).s(0).b(0x26).b(4).b(4).i(handle);
            r.b(0x79).i(0);
            r.done(0xFE, 0, 0);
        } else if (proc.equals("#12")) { // sp_execute
            String sql = prepared.get((Integer) params.get(0));
            statement(sql == null ? "" : sql, prepared, r, 1, 0xFF);
            r.b(0x79).i(0);
            r.done(0xFE, 0, 0);
        } else {
            procedure(proc, params, r);
        }
    }

    private void procedure(String proc, List<Object> params, Reply r) throws IOException {
        List<String[]> table = null;
        List<String[]> current = null;
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[") && line.trim().endsWith("]")) {
                current = new ArrayList<>();
                if (line.trim().substring(1, line.trim().length() - 1).equalsIgnoreCase(proc)) table = current;
            } else if (current != null) {
                current.add(line.split("\t", -1));
            }
        }
        if (table == null || table.isEmpty()) {
            r.error(2812, "Could not find stored procedure '" + proc + "'.");
            r.done(0xFE, 2, 0);
            return;
        }
        String[] header = table.get(0);
        List<Integer> shown = new ArrayList<>();
        int branchColumn = -1, updateColumn = -1;
        for (int i = 0; i < header.length; i++) {
            if (header[i].equals("branch_no")) branchColumn = i;
            else if (header[i].equals("last_update")) updateColumn = i;
            else shown.add(i);
        }
        String branch = params.size() > 0 && params.get(0) != null ? params.get(0).toString() : "";
        String since = params.size() > 1 && params.get(1) != null ? params.get(1).toString() : "";
        String[] names = new String[shown.size()];
        for (int i = 0; i < names.length; i++) names[i] = header[shown.get(i)];
        List<String[]> rows = new ArrayList<>();
        for (String[] row : table.subList(1, table.size())) {
            if (branchColumn >= 0 && !cell(row, branchColumn).isEmpty() && !cell(row, branchColumn).equals(branch)) continue;
            if (updateColumn >= 0 && !since.isEmpty() && cell(row, updateColumn).compareTo(since) <= 0) continue;
            String[] values = new String[names.length];
            for (int i = 0; i < names.length; i++) values[i] = cell(row, shown.get(i));
            rows.add(values);
        }
        r.rows(names, rows);
        r.done(0xFF, 0x11, rows.size());
        // The return status is always 0, whatever the real procedure would return.
        r.b(0x79).i(0);
        r.done(0xFE, 0, 0);
    }

    private static String cell(String[] row, int i) {
        return i < row.length ? row[i] : "";
    }

    private static int u16(byte[] m, int at) {
        return (m[at] & 0xFF) | (m[at + 1] & 0xFF) << 8;
    }

    private static byte[] ucs2(String s) {
        return s.getBytes(StandardCharsets.UTF_16LE);
    }

    /** Reply tokens, little-endian, sent as TDS reply packets. */
    private static class Reply extends ByteArrayOutputStream {
        Reply b(int v) {
            write(v);
            return this;
        }

        Reply s(int v) {
            return b(v).b(v >> 8);
        }

        Reply i(int v) {
            return s(v).s(v >> 16);
        }

        Reply raw(byte[] v) {
            write(v, 0, v.length);
            return this;
        }

        void done(int token, int status, int count) {
            b(token).s(status).s(0xC1).i(count);
        }

        void error(int number, String text) {
            Reply t = new Reply();
            byte[] server = ucs2("standin");
            t.i(number).b(1).b(16).s(text.length()).raw(ucs2(text)).b(server.length / 2).raw(server).b(0).s(1);
            b(0xAA).s(t.size()).raw(t.toByteArray());
        }

        /** NVARCHAR(4000) columns, then one ROW token a row. */
        void rows(String[] names, List<String[]> rows) {
            b(0x81).s(names.length);
            for (String name : names) {
                // Every column is described as NVARCHAR(4000), that is 8000 bytes, so the client
                // gets text for numbers and dates too, unlike the typed columns a real procedure
                // returns.
                s(0).s(1).b(0xE7).s(8000).raw(COLLATION).b(name.length()).raw(ucs2(name));
            }
            for (String[] row : rows) {
                b(0xD1);
                for (String v : row) {
                    byte[] value = ucs2(v);
                    s(value.length).raw(value);
                }
            }
        }

        void send(OutputStream out) throws IOException {
            byte[] all = toByteArray();
            int at = 0, packet = 1;
            do {
                // Each packet carries at most 4088 bytes after its 8-byte header, a fixed 4096
                // bytes in all whatever packet size the login asked for, where SQL Server uses the
                // size it agrees at login.
                int len = Math.min(4088, all.length - at);
                boolean last = at + len >= all.length;
                out.write(new byte[]{4, (byte) (last ? 1 : 0), (byte) ((len + 8) >> 8), (byte) (len + 8), 0, 0, (byte) packet++, 0});
                out.write(all, at, len);
                at += len;
            } while (at < all.length);
            out.flush();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 1433;
        GoodsServer s = args.length > 4
                ? new GoodsServer(port, new File(args[0]), args[2], args[3], args[4])
                : new GoodsServer(port, new File(args[0]), "shop", "sa", "sa");
        s.run();
    }
}
