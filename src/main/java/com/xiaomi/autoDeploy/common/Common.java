/*
 * Collects the shared string constants: option keys and long names for the command line, help and
 * usage text, the result and error messages returned to the user, and the HTTP header names and
 * content type. All fields are public static and not final, so any code can reassign them at run
 * time.
 */
package com.xiaomi.autoDeploy.common;

public class Common {
	public static String HELP_SHORT = "h";
	public static String HELP_LONG = "help";
	
	/**
	 * App compares the chosen operation against these short keys, so c, u and r also act as
	 * operation codes; anything else is treated as delete.
	 */
	public static String CREATE_SHORT = "c";
	/**
	 * HttpTemplate matches its opt argument against the literals create, update and replica, not
	 * these fields, so renaming a long option here does not change that match.
	 */
	public static String CREATE_LONG = "create";
	
	public static String DELETE_SHORT = "d";
	public static String DELETE_LONG = "delete";
	
	public static String UPDATE_SHORT = "u";
	public static String UPDATE_LONG = "update";
	
	public static String REPLICA_SHORT = "r";
	public static String REPLICA_LONG = "replica";
		
	/**
	 * App registers this key as the only required option.
	 */
	public static String URL_SHORT = "url";
	public static String URL_LONG = "server-url";
	
	public static String NAMESPACE_SHORT = "n";
	public static String NAMESPACE_LONG = "namespace";
	
	public static String APPNAME_SHORT = "a";
	public static String APPNAME_LONG = "app";
	
	public static String RC_COUNT_SHORT = "rc";
	public static String RC_COUNT_LONG = "replica-count";
	
	public static String FILE_PATH_SHORT = "f";
	public static String FILE_PATH_LONG = "filepath";
	
	// 服务信息
	public static String SERVICE_INFO = "提供创建应用-更新部署-修改实例数-删除应用操作";
	
	// 参数描述信息
	public static String CREATE_DESCRIPTION = "create后带入请求的参数或目录";
	public static String DELETE_DESCRIPTION = "delete操作需要参数namespace和appName";
	public static String REPLICA_DESCRIPTION = "replica操作需要参数namespace,appName,replicaCount";
	public static String UPDATE_DESCRIPTION = "update需要参数namespace,appName,请求的json参数或目录";
	public static String HELP_DESCRIPTION = "帮助列表";
	public static String NAMESPACE_DESCRIPTION = "访问的namespaceName";
	public static String RC_COUNT_DESCRIPTION = "想要对app备份的数量";
	public static String APPNAME_DESCRIPTION = "访问的appName";
	public static String URL_DESCRIPTION = "访问的服务器地址";
	public static String FILE_PATH_DESCRIPTION = "ak,sk配置文件目录";

	// 各错误状态信息
	public static String SUCCESS_INFO = "Successful";	
	public static String ERR_FAILD_INFO = "Failed";
	public static String ERR_IO_EXCEPTION = "错误,网络异常,请求处理失败";
	/**
	 * HttpTemplate appends the server's message text to this prefix when the response code field
	 * is non-zero.
	 */
	public static String ERR_BAD_REQUEST = "错误,操作失败,请检查请求参数";
	public static String ERR_INVAILD_REQUEST = "错误,操作参数重复或缺少opt参数";
	public static String ERR_REPEAT_OPT = "错误,opt参数不允许传入多个";
	public static String ERR_PARSE_STR = "错误,字符串解析异常";
	public static String ERR_MISS_REQ_PARAM = "操作,缺少必需参数";
	public static String ERR_CHECK_AUTH_FAILD = "错误,验证aksk权限失败,请检查配置";
	
	// 请求头
	public static String HEADER_CONTENT_TYPE = "Content-Type";
	public static String HEADER_X_AUTODEPLOY_AUTHORIZATION = "X-AutoDeploy-Authorization";
	public static String CONTENT_TYPE_JSON = "application/json;charset=utf-8";
	
	
}
