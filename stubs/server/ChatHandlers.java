/*
 * Backend replacement (see StubServer): the chat area: group chat history, message lists, unread counts.
 */
package server;

public class ChatHandlers {

    static void register() {
    }
}
