/*
 * Backend replacement (see StubServer): the wishes area: wishes searched by distance, sex, sport and day.
 */
package server;

public class WishHandlers {

    static void register() {
    }
}
