/*
 * Stand-in for the product's chat server, which can't be had here: a small replacement of this
 * project's own that speaks the IM library's frame layout on a loopback port and answers each
 * command from its own in-memory state (sessions, rooms). Not the real server.
 *
 * Frame (big-endian): u16 LEN (up to and including the tail) | u8 header | u16 command | u8 sdk |
 * i16 response | 8 bytes time | body (LEN-17) | u8 tail 0x03, then CR LF. Requests are read by
 * their length field; replies hold no CR LF pair inside, since the client splits on it.
 */
package standin.backend;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obtetia.chat.im.helper.TIM;

public class ChatServer implements Closeable {
    /** The protocol's values, as the library defines them. */
    static final int HEAD = TIM.TIM_LENGTH_BASIC_FAMILY_IN_HEADER;
    static final byte FAMILY = TIM.TIM_HEADER_BASIC_FAMILY, TAIL = TIM.TIM_TAIL_BASIC_FAMILY;
    static final short CMD_KEEP_ALIVE = TIM.TIM_CMD_KEEP_ALIVE, CMD_LOGIN = TIM.TIM_CMD_LOGIN,
            CMD_LOGOUT = TIM.TIM_CMD_LOGOUT, CMD_LOGIN_LIVE = TIM.TIM_CMD_LOGIN_LIVE,
            CMD_LOGOUT_LIVE = TIM.TIM_CMD_LOGOUT_LIVE, CMD_COMMENT = TIM.TIM_CMD_COMMENT,
            CMD_PRAISE = TIM.TIM_CMD_PRAISE, CMD_GIFT = TIM.TIM_CMD_GIFT, CMD_LIVE_INFO = TIM.TIM_CMD_LIVE_INFO,
            CMD_CHAT = TIM.TIM_CMD_CHAT, CMD_DIRECTOR = TIM.TIM_CMD_DIRECTOR;
    static final short OK = TIM.TIM_RESPONSE_OK, LOGIN_FAIL = TIM.TIM_RESPONSE_LOGIN_FAIL,
            FAIL = TIM.TIM_RESPONSE_ERROR_SERVER_BUSY;
    /** Chat replies count the other way: 0 is a sent message, any other code an error. */
    static final short CHAT_SENT = 0, CHAT_FAIL = 1;
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final ServerSocket serverSocket;
    private final Map<String, Session> members = new ConcurrentHashMap<>();
    private final Map<String, Set<Session>> rooms = new ConcurrentHashMap<>();
    private final Set<Session> sessions = new CopyOnWriteArraySet<>();
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong ackIds = new AtomicLong();
    private volatile boolean closed;

