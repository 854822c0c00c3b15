package com.zaldavia.yibaoConfig;

import com.alibaba.fastjson.JSONObject;
import com.yeepay.g3.sdk.yop.client.YopClient3;
import com.yeepay.g3.sdk.yop.client.YopRequest;
import com.yeepay.g3.sdk.yop.client.YopResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a request to Yeepay's open platform (YOP) through the SDK client, signed with the
 * merchant's private key.
 */
public class YeepayService {

	/**
	 * @param params 请求参数
	 * @param uri 接口路径，接在 serverRoot 之后
	 * @return 应答的 result；调用失败时为 errorcode/errormsg
	 */
	public static Map<String,String> yeepayYOP(Map<String,String> params, String uri) {
		MerchantEnvironment merchant = MerchantEnvironment.getInstance();
		YopRequest request = new YopRequest(merchant.getAppKey(), merchant.getIsvPrivateKeyValue(),
				YiBaoUrlEnvironment.getInstance().getServerRoot());
		for (Map.Entry<String,String> param : params.entrySet()) {
			request.addParam(param.getKey(), param.getValue());
		}
		YopResponse response = YopClient3.postRsa(uri, request);
		if (!"SUCCESS".equals(response.getState())) {
			Map<String,String> error = new HashMap<String,String>();
			error.put("errorcode", response.getState());
			error.put("errormsg", response.getError());
			return error;
		}
		return parseResponse(response.getStringResult());
	}

	/**
	 * JSON 对象转为 Map，嵌套的值保留为 JSON 文本
	 * @param json
	 * @return
	 */
	public static Map<String,String> parseResponse(String json) {
		Map<String,String> map = new HashMap<String,String>();
		for (Map.Entry<String,Object> entry : JSONObject.parseObject(json).entrySet()) {
			map.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
		}
		return map;
	}
}
