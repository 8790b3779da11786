/*
 * Holds the library version string as a public constant.
 */
package com.qq.wx.voice.util;

/*!
 * \brief 版本号
 */
public class Version {
    public static final String version = "2.0.4";
}
