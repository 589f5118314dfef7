package com.xiaomi.autoDeploy.service;

import com.xiaomi.autoDeploy.common.Common;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class Util {
	private static ObjectMapper mapper = new ObjectMapper();

	// url以http://或https://开头,或是region名称(主机名,可带端口)
	public static boolean IsUrlOrRegion(String url) {
		return url.matches("https?://\\S+|[\\w.-]+(:\\d+)?");
	}

	// region名称前补上https://
	public static String checkHttpsPrefix(String url) {
		if(url.startsWith("http://") || url.startsWith("https://")){
			return url;
		}
		return "https://" + url;
	}

	// 取唯一的操作参数,多个或没有则报错
	public static String getOptParam(CommandLine line, Options options) throws ParseException {
		String opt = null;
		// At most one flag may be set; finding a second one throws before it replaces the first.
		for(String o : new String[]{Common.CREATE_SHORT, Common.UPDATE_SHORT, Common.REPLICA_SHORT, Common.DELETE_SHORT}){
			if(line.hasOption(o)){
				if(opt != null){
					throw new ParseException(Common.ERR_REPEAT_OPT);
				}
				opt = o;
			}
		}
		if(opt == null){
			throw new ParseException(Common.ERR_INVAILD_REQUEST);
		}
		return opt;
	}

	// 参数是文件目录则读文件内容,否则即是请求内容
	public static String getContent(String req) throws IOException {
		File file = new File(req);
		// isFile is false for directories and paths that do not exist, so such an argument is
		// returned as the body text itself.
		if(file.isFile()){
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		}
		return req;
	}

	public static boolean isJson(String str) {
		try {
			// A null tree from the mapper counts as not JSON, as a parse error does.
			return mapper.readTree(str) != null;
		} catch (IOException e) {
			return false;
		}
	}

	public static JsonNode strToJsonNode(String str) {
		try {
			return mapper.readTree(str);
		} catch (IOException e) {
			// The checked parse error is rethrown unchecked, with ERR_PARSE_STR as the message and
			// the cause kept.
			throw new IllegalArgumentException(Common.ERR_PARSE_STR, e);
		}
	}
}
