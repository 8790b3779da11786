/*
 * One installed application as a plain mutable holder: display name, package name, version name
 * and a hashed form of the package name, all strings with no validation and no link between the
 * hash and packageName beyond what callers set.
 */
package com.obrania.app.db;

/**
 * 本机安装的应用
 */
public class AppDto {

	private String appName;
	private String packageName;
	private String versionName;
	private String packageNameMd5;// 包名的md5

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getPackageNameMd5() {
		return packageNameMd5;
	}

	public void setPackageNameMd5(String packageNameMd5) {
		this.packageNameMd5 = packageNameMd5;
	}

}
