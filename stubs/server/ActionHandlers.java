/*
 * Backend replacement (see StubServer): the actions area: actions, sign-ups, orders, invitations.
 */
package server;

public class ActionHandlers {

    static void register() {
    }
}
