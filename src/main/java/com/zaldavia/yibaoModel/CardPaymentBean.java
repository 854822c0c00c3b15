/*
 * Carries one quick payment as text for RepaymentApi.cardPayment: the payer's phone, the bound
 * card named by its first six and last four digits, the amount as a decimal string such as 0.01,
 * the product name and the issMs flag.
 */
package com.zaldavia.yibaoModel;

/**快捷支付信息
 */
public class CardPaymentBean {
	private String issMs;
	private String userPhone;
	private String cardTop;
	private String cardLast;
	private String money;
	private String productName;

	public String getIssMs() {
		return issMs;
	}
	public void setIssMs(String issMs) {
		this.issMs = issMs;
	}
	public String getUserPhone() {
		return userPhone;
	}
	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
	public String getCardTop() {
		return cardTop;
	}
	public void setCardTop(String cardTop) {
		this.cardTop = cardTop;
	}
	public String getCardLast() {
		return cardLast;
	}
	public void setCardLast(String cardLast) {
		this.cardLast = cardLast;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
}
