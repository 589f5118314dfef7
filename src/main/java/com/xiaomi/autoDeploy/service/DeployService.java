/*
 * Builds the request URL for each deploy operation and sends all four through send. send returns
 * an error string, without sending, when a path parameter or the key-file path is blank. Otherwise
 * it reads ak and sk from that properties file, signs only the URL's path with HmacSHA1 keyed by
 * sk, and passes the URL, an "ak:Base64 signature" value, the operation constant and the body to
 * the shared HttpTemplate.
 */
package com.xiaomi.autoDeploy.service;

import com.xiaomi.autoDeploy.common.Common;
import com.xiaomi.autoDeploy.common.HttpTemplate;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang.StringUtils;

public class DeployService {
	private HttpTemplate httpTemplate = new HttpTemplate();

	public String create(String url, String req, String filePath) throws Exception {
		// Create has no path parameters, so only filePath is checked for blankness.
		return send(url, Common.CREATE_LONG, req, filePath);
	}

	public String update(String url, String namespace, String appName, String req, String filePath) throws Exception {
		// The base url is joined with no separator, so it must already end with a slash to give a
		// path such as /apps/ns/app.
		return send(url + namespace + "/" + appName, Common.UPDATE_LONG, req, filePath, namespace, appName);
	}

	public String replica(String url, String namespace, String appName, String replicaCount, String filePath) throws Exception {
		// A replica change carries no body; the count travels in the path and is checked for
		// blankness like namespace and appName.
		return send(url + namespace + "/" + appName + "/replicas/" + replicaCount, Common.REPLICA_LONG, null, filePath, namespace, appName, replicaCount);
	}

	public String delete(String url, String namespace, String appName, String filePath) throws Exception {
		return send(url + namespace + "/" + appName, Common.DELETE_LONG, null, filePath, namespace, appName);
	}

	// 检查必需参数,用ak,sk签名请求路径后发送
	private String send(String url, String opt, String req, String filePath, String... params) throws Exception {
		for(String param : params){
			if(StringUtils.isBlank(param)){
				return Common.ERR_MISS_REQ_PARAM;
			}
		}
		if(StringUtils.isBlank(filePath)){
			return Common.ERR_MISS_REQ_PARAM;
		}
		Properties aksk = new Properties();
		try (InputStream in = new FileInputStream(filePath)) {
			aksk.load(in);
		}
		Mac mac = Mac.getInstance("HmacSHA1");
		// A properties file without an sk key makes getProperty return null, and this line then
		// throws NullPointerException.
		mac.init(new SecretKeySpec(aksk.getProperty("sk").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		byte[] sign = mac.doFinal(new URI(url).getPath().getBytes(StandardCharsets.UTF_8));
		return httpTemplate.execute(url, aksk.getProperty("ak") + ":" + Base64.getEncoder().encodeToString(sign), opt, req);
	}
}
