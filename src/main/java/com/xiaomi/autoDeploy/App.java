/*
 * Runs one deploy operation from the command line. It registers the options named in Common,
 * parses the arguments with Commons CLI, and checks the required url value with
 * Util.IsUrlOrRegion. It then lets Util.getOptParam pick the operation and hands it to the create,
 * update, replica or delete method of the DeployServiceFactory instance. The string that method
 * returns is printed to standard output, while validation failures go to standard error and end
 * main without calling a service.
 */
package com.xiaomi.autoDeploy;

import com.xiaomi.autoDeploy.common.Common;
import com.xiaomi.autoDeploy.service.DeployServiceFactory;
import com.xiaomi.autoDeploy.service.Util;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.commons.lang.StringUtils;

public class App {
	
	public static void main(String[] args) {
		String serviceStr = Common.SERVICE_INFO;
		CommandLineParser parser = new PosixParser();
		Options options = new Options();
		options.addOption (Common.HELP_SHORT,Common.HELP_LONG,false,Common.HELP_DESCRIPTION);
		options.addOption(Common.FILE_PATH_SHORT, Common.FILE_PATH_LONG, true, Common.FILE_PATH_DESCRIPTION);			
		options.addOption(Common.CREATE_SHORT, Common.CREATE_LONG, true, Common.CREATE_DESCRIPTION);						// 创建应用
		options.addOption(Common.DELETE_SHORT, Common.DELETE_LONG, false,Common.DELETE_DESCRIPTION);					// 删除应用	
		options.addOption(Common.UPDATE_SHORT, Common.UPDATE_LONG, true,Common.UPDATE_DESCRIPTION);						// 更新应用
		options.addOption(Common.REPLICA_SHORT, Common.REPLICA_LONG, false, Common.REPLICA_DESCRIPTION);			// 副本操作
		options.addOption(Common.NAMESPACE_SHORT, Common.NAMESPACE_LONG, true, Common.NAMESPACE_DESCRIPTION);	// 空间名
		options.addOption(Common.APPNAME_SHORT, Common.APPNAME_LONG, true, Common.APPNAME_DESCRIPTION);			// 应用
		options.addOption(Common.RC_COUNT_SHORT, Common.RC_COUNT_LONG, true,Common.RC_COUNT_DESCRIPTION);		//备份实例数量
		
		// OptionBuilder keeps its settings in static fields, so these calls must all come right
		// before create, which builds the required url option from them and clears them for the
		// next use.
		OptionBuilder.withLongOpt(Common.URL_LONG);				// 必传参数,url或region名称
		OptionBuilder.isRequired(true);
		OptionBuilder.withDescription(Common.URL_DESCRIPTION);
		OptionBuilder.hasArg();
		options.addOption(OptionBuilder.create(Common.URL_SHORT));				// 请求URL
		try {
			// 解析命令行参数
			CommandLine line = parser.parse(options, args);
			// Help ends the run here, before any url check or service call.
			if(args == null || args.length == 0 || line.hasOption("h")){
				HelpFormatter formatter = new HelpFormatter();
				formatter.printHelp(serviceStr, "",options,"");
				return;
			}
			/**************检查url或region是否存在*******************/
			if(StringUtils.isBlank(line.getOptionValue(Common.URL_SHORT))){
				System.err.println("url doesn't exist");
				return;
			} else {
				boolean flag = Util.IsUrlOrRegion(line.getOptionValue(Common.URL_SHORT));
				if(!flag){
					System.err.println("url doesn't exist");
					return;
				}else{
					System.out.println("URL IS :" + line.getOptionValue(Common.URL_SHORT));
				}			
			}
			/**********获取OPT参数**************/
			String optRes = Util.getOptParam(line,options);
			
			String url;
			try{
				// Every operation receives the same base: the url value passed through
				// Util.checkHttpsPrefix with "/apps/" appended.
				url = Util.checkHttpsPrefix(line.getOptionValue(Common.URL_SHORT)) + "/apps/";
				String filePath = line.getOptionValue(Common.FILE_PATH_SHORT);				
				String namespace = line.getOptionValue(Common.NAMESPACE_SHORT);
				String appName = line.getOptionValue(Common.APPNAME_SHORT);
				
				String str = "";
				if(Common.CREATE_SHORT.equals(optRes)){
					str = DeployServiceFactory.getIntance().create(url , line.getOptionValue(Common.CREATE_SHORT), filePath);
				} else if(Common.UPDATE_SHORT.equals(optRes)){	
	
					str = DeployServiceFactory.getIntance().update(url , namespace , appName , line.getOptionValue(Common.UPDATE_SHORT),filePath);		
					
				} else if(Common.REPLICA_SHORT.equals(optRes)){
						
					str = DeployServiceFactory.getIntance().replica(url , namespace,appName,line.getOptionValue(Common.RC_COUNT_SHORT), filePath);
				} else {
					// Any optRes that is not c, u or r, including null, falls through to delete.
					str = DeployServiceFactory.getIntance().delete(url , namespace, appName,filePath);
				}
				System.out.println(str);
			}catch(Exception e){
				// A failure inside a service call ends the process with status 1, while a
				// ParseException below only prints help and returns normally.
				System.err.println("Unexpected exception:"+e.getMessage());
				System.exit(1);
			}
		} catch (ParseException exp) {
			System.err.println(exp.getMessage());
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp(serviceStr, "",options,"");
		} 
	}
}
