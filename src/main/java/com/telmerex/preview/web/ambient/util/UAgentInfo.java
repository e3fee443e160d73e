package com.telmerex.preview.web.ambient.util;

/**
 * 
 * Works out from a request's user agent and accept headers what kind of device sent the request.
 * Each flag is set once, by the constructor.
 * 
 */
public class UAgentInfo {

	/** An iPhone or iPod touch. */
	public final boolean isIphone;

	/** A phone running Android. */
	public final boolean isAndroidPhone;

	/** A BlackBerry phone. */
	public final boolean isBlackBerry;

	/** A smartphone: an iPhone, an Android phone, a Windows phone, or a Symbian or webOS one. */
	public final boolean isSmartPhone;

	/** A tablet: an iPad, an Android tablet (whose user agent lacks "Mobile"), a Kindle or a PlayBook. */
	public final boolean isTierTablet;

	/** Another mobile device whose browser renders CSS: one that says "Mobi" or runs Opera Mini. */
	public final boolean isTierRichCss;

	/** Another, basic, mobile device: one that accepts WAP content or runs a MIDP or WAP browser. */
	public final boolean isTierGenericMobile;

	/** A game console: a PlayStation, an Xbox or a Nintendo. */
	public final boolean isGameConsole;

	/**
	 * @param userAgent the User-Agent header
	 * @param httpAccept the Accept header
	 */
	public UAgentInfo(String userAgent, String httpAccept) {
		String agent = userAgent == null ? "" : userAgent.toLowerCase();
		String accept = httpAccept == null ? "" : httpAccept.toLowerCase();
		boolean android = agent.contains("android");

		isTierTablet = agent.contains("ipad") || (android && !agent.contains("mobile"))
				|| agent.contains("kindle") || agent.contains("silk") || agent.contains("playbook");
		isIphone = !isTierTablet && (agent.contains("iphone") || agent.contains("ipod"));
		isAndroidPhone = !isTierTablet && android;
		isBlackBerry = agent.contains("blackberry") || agent.contains("bb10");
		isSmartPhone = isIphone || isAndroidPhone || agent.contains("windows phone")
				|| agent.contains("symbian") || agent.contains("webos");
		isGameConsole = agent.contains("playstation") || agent.contains("xbox") || agent.contains("nintendo");

		boolean otherDevice = !isTierTablet && !isSmartPhone && !isBlackBerry && !isGameConsole;
		isTierRichCss = otherDevice && (agent.contains("mobi") || agent.contains("opera mini"));
		isTierGenericMobile = otherDevice && !isTierRichCss
				&& (accept.contains("wap") || agent.contains("midp") || agent.contains("wap"));
	}
}
