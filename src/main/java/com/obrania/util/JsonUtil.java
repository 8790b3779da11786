/*
 * Parses JSON into objects with Gson. A syntax error returns null and uploads the message and raw
 * response through ErrorUtil. toJson serializes the other way.
 */
package com.obrania.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/**
 * Json工具类
 * 
 */
public class JsonUtil {

	/**
	 * 将json字符串封装到实体类中
	 * 
	 * @param response
	 * json字符串
	 * @param classType
	 * 实体类的class
	 * @return
	 */
	public static <T> T fromJson(String response,Class<T> classType) {
		// Callers must handle null, which is returned when parsing fails.
		T o = null;
		try {
			// A new Gson is created per call.
			final com.google.gson.Gson gson = new Gson();
			o = gson.fromJson(response, classType);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			// Only JsonSyntaxException is caught here. Any failure while reporting is swallowed,
			// so the method still returns null.
			try {
				ErrorUtil.upload(e.getMessage()+" >>>> " +response);
			} catch (Exception e1) {}
		}
		return o;
	}
	
	/**
	 * 将json字符串封装到实体类中
	 * 
	 * @param response
	 * json字符串
	 * @param type
	 * 实体类的类型
	 * @return
	 */
	public static <T> T fromJson(String response,Type type) {
		// Same as the Class overload, but takes a Type so generic targets such as lists can be
		// parsed.
		T o = null;
		try {
			final com.google.gson.Gson gson = new Gson();
			o = gson.fromJson(response, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			try {
				ErrorUtil.upload(e.getMessage()+" >>>> " +response);
			} catch (Exception e1) {}
		}
		return o;
	}
	
	public static String toJson(Object t){
		Gson gson = new Gson();
		return gson.toJson(t);
	}
}
