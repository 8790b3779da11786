package com.qq.wx.voice.util;

/**
 * Status codes are grouped by range: zero is success, -2xx general, -3xx voice recognition, -4xx
 * speech synthesis, -5xx image recognition. Keep new codes inside their group's range.
 */
public class ErrorCode {
    /*!
     * @name success code
     * @{
     */
    public static final int WXErrorOfSuccess = 0;
    //! @}

    /*!
     * @name general error code
     * @{
     */
    public static final int WXErrorOfNoNetWork = -201;     //!<没有网络
    /**
     * General codes sit in the -2xx range, so callers can tell them apart from feature-specific
     * failures.
     */
    public static final int WXErrorOfTimeOut   = -202;     //!<超时
    public static final int WXErrorOfQuotaExhaust = -203;  //!<累计调用流量耗尽
    public static final int WXErrorOfAppIDError  = -204; //!<授权文件中AppID和获取SessionID时的appkey不匹配
    //! @}

    /*!
     * @name image recognition error code
     * @{
     */
    public static final int WXImgErrorOfNotFound = -501;   //!<找不到图片文件
    /**
     * Image recognition codes use the -5xx range, separate from the voice codes.
     */
    public static final int WXImgErrorOfTooLarge = -502;   //!<图片文件太大
    public static final int WXImgErrorOfNoFeatures = -503; //!<图片中检测不到人脸
    public static final int WXImgErrorOfExtractFeatures = -504; //!<图片中提取的特征点个数不够
    public static final int WXImgErrorOfUserIDNotExist = -505; //!<userID不存在（apiSimilarity和apiIdentify的参数）
    //! @}

    /*!
     * @name voice recognition error code
     * @{
     */
    public static final int WXVoiceRecoErrorOfNoSound = -301;    //!<录音太短，没听清录了啥
    /**
     * Voice recognition codes use the -3xx range.
     */
    public static final int WXVoiceRecoErrorOfVoiceTooLarge = -302;   //!<录音太长了，换个短的吧
    public static final int WXVoiceRecoErrorOfRecord = -303;   //!<录音失败，请打开麦克风重试
    public static final int WXVoiceRecoErrorOfCannotUseMic = -304;   //!<无法调用录音，可能是您的版本太高不支持该功能
    //! @}

    /*!
     * @name  TTS error code
     * @{
     */
    public static final int WXTTSErrorOfBreak = -401;
    public static final int WXTTSErrorOfTextNull = -402;
    public static final int WXTTSErrorOfTextOverlength = -403;
    //! @}
}
