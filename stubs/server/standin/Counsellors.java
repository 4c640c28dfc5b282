package standin;

/**
 * The back end's actions of the experts tab: counsellors, follows and paid calls.
 */
class Counsellors {
	private final StandInServer server;

	Counsellors(StandInServer server) {
		this.server = server;
	}
}
