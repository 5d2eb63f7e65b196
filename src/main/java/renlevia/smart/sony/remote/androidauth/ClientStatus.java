/*
 * Immutable value built from a STATUS message; ready is fixed at construction.
 */
package renlevia.smart.sony.remote.androidauth;

/**
 * The TV's status line on the remote session.
 */
public class ClientStatus {
    private final boolean ready;

    public ClientStatus(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }
}
