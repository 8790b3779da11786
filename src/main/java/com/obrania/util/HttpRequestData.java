/*
 * Holds one HTTP request: a path, a method type, parameters and, after execution, the response
 * text. Parameters are URL-encoded at add time for GET and at build time for POST, so build()
 * always yields an encoded query string. HttpRequestUtil.getData sends build() and getType() to
 * NetUtil and stores the reply with setResult.
 */
package com.obrania.util;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpRequestData implements Serializable{
	private static final long serialVersionUID = 7604728571007656546L;
	/**
	 * Defaults to POST when the one-argument constructor is used.
	 */
	private String type = "POST";//POST/GET
	private HashMap<String,String> paramMap;
	private String path;
	private String result;
	
	public HttpRequestData(String path){
		this.path = path;
		paramMap = new HashMap<String, String>();
	}
	
	public HttpRequestData(String path,String type){
		this.type = type;
		this.path = path;
		paramMap = new HashMap<String, String>();
	}
	
	/**
	 * A type other than POST or GET stores nothing. A repeated key replaces the earlier value.
	 * Returns this so calls can be chained.
	 */
	public HttpRequestData addParam(String key,String value){
		if("POST".equalsIgnoreCase(type)){
			paramMap.put(key, value);
		}else if("GET".equalsIgnoreCase(type)){
			try {
				// GET values are URL-encoded here; keys stay plain and POST values are stored raw (build() encodes them).
				paramMap.put(key, URLEncoder.encode(value, "utf-8"));
			} catch (UnsupportedEncodingException e) {
			}
		}
		return this;
	}
	
	public HashMap<String, String> getParamMap() {
		return paramMap;
	}

	public String getType() {
		return type;
	}

	public String build() {
		if (!paramMap.isEmpty()) {
			// Because paramMap is a HashMap, parameter order in the query is not guaranteed.
			StringBuffer sb = new StringBuffer(path).append("?");
			boolean post = "POST".equalsIgnoreCase(type);
			for (Map.Entry<String, String> entry : paramMap.entrySet()) {
				String value = entry.getValue();
				try {
					if (post && value != null) {
						value = URLEncoder.encode(value, "utf-8");
					}
				} catch (UnsupportedEncodingException e) {
				}
	            sb.append(entry.getKey()).
	            	append("=").
	            	append(value).
	            	append("&");
	        }
			// Drops the trailing "&". For example, path "/s" with POST param q="a b" gives
			// "/s?q=a+b".
			return sb.toString().substring(0,sb.length()-1);
		}
		// With no parameters the bare path is returned, with no "?".
		return path;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
	
}
