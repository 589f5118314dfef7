/*
 * Sends one JSON request to the deploy server per execute call through an HttpClient held in a
 * field. The opt string picks the method: create is a POST, update and replica are PUTs, and
 * anything else is a DELETE, all with the same content type and authorization headers. The reply
 * is turned into one of the message strings in Common.
 */
package com.xiaomi.autoDeploy.common;

import com.xiaomi.autoDeploy.service.Util;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonNode;

public class HttpTemplate {
	// 请求模板,成功则返回Successful
	private HttpClient httpclient = HttpClients.createDefault();
	public String execute(String url,String authorization,String opt,String req) throws ClientProtocolException, IOException {
		String reqContent = "";
		// Only create and update need a body, loaded with Util.getContent and checked with
		// Util.isJson; replica and delete send an empty string entity.
		if("create".equals(opt)||"update".equals(opt)){
			if(StringUtils.isNotBlank(req)){
				reqContent = Util.getContent(req);
				if(!(Util.isJson(reqContent))){
					return Common.ERR_PARSE_STR;
				}
			} else{
				return Common.ERR_PARSE_STR;
			}
		}
	    try {
	    	RequestBuilder requestBuilder ;
	    	if("create".equals(opt)){
	    		requestBuilder = RequestBuilder.post()
	    				.setUri(url)
	    				.addHeader(Common.HEADER_CONTENT_TYPE, Common.CONTENT_TYPE_JSON)
	    				.addHeader(Common.HEADER_X_AUTODEPLOY_AUTHORIZATION, authorization);
	    	} else if("update".equals(opt)){
	    		requestBuilder = RequestBuilder.put()
	    				.setUri(url)
	    				.addHeader(Common.HEADER_CONTENT_TYPE, Common.CONTENT_TYPE_JSON)
	    				.addHeader(Common.HEADER_X_AUTODEPLOY_AUTHORIZATION, authorization);
	    	} else if("replica".equals(opt)){
	    		requestBuilder = RequestBuilder.put()
	    				.setUri(url)
	    				.addHeader(Common.HEADER_CONTENT_TYPE, Common.CONTENT_TYPE_JSON)
	    				.addHeader(Common.HEADER_X_AUTODEPLOY_AUTHORIZATION, authorization);
	    	} else {
	    		requestBuilder = RequestBuilder.delete()
	    				.setUri(url)
	    				.addHeader(Common.HEADER_CONTENT_TYPE, Common.CONTENT_TYPE_JSON)
	    				.addHeader(Common.HEADER_X_AUTODEPLOY_AUTHORIZATION, authorization);	    		
	    	}
	        
			StringEntity entity = new StringEntity(
					reqContent,
					"UTF-8");
			
			requestBuilder.setEntity(entity);
			HttpUriRequest request = requestBuilder.build();

			
		    HttpResponse response = httpclient.execute(request);
			// For status 200 the body is read as UTF-8 and judged by its code field; 401 maps to
			// the auth failure message.
			if(response.getStatusLine().getStatusCode() == 200){
				String result = EntityUtils.toString(response.getEntity(), "UTF-8");
				return getResponse(result);
			}else if(response.getStatusLine().getStatusCode() == 401){
				return Common.ERR_CHECK_AUTH_FAILD;
			}
			
		} catch (Exception e) {
			// Any failure in building, sending or parsing, including one thrown from getResponse,
			// becomes an IOException carrying only the network error text, so the cause is not
			// kept.
			throw new IOException(Common.ERR_IO_EXCEPTION);
		}	
		// Statuses other than 200 and 401 return the network error text without throwing.
		return Common.ERR_IO_EXCEPTION;
	}
	public HttpClient getHttpclient() {
		return httpclient;
	}
	public void setHttpclient(HttpClient httpclient) {
		this.httpclient = httpclient;
	}
	
	// 解析返回值
	private  String getResponse(String result){
		JsonNode resultNode = Util.strToJsonNode(result);
		// A reply of {"code":3,"message":"bad"} gives ERR_BAD_REQUEST followed by bad, and only
		// code 0 gives Successful; a missing code field makes get return null, so this line
		// throws.
		int code = resultNode.get("code").asInt();
		if(code != 0){
			return Common.ERR_BAD_REQUEST + resultNode.get("message").asText();
		}else{
			return Common.SUCCESS_INFO;
		}
	}
}
