/*
 * Backend replacement (see StubServer): the discover area: discover page, people nearby, search, tags, follows.
 */
package server;

public class DiscoverHandlers {

    static void register() {
    }
}
