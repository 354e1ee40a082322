/*
 * Backend replacement (see StubServer): the topics area: topics, comments, likes, votes, image upload.
 */
package server;

public class TopicHandlers {

    static void register() {
    }
}
