package standin;

/**
 * The back end's actions of the tree hole: posts, hugs and counsellors' hearts.
 */
class TreeHole {
	private final StandInServer server;

	TreeHole(StandInServer server) {
		this.server = server;
	}
}
