package com.cytalix.ef.config;

import com.cytalix.ef.util.StringUtil;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * 클라이언트 요청시 다국어 설정을 위한 용도로 사용됩니다.
 * 내부적으로 ResourceBundle을 생성하고 있으며, 
 * 생성과 수정은 ResourceBundle의 설정 파일인 message_(국가코드).properties 를 사용합니다.<br>
 * setLang(), isValid()를 이용하여 다국어 지원을 구현하면 됩니다.<br>
 * @see     com.cytalix.ef.config.Conf
 */
public class MultiLang {

	/**
	 * The four bundles are static and shared by all instances. They are loaded from
	 * message_*.properties on the classpath when the first instance is built.
	 */
	private static ResourceBundle ko = null;	// 한국어
	private static ResourceBundle en = null;	// 영어
	private static ResourceBundle ja = null;	// 일본어
	private static ResourceBundle zh = null;	// 중국어
	private String lang;
	
	public MultiLang() {
		this(null);
	}
	public MultiLang(String lang) {
		setLang(lang);
		// Bundles load only while any of the four is still null. If no matching bundle is found,
		// getBundle throws MissingResourceException from this constructor.
		if(ko == null || en == null || ja == null || zh == null)
			initResourceBundle();
	}
	private synchronized void initResourceBundle() {
		ko = ResourceBundle.getBundle("message", Locale.KOREAN);
		en = ResourceBundle.getBundle("message", Locale.ENGLISH);
		ja = ResourceBundle.getBundle("message", Locale.JAPANESE);
		zh = ResourceBundle.getBundle("message", Locale.CHINESE);
	}
	private ResourceBundle getResourceBundle() {
		// Any code other than the four accepted ones falls back to the Korean bundle.
		if(lang.equals("ko")) return ko;
		else if(lang.equals("en")) return en;
		else if(lang.equals("ja")) return ja;
		else if(lang.equals("zh")) return zh;
		//default.
		else return ko;
	}
	/**
	 * 다국어 문자열(ResourceBundle)를 적용할 언어형태를 설정합니다.
	 * 유효하지 않은 값이면 기본 언어를 사용합니다.
	 * @param lang
	 */
	public void setLang(String lang) {
		if(!isValid(lang)) lang = Conf.getDefaultLang();
		this.lang = lang;
	}
	/**
	 * 설정된 다국어 설정 문자열을 가져옵니다.
	 * @return
	 */
	public String getLang() {
		return this.lang;
	}
	/**
	 * 입력값이 유효한 다국어 설정값인지를 체크합니다.
	 * @param value
	 * @return
	 */
	public boolean isValid(String value){
		if(value == null) return false;
		else if( ! (value.equals("ko") || value.equals("en") || value.equals("ja") || value.equals("zh")))
			return false;
		else
			return true;
	}
	/**
	 * 입력값으로 입력한 문자열을 설정된 다국어 문자열로 처리하고 가져옵니다.
	 * @param param 다국어 문자열을 위한 키입력 문자열
	 * @return String 다국어 문자열
	 * @see {@link java.util.ResourceBundle#getString(String)}
	 */
	public String getString(String param) {
		if(!isValid(lang)) setLang(Conf.getDefaultLang());
		// getString throws MissingResourceException for an unknown key. The empty-string return
		// covers only a null result after conversion.
		String result = StringUtil.toUTF8(getResourceBundle().getString(param));
		if(result == null) return "";
		else return result;
	}
}
