package standin;

/**
 * The back end's money actions: recharge orders, refunds and the account ledger.
 */
class Money {
	private final StandInServer server;

	Money(StandInServer server) {
		this.server = server;
	}
}
