/*
 * Bare holder of two strings, name and packageName, with getters and setters and no checks; both
 * read null until set.
 */
package com.obrania.app.bean;

/**
 * 上传的本机应用 (setList 的 appList)
 */
public class AppBean {

	private String name;
	private String packageName;// 包名的md5

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

}
