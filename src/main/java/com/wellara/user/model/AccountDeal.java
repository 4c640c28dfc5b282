package com.wellara.user.model;

import java.io.Serializable;

/**
 * A refund application behind a type-0 deal.
 */
public class AccountDeal implements Serializable {

	private static final long serialVersionUID = 339597064688514281L;
}
