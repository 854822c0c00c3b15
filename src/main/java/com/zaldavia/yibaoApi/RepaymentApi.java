/*
 * Handles card payment, also called repayment here. cardPayment generates a request number with
 * the RKHK01 prefix and sends the payment fields. bindCardConfirm, bindCardPayResend and
 * bindCardPayQuery send the request number back to other endpoints to confirm with an SMS code,
 * resend the code or query the result. decodeParams reads the asynchronous notification instead.
 * It rebuilds the merchant private key and the Yeepay public key from Base64 configuration, opens
 * the digital envelope with DigitalEnvelopeUtils, and parses the plain text with
 * YeepayService.parseResponse.
 */
package com.zaldavia.yibaoApi;

import com.zaldavia.yibaoConfig.MerchantEnvironment;
import com.zaldavia.yibaoConfig.YeepayService;
import com.zaldavia.yibaoConfig.YiBaoUrlEnvironment;
import com.zaldavia.yibaoModel.CardPaymentBean;
import com.zaldavia.yibaoUtils.RandomUtil;
import com.zaldavia.yibaoUtils.YiBaoUtils;
import com.yeepay.g3.facade.yop.ca.dto.DigitalEnvelopeDTO;
import com.yeepay.g3.frame.yop.ca.DigitalEnvelopeUtils;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**还款
 */
public class RepaymentApi {
	
	/**
	 * 发起快捷支付
	 * @param cardPaymentBean
	 * @return
	 */
	public static Map<String,String> cardPayment(CardPaymentBean cardPaymentBean) {
		String url = YiBaoUrlEnvironment.getInstance().getUniBindCardPayUri();
		Map<String,String> map = new HashMap<String,String>();
		// The request number takes the last four characters of the merchant number, so a merchant
		// number shorter than four characters throws StringIndexOutOfBoundsException.
		String merchantNo = MerchantEnvironment.getInstance().getMerchantNo();
		//请求流水号   RKHK01+年月日时分+商户号后4位+随机数6位
		String requestno = "RKHK01"+ YiBaoUtils.getSystemDateByType("yyyyMMddHHmm")
		+merchantNo.substring(merchantNo.length()-4, merchantNo.length())
		+RandomUtil.getRandom(6);
		map.put("merchantno", merchantNo);
		map.put("requestno", requestno);
		map.put("issms", cardPaymentBean.getIssMs());
		// The user's phone is the identity with type PHONE, which matches how the binding calls
		// identify the cardholder.
		map.put("identityid",cardPaymentBean.getUserPhone());
		map.put("identitytype", "PHONE");
		map.put("cardtop", cardPaymentBean.getCardTop());
		map.put("cardlast", cardPaymentBean.getCardLast());
		map.put("amount", cardPaymentBean.getMoney());
		map.put("productname", cardPaymentBean.getProductName());
		// The callbackurl key is added only when a non-empty callback URL is configured; otherwise
		// the request omits it entirely.
		if(YiBaoUrlEnvironment.getInstance().getCardPaymentUrl() != null && !YiBaoUrlEnvironment.getInstance().getCardPaymentUrl().isEmpty()){
			map.put("callbackurl", YiBaoUrlEnvironment.getInstance().getCardPaymentUrl());
		}
		map.put("requesttime", YiBaoUtils.getSystemDate());
		// The terminal number is read from the merchant configuration on each call, not from the
		// bean.
		map.put("terminalno", MerchantEnvironment.getInstance().getTerminalno());
		Map<String,String>  yopresponsemap = YeepayService.yeepayYOP(map, url);
		return yopresponsemap;
	}
	
	/**
	 * 绑卡支付确认阶段
	 * @param validatecode 短信验证码
	 * @param requestno 请求流水号
	 * @return
	 */
	public static Map<String,String> bindCardConfirm(String validatecode,String requestno){
		String url = YiBaoUrlEnvironment.getInstance().getBindCardConfirmUri();
		Map<String,String> map = new HashMap<String,String>();
		map.put("merchantno",MerchantEnvironment.getInstance().getMerchantNo());
		map.put("requestno",requestno);
		map.put("validatecode",validatecode);
		Map<String,String>  yopresponsemap = YeepayService.yeepayYOP(map, url);
		return yopresponsemap;
	}
	
