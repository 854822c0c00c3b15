/*
 * Sends single payouts as XML commands and handles their asynchronous notifications. remittance
 * derives a fixed-length batch number from today's date and the order id. It builds the
 * TransferSingle XML with escaped field values and passes it to
 * TtransferParamResolver.transferSingle, along with the request and response digest field lists
 * and the host. Both public methods log failures and return an empty JSONObject instead of
 * throwing.
 */
package com.zaldavia.yibaoApi;

import com.alibaba.fastjson.JSONObject;
import com.cfca.util.pki.PKIException;
import com.zaldavia.yibaoConfig.MerchantEnvironment;
import com.zaldavia.yibaoConfig.TtransferParamResolver;
import com.zaldavia.yibaoModel.RemittanceBean;
import com.zaldavia.yibaoUtils.OrderUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**打款
 */
public class RemittanceApi {
	private static final Logger logger = LoggerFactory.getLogger(RemittanceApi.class);
	public static JSONObject remittance(RemittanceBean remittanceBean) {
		String xml = null;
		//批次号：日期 + 平台订单号 + OrderUtils.getSizeNumber(15 - 前两部分长度)
		String orderId = remittanceBean.getOrderId();
		// 订单号超过 7 位时只取后 7 位，批次号保持 15 位
		orderId = orderId.substring(Math.max(0, orderId.length() - 7));
		// A null order id throws NullPointerException at the length call above, before any XML is
		// built.
		int size = new SimpleDateFormat("yyyyMMdd").format(new Date()).length()+orderId.length();
		// yyyyMMdd is always 8 characters, so the two separate new Date() calls cannot make size
		// disagree with the prefix. For orderId "12345", size = 13 and 2 padding characters are
		// requested, giving 15 in total.
		String batchNo = new SimpleDateFormat("yyyyMMdd").format(new Date())+orderId+OrderUtils.getSizeNumber(15-size);
		String accountName = remittanceBean.getCardUserName();
		String accountNumber = remittanceBean.getCardNumber();
		String bankCode = remittanceBean.getBankCode();
		StringBuilder sb = new StringBuilder();
		sb.append("<data>");
		sb.append("<cmd>TransferSingle").append("</cmd>");
		// The merchant id is appended without escapeXml, unlike the fields that come from the
		// bean.
		sb.append("<mer_Id>").append(MerchantEnvironment.getInstance().getMerId()).append("</mer_Id>");
		sb.append("<batch_No>").append(escapeXml(batchNo)).append("</batch_No>");
		sb.append("<bank_Code>").append(escapeXml(bankCode)).append("</bank_Code>");
		// The full order id is sent here; the seven-character truncation only applies to the batch
		// number.
		sb.append("<order_Id>").append(escapeXml(remittanceBean.getOrderId())).append("</order_Id>");
		sb.append("<amount>").append(escapeXml(remittanceBean.getMoney())).append("</amount>");
		sb.append("<account_Name>").append(escapeXml(accountName)).append("</account_Name>");
		sb.append("<account_Number>").append(escapeXml(accountNumber)).append("</account_Number>");
		sb.append("<fee_Type>").append("SOURCE").append("</fee_Type>");
		sb.append("<urgency>").append("1").append("</urgency>");
		// The hmac element is sent empty, and the digest field lists are handed to transferSingle
		// separately.
		sb.append("<hmac></hmac>");
		sb.append("</data>");
		xml = sb.toString();
		// Both lists are comma-separated element names in a fixed order ending in hmacKey;
		// backDigest names fields of the response, such as ret_Code and r1_Code.
		String digest  = "cmd,mer_Id,batch_No,order_Id,amount,account_Number,hmacKey";
		String backDigest  = "cmd,ret_Code,mer_Id,batch_No,total_Amt,total_Num,r1_Code,hmacKey";
		String textHost = "http://cha.yeepay.com/app-merchant-proxy/groupTransferController.action";
		
		// Starts as an empty object so that a caught PKIException yields {} rather than null;
		// other exceptions are not caught here and propagate.
		JSONObject json = new JSONObject();
		try {
			json = TtransferParamResolver.transferSingle(xml, digest, backDigest,textHost);
		} catch (PKIException e) {
			e.printStackTrace();
			logger.error(e.getMessage(),e);
		}
		return json;
	}

	/**
	 * Replaces the five XML special characters with entities, so a value cannot open or close
	 * elements. For example, "A&B" becomes "A&amp;B" and "<x>" becomes "&lt;x&gt;". Null stays
	 * null.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// The initial capacity is only a hint, because each escaped character grows the output by
		// up to five characters.
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&apos;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
	/**
	 * 打款异步通知证书验证阶段
	 * @param request
	 * @return
	 */
	public static JSONObject remittanceNotifyCreVerify(HttpServletRequest request) {
		JSONObject jsonObject = new JSONObject();
		try {
			// Every Exception is caught, so a failed verification is indistinguishable from an
			// empty result except through the log.
			jsonObject = TtransferParamResolver.remittanceNotifyCreVerify(request);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("打款异步通知证书验证失败。。。。。。。。。。。。。。。。");
			logger.error(e.getMessage(),e);
		}
		return jsonObject;
	}
	
	
	private static void main(String[] args) {
		RemittanceBean remittanceBean = new RemittanceBean();
		remittanceBean.setMoney("0.01");
		remittanceBean.setBankCode("");
		remittanceBean.setCardNumber("6200000000000000000");
		remittanceBean.setCardUserName("张三");
		// Order id "1" gives a size of 8 + 1 = 9, so six padding characters are requested for a
		// 15-character batch number.
		remittanceBean.setOrderId("1");
		remittance(remittanceBean);
	}

}
