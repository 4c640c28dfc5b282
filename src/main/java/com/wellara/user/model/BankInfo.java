package com.wellara.user.model;

/**
 * The user's bank card, kept as JSON in User.bankInfo. ActivityGetmomeyResults splits that JSON by commas,
 * so bankName stays the second field and cardNumber the third.
 */
public class BankInfo {

	private String ownerName;
	private String bankName;
	private String cardNumber;
	private String bankAddress;

	public String getOwnerName() {
		return ownerName;
	}
	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getCardNumber() {
		return cardNumber;
	}
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getBankAddress() {
		return bankAddress;
	}
	public void setBankAddress(String bankAddress) {
		this.bankAddress = bankAddress;
	}
}
