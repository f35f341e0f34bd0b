/*
 * Stand-in for the product's backend, which can't be had here: one program of this project's own
 * that serves the chat server (ChatServer) on a loopback port. Not the real server.
 *
 * Usage: BackendServer [--chat-port PORT]   (default 9443; 0 picks a free port)
 */
package standin.backend;

public class BackendServer {
    public static void main(String[] args) throws Exception {
        int chatPort = 9443;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--chat-port".equals(args[i])) {
                chatPort = Integer.parseInt(args[i + 1]);
            } else {
                throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        ChatServer chat = new ChatServer(chatPort).start();
        System.out.println("chat server listening on 127.0.0.1:" + chat.getPort());
        Thread.currentThread().join();
    }
}
