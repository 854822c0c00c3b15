/*
 * Carries one payout as text for RemittanceApi.remittance: order id, amount such as 100.00, bank
 * code, card number and holder name; the tests show the order id feeding the reply's batch number.
 */
package com.zaldavia.yibaoModel;

/**打款信息
 */
public class RemittanceBean {
	private String orderId;
	private String money;
	private String bankCode;
	private String cardNumber;
	private String cardUserName;

	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getBankCode() {
		return bankCode;
	}
	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}
	public String getCardNumber() {
		return cardNumber;
	}
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	public String getCardUserName() {
		return cardUserName;
	}
	public void setCardUserName(String cardUserName) {
		this.cardUserName = cardUserName;
	}
}