    /** Binds to the loopback address; port 0 picks a free one. */
    public ChatServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Accepts clients on a background thread, one reading thread per client. */
    public ChatServer start() {
        Thread acceptor = new Thread(() -> {
            while (!closed) {
                try {
                    Session session = new Session(serverSocket.accept());
                    sessions.add(session);
                    Thread reader = new Thread(session, "chat-session");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    if (!closed) {
                        log("accept failed: " + e.getMessage());
                    }
                }
            }
        }, "chat-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    @Override
    public void close() throws IOException {
        closed = true;
        serverSocket.close();
        for (Session session : sessions) {
            session.close();
        }
    }

    /** Pushes a director packet ([type] + raw JSON) to a logged-in member; false when offline. */
    public boolean pushDirector(String memberId, byte type, String json) {
        Session target = members.get(memberId);
        if (target == null) {
            return false;
        }
        byte[] raw = json.getBytes(StandardCharsets.UTF_8);
        ByteBuffer body = ByteBuffer.allocate(raw.length + 1).put(type).put(raw);
        target.send(CMD_DIRECTOR, OK, body.array());
        return true;
    }

    static void log(String line) {
        System.out.println("[chat] " + line);
    }

    class Session implements Runnable {
        final Socket socket;
        final OutputStream out;
        String memberId;
        String scid;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        @Override
        public void run() {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                while (!closed) {
                    int length = in.readUnsignedShort();
                    if (length < HEAD + 1) {
                        log("bad frame length " + length + ", closing");
                        break;
                    }
                    byte[] frame = new byte[length];
                    frame[0] = (byte) (length >> 8);
                    frame[1] = (byte) length;
                    in.readFully(frame, 2, length - 2);
                    if (in.readUnsignedByte() != '\r' || in.readUnsignedByte() != '\n') {
                        log("frame not followed by CR LF, closing");
                        break;
                    }
                    if ((frame[2] & 0x0F) != FAMILY || frame[length - 1] != TAIL) {
                        log("bad header or tail, frame dropped");
                        continue;
                    }
                    ByteBuffer buffer = ByteBuffer.wrap(frame);
                    byte[] body = new byte[length - HEAD - 1];
                    System.arraycopy(frame, HEAD, body, 0, body.length);
                    handle(buffer.getShort(3), body);
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                signOff();
                sessions.remove(this);
                close();
            }
        }

        void handle(short command, byte[] body) {
            switch (command) {
                case CMD_KEEP_ALIVE:
                    send(CMD_KEEP_ALIVE, OK, new byte[]{1});
                    break;
                case CMD_LOGIN:
                    login(new String(body, StandardCharsets.UTF_8));
                    break;
                case CMD_LOGOUT:
                    log("logout " + memberId);
                    signOff();
                    send(CMD_LOGOUT, OK, gzip(memberInfo(memberId, null).toString()));
                    memberId = null;
                    break;
                case CMD_LOGIN_LIVE:
                    joinRoom(new String(body, StandardCharsets.UTF_8));
                    break;
                case CMD_LOGOUT_LIVE:
                    String left = scid;
                    leave();
                    log(memberId + " left room " + left);
                    send(CMD_LOGOUT_LIVE, OK, gzip(memberInfo(memberId, left).toString()));
                    break;
                case CMD_COMMENT:
                case CMD_PRAISE:
                case CMD_GIFT:
                case CMD_LIVE_INFO:
                    roomMessage(command, gunzip(body));
                    break;
                case CMD_CHAT:
                    chat(body);
                    break;
                case CMD_DIRECTOR:
                    director(body);
                    break;
                default:
                    log("unknown command " + command + " from " + memberId);
            }
        }

        void login(String idAndToken) {
            int split = idAndToken.indexOf('_');
            String id = split < 0 ? "" : idAndToken.substring(0, split);
            String token = split < 0 ? "" : idAndToken.substring(split + 1);
            if (id.isEmpty() || token.isEmpty()) {
                log("login refused: " + idAndToken);
                send(CMD_LOGIN, LOGIN_FAIL, "member id or token is empty".getBytes(StandardCharsets.UTF_8));
                return;
            }
            StringBuilder key = new StringBuilder();
            for (int i = 0; i < 32; i++) {
                key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
            }
            memberId = id;
            members.put(id, this);
            log("login " + id);
            send(CMD_LOGIN, OK, key.toString().getBytes(StandardCharsets.US_ASCII));
        }

        void joinRoom(String room) {
            if (memberId == null) {
                send(CMD_LOGIN_LIVE, FAIL, gzip(error("not logged in").toString()));
                return;
            }
            leave();
            scid = room;
            rooms.computeIfAbsent(room, r -> new CopyOnWriteArraySet<>()).add(this);
            log(memberId + " joined room " + room);
            send(CMD_LOGIN_LIVE, OK, gzip(memberInfo(memberId, room).toString()));
        }

        void roomMessage(short command, String json) {
            if (memberId == null || json == null) {
                send(command, FAIL, gzip(error(memberId == null ? "not logged in" : "bad body").toString()));
                return;
            }
            byte[] reply = gzip(json);
            send(command, OK, reply);
            Set<Session> room = scid == null ? null : rooms.get(scid);
            if (room != null) {
                for (Session other : room) {
                    if (other != this) {
                        other.send(command, OK, reply);
                    }
                }
            }
            log("command " + command + " from " + memberId + ": " + json);
        }

        void chat(byte[] body) {
            if (body.length == 0 || body[0] == 1) {
                return; // the client's acknowledgement of a pushed message
            }
            byte[] zipped = new byte[body.length - 1];
            System.arraycopy(body, 1, zipped, 0, zipped.length);
            String text = gunzip(zipped);
            String to = stringField(text, "to");
            Session target = to == null ? null : members.get(to);
            if (memberId == null || target == null) {
                send(CMD_CHAT, CHAT_FAIL, prefixed((byte) 1, gzip(error("member not online").toString())));
                return;
            }
            JsonObject push = new JsonObject();
            push.addProperty("ackId", String.valueOf(ackIds.incrementAndGet()));
            push.addProperty("time", String.valueOf(System.currentTimeMillis()));
            push.addProperty("from", memberId);
            push.addProperty("content", stringField(text, "content"));
            target.send(CMD_CHAT, OK, prefixed((byte) 0, gzip(push.toString())));
            JsonObject ack = new JsonObject();
            ack.addProperty("ackId", push.get("ackId").getAsString());
            ack.addProperty("to", to);
            send(CMD_CHAT, CHAT_SENT, prefixed((byte) 1, gzip(ack.toString())));
        }

        void director(byte[] body) {
            if (memberId == null || body.length == 0) {
                return;
            }
            String json = new String(body, 1, body.length - 1, StandardCharsets.UTF_8);
            String to = stringField(json, "to");
            log("director type " + body[0] + " from " + memberId + " to " + to);
            if (to == null || !pushDirector(to, body[0], json)) {
                log("director packet for " + to + " dropped: not online");
            }
        }

        void leave() {
            if (scid != null) {
                Set<Session> room = rooms.get(scid);
                if (room != null) {
                    room.remove(this);
                }
                scid = null;
            }
        }

        /** Leaves the room and is no longer the member's online session. */
        void signOff() {
            leave();
            if (memberId != null) {
                members.remove(memberId, this);
            }
        }

        /** Writes one reply frame followed by CR LF. */
        synchronized void send(short command, short response, byte[] body) {
            byte[] frame = frame(command, response, body);
            try {
                out.write(frame);
                out.write(new byte[]{'\r', '\n'});
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignore) {
            }
        }
    }

    JsonObject memberInfo(String memberId, String room) {
        JsonObject info = new JsonObject();
        info.addProperty("memberid", memberId);
        if (room != null) {
            info.addProperty("scid", room);
            JsonArray list = new JsonArray();
            Set<Session> inRoom = rooms.get(room);
            if (inRoom != null) {
                for (Session session : inRoom) {
                    list.add(session.memberId);
                }
            }
            info.add("members", list);
            info.addProperty("online", list.size());
        }
        return info;
    }

    static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("msg", message);
        return error;
    }

    static String stringField(String json, String name) {
        try {
            JsonElement value = JsonParser.parseString(json).getAsJsonObject().get(name);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    static byte[] prefixed(byte flag, byte[] rest) {
        return ByteBuffer.allocate(rest.length + 1).put(flag).put(rest).array();
    }

    static byte[] frame(short command, short response, byte[] body) {
        int length = HEAD + body.length + 1;
        ByteBuffer frame = ByteBuffer.allocate(length);
        frame.putShort((short) length).put(FAMILY).putShort(command).put((byte) 0)
                .putShort(response).putLong(0L).put(body).put(TAIL);
        return frame.array();
    }

    static boolean hasCrLf(byte[] bytes) {
        for (int i = 0; i + 1 < bytes.length; i++) {
            if (bytes[i] == '\r' && bytes[i + 1] == '\n') {
                return true;
            }
        }
        return false;
    }

    /** Gzips text, trying other compression levels until the result holds no CR LF pair. */
    static byte[] gzip(String text) {
        byte[] raw = text.getBytes(StandardCharsets.UTF_8);
        byte[] zipped = null;
        for (int level = 9; level >= 0; level--) {
            final int deflateLevel = level;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream zip = new GZIPOutputStream(bytes) {
                {
                    def.setLevel(deflateLevel);
                }
            }) {
                zip.write(raw);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            zipped = bytes.toByteArray();
            if (!hasCrLf(zipped)) {
                break;
            }
        }
        return zipped;
    }

    static String gunzip(byte[] zipped) {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