	/**
	 * 绑卡支付查询
	 * @param requestno 请求流水号
	 * @param yborderid 易宝交易流水号
	 * @return
	 */
	public static Map<String,String> bindCardPayQuery(String requestno,String yborderid){
		// Both the merchant request number and the Yeepay order id are sent, and either may be
		// null if the caller lacks it, because HashMap accepts null values.
		String url = YiBaoUrlEnvironment.getInstance().getBindCardPayQueryUri();
		Map<String,String> map = new HashMap<String,String>();
		map.put("merchantno",MerchantEnvironment.getInstance().getMerchantNo());
		map.put("requestno",requestno);
		map.put("yborderid",yborderid);
		Map<String,String>  yopresponsemap = YeepayService.yeepayYOP(map, url);
		return yopresponsemap;
	}
	
	/**
	 * 支付异步通知解密
	 * @param request
	 * @return
	 */
	public static Map<String, String> decodeParams(HttpServletRequest request) {
		// This empty map is replaced by the parsed result at the end.
		Map<String,String> params = new HashMap<String,String>();
		// The notification carries its whole payload encrypted in the single response parameter;
		// getParameter returns null if that parameter is absent.
		String response = request.getParameter("response");
		DigitalEnvelopeDTO dto = new DigitalEnvelopeDTO();
		dto.setCipherText(response);
		// Stays null if the key cannot be decoded or generated, because the catches below only
		// print the stack trace, so decrypt then receives a null key.
		PrivateKey privateKey = null;
		//商户私钥
		String priKey = MerchantEnvironment.getInstance().getIsvPrivateKeyValue();
        try {
            // The MIME decoder ignores line breaks and other characters outside the Base64
            // alphabet, so a PEM-style wrapped key body still decodes.
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(java.util.Base64.getMimeDecoder()
                .decode(priKey));
            KeyFactory keyf = KeyFactory.getInstance("RSA");
            privateKey = keyf.generatePrivate(priPKCS8);
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        //获取易宝公钥
        PublicKey publicKey = null;
        try {
        	String pubKey = MerchantEnvironment.getInstance().getYopPublicKeyValue();
            // The public key uses X.509 encoding and the private key uses PKCS#8; swapping the two
            // configuration values makes generatePublic or generatePrivate throw
            // InvalidKeySpecException.
            X509EncodedKeySpec bobPubKeySpec = new X509EncodedKeySpec(java.util.Base64.getMimeDecoder().decode(pubKey));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(bobPubKeySpec);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        // The merchant private key and the Yeepay public key are both passed to decrypt, which
        // returns a DTO whose plain text is then parsed.
        dto = DigitalEnvelopeUtils.decrypt(dto, privateKey,publicKey);
        params = YeepayService.parseResponse(dto.getPlainText());
		return params;
	}

	/**
	 * 重新发送短信验证码
	 * @param requestno 请求流水号
	 * @return
	 */
	public static Map<String, String> bindCardPayResend(String requestno) {
		String url = YiBaoUrlEnvironment.getInstance().getBindCardPayResendUri();
		Map<String,String> map = new HashMap<String,String>();
		map.put("merchantno",MerchantEnvironment.getInstance().getMerchantNo());
		map.put("requestno",requestno);
		Map<String,String>  yopresponsemap = YeepayService.yeepayYOP(map, url);
		return yopresponsemap;
	}
	
	
	
	
	/**
	 * Runs payment, confirm and resend in order with placeholder values; empty money and card
	 * fields are sent as empty strings.
	 */
	private static void main(String[] args) {
		CardPaymentBean cardPaymentBean = new CardPaymentBean();
		cardPaymentBean.setProductName("美容");
		cardPaymentBean.setMoney("");
		cardPaymentBean.setCardTop("");
		cardPaymentBean.setCardLast("");
		cardPaymentBean.setIssMs("false");
		cardPaymentBean.setUserPhone("");
		cardPayment(cardPaymentBean);
		bindCardConfirm("", "");
		bindCardPayResend("");
	}

}
