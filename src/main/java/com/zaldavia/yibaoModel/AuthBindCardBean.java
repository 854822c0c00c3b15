/*
 * Carries one card-binding request as plain text fields, which the tests hand to
 * BindCardApi.authBindCardRequest after setting phone, card number, ID number, name and issMs, the
 * last as the text true.
 */
package com.zaldavia.yibaoModel;

/**绑卡请求信息
 */
public class AuthBindCardBean {
	private String phone;
	private String userPhone;
	private String bankCardNo;
	private String idCardNo;
	private String userName;
	private String issMs;

	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
	public String getBankCardNo() {
		return bankCardNo;
	}
	public void setBankCardNo(String bankCardNo) {
		this.bankCardNo = bankCardNo;
	}
	public String getIdCardNo() {
		return idCardNo;
	}
	public void setIdCardNo(String idCardNo) {
		this.idCardNo = idCardNo;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getIssMs() {
		return issMs;
	}
	public void setIssMs(String issMs) {
		this.issMs = issMs;
	}
}
