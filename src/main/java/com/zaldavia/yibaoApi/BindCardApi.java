/*
 * Wraps the card-binding calls. Each method builds a string map of request fields and sends it
 * with YeepayService.yeepayYOP to an endpoint read from YiBaoUrlEnvironment, then returns the
 * response map unchanged. The merchant number comes from the MerchantEnvironment singleton on
 * every call. authBindCardRequest is the only method that generates a request number.
 * authBindCardConfirm and authBindCardResend take a request number from the caller, and
 * authListQuery looks cards up by the same phone identity the request registers.
 */
package com.zaldavia.yibaoApi;

import com.zaldavia.yibaoConfig.MerchantEnvironment;
import com.zaldavia.yibaoConfig.YeepayService;
import com.zaldavia.yibaoConfig.YiBaoUrlEnvironment;
import com.zaldavia.yibaoModel.AuthBindCardBean;
import com.zaldavia.yibaoUtils.RandomUtil;
import com.zaldavia.yibaoUtils.YiBaoUtils;

import java.util.HashMap;
import java.util.Map;

/**绑卡
 */
public class BindCardApi {
	
	/**
	 * 协议绑卡请求
	 * @param authBindCardBean
	 * @return
	 */
	public static Map authBindCardRequest(AuthBindCardBean authBindCardBean){
		String url = YiBaoUrlEnvironment.getInstance().getAuthBindCardReqUri();
		// The request number below takes the last four characters of this value, so a merchant
		// number shorter than four characters makes substring throw
		// StringIndexOutOfBoundsException.
		String merchantNo = MerchantEnvironment.getInstance().getMerchantNo();
		//请求流水号   RKBK01+年月日时分+商户号后4位+随机数6位
		String requestno = "RKBK01"+ YiBaoUtils.getSystemDateByType("yyyyMMddHHmm")
		+merchantNo.substring(merchantNo.length()-4, merchantNo.length())
		+RandomUtil.getRandom(6);
		Map<String,String> map = new HashMap<String,String>();
		map.put("merchantno",merchantNo);
		map.put("requestno",requestno);
		// The phone is sent as the identity with identitytype PHONE, which is the same pairing
		// authListQuery uses to list the bound cards.
		map.put("identityid",authBindCardBean.getPhone());
		map.put("identitytype","PHONE");
		map.put("cardno",authBindCardBean.getBankCardNo());
		map.put("idcardno",authBindCardBean.getIdCardNo());
		map.put("idcardtype","ID");
		map.put("username",authBindCardBean.getUserName());
		map.put("phone",authBindCardBean.getPhone());
		// The issms value is passed through as given, for example "true" in the sample call.
		map.put("issms",authBindCardBean.getIssMs());
		map.put("requesttime", YiBaoUtils.getSystemDate());
		map.put("authtype", "COMMON_FOUR");
		// No error handling here, so any exception from yeepayYOP reaches the caller.
		Map  yopresponsemap = YeepayService.yeepayYOP(map, url);
		return yopresponsemap;
	}
	
	/**
	 * 绑卡确认
	 * @param validatecode 短信验证码
	 * @param requestno 请求流水号
	 * @return
	 */
	public static Map<String,String> authBindCardConfirm(String validatecode,String requestno){
		// Only the merchant number, the request number and the SMS code are sent, so the card
		// details must already have been submitted under this request number.
		String url = YiBaoUrlEnvironment.getInstance().getAuthBindCardConfirmUri();
		String merchantNo = MerchantEnvironment.getInstance().getMerchantNo();
		Map<String,String> map = new HashMap<String,String>();
		map.put("merchantno",merchantNo);
		map.put("requestno",requestno);
		map.put("validatecode",validatecode);
		Map<String,String>  yopresponsemap = YeepayService.yeepayYOP(map, url);
		return yopresponsemap;
	}
	
	/**
	 * 重发验证码
	 * @param requestno 请求流水号
	 * @return
	 */
	public static Map<String,String> authBindCardResend(String requestno){
		String url = YiBaoUrlEnvironment.getInstance().getAuthBindCardResendUri();
		Map<String,String> map = new HashMap<String,String>();
		map.put("merchantno",MerchantEnvironment.getInstance().getMerchantNo());
		map.put("requestno",requestno);
		Map<String,String>  yopresponsemap = YeepayService.yeepayYOP(map, url);
		return yopresponsemap;
	}
	
	/**
	 * 查询所有的绑卡信息
	 * @param userPhone 用户手机号
	 * @return
	 */
	public static Map<String, String> authListQuery(String userPhone) {
		String url = YiBaoUrlEnvironment.getInstance().getAuthListQueryUri();
		Map<String,String> map = new HashMap<String,String>();
		map.put("merchantno",MerchantEnvironment.getInstance().getMerchantNo());
		map.put("identityid",userPhone);
		map.put("identitytype","PHONE");
		Map<String,String>  yopresponsemap = YeepayService.yeepayYOP(map, url);
		return yopresponsemap;
	}
	
	
	/**
	 * Runs the four calls in sequence with placeholder data and discards every response.
	 */
	private static void main(String[] args) {
		AuthBindCardBean authBindCardBean = new AuthBindCardBean();
		authBindCardBean.setPhone("13800000000");
		authBindCardBean.setBankCardNo("6200000000000000000");
		authBindCardBean.setIdCardNo("110101199001010000");
		authBindCardBean.setIssMs("true");
		authBindCardBean.setUserPhone("userPhone");
		authBindCardBean.setUserName("张三");
		authBindCardRequest(authBindCardBean);
		authBindCardConfirm("", "");
		authBindCardResend("");
		authListQuery("");
	}
}
