/*
 * Dispatches a request by the ending of its head to packaging, validation, permission checking or
 * export, parsing the body with Gson into the matching request type. A success puts a file path or
 * a key-to-message map under "result". Any exception is logged and its message returned under
 * "error".
 */
package com.prirovio.pack.core;

import com.talralin.core.logging.IdeLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class PackageHandler {
	/**
	 * 根据请求的头处理不同的请求，并返回结果
	 * 
	 */
	public String handleRequest(String requestHead, String requestBody) {
		Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
		JsonObject response = new JsonObject();
		try {
			// Only the suffix is matched. A head that matches none of the four suffixes yields
			// "{}".
			if (requestHead.endsWith("/make")) { // 生成打包资源
				PackageMakeRequest mrequest = gson.fromJson(requestBody, PackageMakeRequest.class);
				response.addProperty("result", PackageMaker.makePackage(mrequest).getAbsolutePath());
			} else if (requestHead.endsWith("/validate")) {// 打包校验
				try {
					PackageValidateRequest vrequest = gson.fromJson(requestBody, PackageValidateRequest.class);
					Map<String, String> vresult = PackageValidator.validate(vrequest);
					response.add("result", gson.toJsonTree(vresult));
				} catch (JsonSyntaxException e) {
					IdeLog.logError(e);
					String msg = e.getMessage();
					Map<String, String> vresult = new HashMap<>();
					if (msg.contains("$.")) {
						int pathIndex = msg.indexOf(" path $.");
						String key = "manifest." + msg.substring(pathIndex + " path $.".length());
						String value = msg.substring(0, pathIndex);
						vresult.put(key, value);
					} else {
						vresult.put("", msg);
					}
					response.add("result", gson.toJsonTree(vresult));
				}

			} else if (requestHead.endsWith("/validatePermission")) {// 权限校验
				PackageValidateRequest vrequest = gson.fromJson(requestBody, PackageValidateRequest.class);
				Map<String, String> vresult = PackageValidator.validatePermission(vrequest);
				response.add("result", gson.toJsonTree(vresult));
			} else if (requestHead.endsWith("/export")) { // 导出资源
				ExportAppRequest request = gson.fromJson(requestBody, ExportAppRequest.class);
				response.addProperty("result", PackageMaker.export(request).getAbsolutePath());
			}
		} catch (Exception e) {
			IdeLog.logError(e);
			response.addProperty("error", e.getMessage());
		}
		return gson.toJson(response);
	}

}
