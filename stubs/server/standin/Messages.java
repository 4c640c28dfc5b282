package standin;

/**
 * The back end's system messages for users, written by the operator (another program).
 */
class Messages {
	private final StandInServer server;

	Messages(StandInServer server) {
		this.server = server;
	}
}
