package unnamed;

/**
 * The two players of a mini-game (Game.session): the duel's session id, the
 * player whose turn it is, and the player ids of the host (left score) and
 * the guest (right score). Against the computer the host is the local player.
 */
public final class Session {
    /**
     * All four stay 0 until a duel assigns them.
     */
    public int sessionId = 0;
    public int activePlayer = 0;
    public int hostPlayer = 0;
    public int guestPlayer = 0;
}
