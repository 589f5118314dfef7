/*
 * Hands out one shared DeployService, created when the class loads.
 */
package com.xiaomi.autoDeploy.service;

public class DeployServiceFactory {
	// 唯一的服务实例
	private static DeployService service = new DeployService();

	public static DeployService getIntance() {
		return service;
	}
}
