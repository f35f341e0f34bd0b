/*
 * Drives ChatService directly against local ChatServer instances. In the first test, two services
 * with different member ids log in, join one room, and both receive the same comment. In the
 * second, changing a service's host closes its old client and logs in again on the new server.
 * Each service reports to its own Recorder, so the two members' callbacks stay apart.
 */
package com.obtetia.chat.im.client.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obtetia.chat.im.Recorder;
import com.obtetia.chat.im.packet.client.in.CommentReplyPacket;
import com.obtetia.chat.im.packet.client.in.LoginLiveReplyPacket;
import com.obtetia.chat.im.packet.client.in.LoginReplyPacket;

import org.junit.Test;

import standin.backend.ChatServer;

public class ChatServiceTest {

    /**
     * The token has the form "<memberId>_token"; setting the host and calling startChatServer
     * leads to a login whose reply the caller awaits.
     */
    private static ChatService start(ChatServer server, long memberId, Recorder recorder) {
        ChatService service = new ChatService();
        service.setServiceListener(recorder.listener(ChatServiceListener.class));
        service.loginMemberIdAndAccessToken = memberId + "_token";
        service.setChatServerHost("127.0.0.1:" + server.getPort());
        service.startChatServer();
        return service;
    }

    @Test
    public void twoMembersLogInJoinTheRoomAndSeeEachOthersComments() throws Exception {
        try (ChatServer server = new ChatServer(0).start()) {
            Recorder first = new Recorder();
            Recorder second = new Recorder();
            ChatService one = start(server, 100000, first);
            ChatService two = start(server, 100001, second);

            // Response code 1 marks a successful login.
            assertEquals(1, ((LoginReplyPacket) first.await("onLoginResponse")[1]).getResponseCode());
            assertEquals(1, ((LoginReplyPacket) second.await("onLoginResponse")[1]).getResponseCode());

            assertTrue(one.loginLiveRoom("room-1"));
            // Waiting for the first join before starting the second ensures the member list the
            // second receives already holds 100000.
            first.await("onLoginLiveResponse");
            assertTrue(two.loginLiveRoom("room-1"));
            String members = new String(((LoginLiveReplyPacket) second.await("onLoginLiveResponse")[1]).getMemberInfo(), "UTF-8");
            assertTrue(members, members.contains("100000") && members.contains("100001"));

            // The sender gets its own comment back as onCommentResponse, and the other member gets
            // the same content pushed, so the two decoded strings must match.
            assertTrue(one.sendComment("room-1", 100000, "大家好", 5L));
            String own = new String(((CommentReplyPacket) first.await("onCommentResponse")[1]).getCommentInfo(), "UTF-8");
            String pushed = new String(((CommentReplyPacket) second.await("onCommentResponse")[1]).getCommentInfo(), "UTF-8");
            assertTrue(own, own.contains("大家好") && own.contains("\"memberid\":\"100000\""));
            assertEquals(own, pushed);

            one.stopChatServer();
            two.stopChatServer();
        }
    }

    @Test
    public void aNewHostStopsTheOldClientAndConnectsTheNewOne() throws Exception {
        try (ChatServer first = new ChatServer(0).start(); ChatServer second = new ChatServer(0).start()) {
            Recorder recorder = new Recorder();
            ChatService service = start(first, 100000, recorder);
            recorder.await("onLoginResponse");
            // Kept so the test can check that the host change stops it.
            ChatClient old = service.getChatClient();

            service.setChatServerHost("127.0.0.1:" + second.getPort());
            // Checked right after setChatServerHost returns, so the old client must already be
            // unwritable by then.
            assertFalse(old.canWriteable());
            // This is a second onLoginResponse, from the new server; the first was consumed above.
            assertEquals(1, ((LoginReplyPacket) recorder.await("onLoginResponse")[1]).getResponseCode());

            service.stopChatServer();
        }
    }
}
