/*
 * Stand-in for the product's backend, which can't be had here: one program of this project's own
 * that serves the HTTP API (HttpApi, with AccountApi, HistoryApi, GroupApi, FollowsApi and LiveApi)
 * and the chat server (ChatServer, with the invited streamers' StreamerStandIn) on loopback ports,
 * from its own state (BackendState, seeded from a data file). Not the real server.
 *
 * Usage: BackendServer [--http-port PORT] [--chat-port PORT] [--data FILE]
 *   defaults: 8086, 9443, stubs/data/backend.json; port 0 picks a free one.
 */
package standin.backend;

import java.nio.file.Path;
import java.nio.file.Paths;

public class BackendServer {
    public final BackendState state;
    public final HttpApi http;
    public final ChatServer chat;

    public BackendServer(int httpPort, int chatPort, Path data) throws Exception {
        state = BackendState.load(data);
        chat = new ChatServer(chatPort).start();
        http = new HttpApi(httpPort);
        state.serveImages(http, data.toAbsolutePath().getParent());
        new AccountApi(state).register(http);
        new HistoryApi(state).register(http);
        new GroupApi(state).register(http);
        new FollowsApi(state).register(http);
        new LiveApi(state).register(http, chat);
        http.start();
    }

    public void close() throws Exception {
        http.close();
        chat.close();
    }

    public static void main(String[] args) throws Exception {
        int httpPort = 8086;
        int chatPort = 9443;
        Path data = Paths.get("stubs/data/backend.json");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--http-port".equals(args[i])) {
                httpPort = Integer.parseInt(args[i + 1]);
            } else if ("--chat-port".equals(args[i])) {
                chatPort = Integer.parseInt(args[i + 1]);
            } else if ("--data".equals(args[i])) {
                data = Paths.get(args[i + 1]);
            } else {
                throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        BackendServer backend = new BackendServer(httpPort, chatPort, data);
        System.out.println("HTTP API on " + backend.http.baseUrl() + ", chat server on 127.0.0.1:" + backend.chat.getPort());
        Thread.currentThread().join();
    }
}
