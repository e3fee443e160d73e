package com.telmerex.preview.web.ambient;

import com.telmerex.ambientdata.AmbientDataException;
import com.telmerex.ambientdata.claimstore.ClaimStore;
import com.telmerex.ambientdata.processing.ClaimProcessor;
import com.telmerex.ambientdata.web.WebClaims;
import com.telmerex.preview.web.ambient.util.UAgentInfo;

import java.net.URI;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * The claim processor for examining if the request was sent from a mobile device or not. The processor will also 
 * attempt to identify the mobile device when it is a mobile request. 
 * 
 * 
 */
public class DeviceTypeClaimProcessor implements ClaimProcessor {
	private static final Logger LOG = LoggerFactory.getLogger(DeviceTypeClaimProcessor.class);
	
	/**
	 * 	device types supported
	 *
	 */
	public static enum DeviceType {
		Desktop,
		Tablet,
		Mobile,
		GameConsole
	}
	
	/**
	 * Mobile device type supported
	 *
	 */
	public static enum MobileDevice {
		IPhone,
		Android,
		Blackberry,
		SmartPhone,
		OtherPhone,
		NotMobile
	}
	
	
	/**
	 * The {@code DEVICE_TYPE} record the request device type (i.e. desktop, tablet, mobile etc)
	 */
	public static final URI DEVICE_TYPE =
		URI.create("taf:claim:ambientdata:footprintcartridge:devicetype");
	
	/**
	 * The {@code MOBILE_DEVICE} record the specific mobile device type identified (i.e. IPhone, Blackberry..)
	 */
	public static final URI MOBILE_DEVICE = 
		URI.create("taf:claim:ambientdata:footprintcartridge:mobiledevice");
	
	
	

	@Override
	public void onRequestStart(ClaimStore claimStore)
			throws AmbientDataException {

		Map<String, String[]> requestHeaders = claimStore.get(WebClaims.REQUEST_HEADERS, Map.class);
		processDeviceType(claimStore, requestHeaders);		
	}

	@Override
	public void onRequestEnd(ClaimStore claimStore)
			throws AmbientDataException {
		// Do nothing.  This is here simply because we have to implement the interface.		
	}

	@Override
	public void onSessionStart(ClaimStore claimStore)
			throws AmbientDataException {
		
		LOG.info("Session started.");
	}

	
	private void processDeviceType(ClaimStore claimStore, Map<String, String[]> requestHeaders) {
		if (requestHeaders == null) {
			LOG.error("claim: '" + WebClaims.REQUEST_HEADERS + "' is null!");			
			return;
		}
		Object accessedBeforeValue = claimStore.get(DEVICE_TYPE);
		if (accessedBeforeValue == null) {
			String[] accept = requestHeaders.get("accept");
			String[] userAgent = requestHeaders.get("user-agent");			
			
			if (accept != null && accept.length > 0 && 
				userAgent != null && userAgent.length > 0) {

				DeviceType deviceType = DeviceType.Desktop;
				MobileDevice mobileDevice = MobileDevice.NotMobile;
				
				// check if the user is using a mobile device				
				UAgentInfo uAgentInfo = new UAgentInfo(userAgent[0], accept[0]);				

				if (uAgentInfo.isTierTablet) {
					deviceType = DeviceType.Tablet;
				} else if ( uAgentInfo.isTierGenericMobile || 
							uAgentInfo.isTierRichCss || 
							uAgentInfo.isIphone || 
							uAgentInfo.isAndroidPhone ||
							uAgentInfo.isSmartPhone || 
							uAgentInfo.isBlackBerry) {
					
					deviceType = DeviceType.Mobile;										
					mobileDevice = detectMobileDevice(uAgentInfo);
					
				} else if (uAgentInfo.isGameConsole) {
					deviceType = DeviceType.GameConsole;
				}
				
				claimStore.put(DEVICE_TYPE, deviceType);
				claimStore.put(MOBILE_DEVICE, mobileDevice);
			}
		}
	}

	private MobileDevice detectMobileDevice(UAgentInfo uAgentInfo) {
		if (uAgentInfo.isAndroidPhone) {
			return MobileDevice.Android;
		} else if (uAgentInfo.isIphone) {
			return MobileDevice.IPhone;
		} else if (uAgentInfo.isSmartPhone) {
			return MobileDevice.SmartPhone;
		} else if (uAgentInfo.isBlackBerry) {
			return MobileDevice.Blackberry;
		}
		
		return MobileDevice.OtherPhone;
	}

}
