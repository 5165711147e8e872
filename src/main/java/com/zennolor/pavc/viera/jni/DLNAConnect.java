/*
 * Declares the static native entry points of the tvconnect and wrapper-main libraries, plus the
 * private static callbacks that native code invokes to report events back into Java. Calls that
 * return structured data take a result object created by the caller (the Dmc*Res and DmpBrowseRes
 * classes). Java never assigns the fields of those objects, so their getters only see what native
 * code writes. The callbacks turn raw integer codes into SsdpMessageType or BackgroundSearchEvent
 * where needed. They then forward each event to SubscriptionManager, DmpPlayerController or
 * TvController.
 */
package com.zennolor.pavc.viera.jni;

import com.zennolor.pavc.viera.connection.SubscriptionManager;
import com.zennolor.pavc.viera.connection.TvController;
import com.zennolor.pavc.viera.utility.DmpPlayerController;

public class DLNAConnect {

	/**
	 * Private constructor: every member is static, so the class is never instantiated.
	 */
	private DLNAConnect() {
	}

	static {
		// Both libraries load once, when the class is first initialized, which happens before any
		// native method or callback here can run. If either is missing, System.loadLibrary throws
		// UnsatisfiedLinkError and the class fails to initialize, so every later use of it fails
		// as well.
		System.loadLibrary("tvconnect");
		System.loadLibrary("wrapper-main");
	}
	
	/* Utility */
	public static native String VRGETVERSIONINFO();
	public static native int VRGETIPADDRESS();
	public static native void VREVENTRESETIPADDRESS(int ipAddressNum);
	public static native int VRGETPORT(int startPort);
	public static native int VRSTART(String uuid);
	public static native void VREND();
	public static native void VRENDNORELEASE();
	public static native int VROPENSOCKET(String protocol, int type);
	public static native int VROPENPORT(int type);
	public static native String VRRECVURL(int port, int connection);
	public static native int VRSENDURL(int port, int connection, String url);
	public static native void VRCLOSEPORT(int port, int connection);
	public static native int VRTVNUM();
	/**
	 * Returns nothing, so results can only come back through elements of the caller-allocated data
	 * array; Java passes arrays by reference, letting native code set its entries.
	 */
	public static native void VRGETUUIDDATA(int count, String[] data);
	public static native String VRGETSERVICELISTEVENTSUBURL(String uuid, String serviceId);
	public static native String VRGETFRIENDLYNAME(String uuid);
	public static native String VRGETCONTROLURL(String uuid);
	public static native String VRGETEVENTSUBURL(String uuid);
	public static native int VRSEARCH(String serviceType, int timeout, int mx);
	public static native int VRSEARCHONE(String serviceType, int timeout, int mx);
	public static native int VRBACKGROUNDSEARCHSTART(String serviceType);
	public static native int VRBACKGROUNDSEARCHSTOP();
	public static native void VRBACKGROUNDSEARCHSETPOLLINGTIME(int msec);
	public static native int VRREMOTECONTROLKEY(String uuid, String udn);
	public static native int VRCLIENTSOCKET(String udn, int port, String url);
	public static native void VRCLOSESOCKET();
	public static native String VRGETVENDORURLBASE(String uuid);
	public static native String VRGETVENDORPROTOCOL(String uuid);
	public static native int VRCURSOLTAP(int taps, int fingers, int sec, int nsec);
	public static native int VRCURSOLSWIPE(int x, int y, int fingers, int sec, int nsec);
	public static native int VRCURSOLPINCH(int scale, int sec, int nsec);
	public static native int VRCURSOLCLICK(int command, int sec, int nsec);

	/* Server */
	public static native int VRDMSINIT(int port, String friendlyName, String manufacturer, String modelName);
	public static native int VRDMSSTARTSERVER(String resourcePath, String physicalPath, String protocolCsv, String physicalDrive, String userName);
	public static native int VRDMSSTOPSERVER();
	public static native int VRDMSTERMINATE();
	public static native String VRDMSADDCONTENTS(String objectId, String filename, String folderName, int useTranscode);
	public static native int VRDMSREMOVECONTENTS(String objectId);
	
	/* Gamepad */
	public static native int VRGAMEPADITEM(int gamepadKey, int X);
	
	/* App-link */
	public static native String VRXLAUNCHAPP(String applicationName, int proc);
	public static native String VRXCONNECTAPP(String applicationName, String paramName, String paramValue);
	public static native void VRXSENDSTRING(String incomeText, String keyboardType);
	public static native String VRXQUERYAPP(String applicationName);
	public static native String VRXGETGAMEPADINFO(String applicationName);
	public static native String VRXGETVECTORINFO(String applicationName);
	public static native String VRXGETAPPINFO(String applicationName);
	
	/* Subscription */
	public static native int VRSTARTSUBSCRIBE(String url, String callbackUrl);
	public static native void VRCREATESUBSCRIBE(String ipAddr, int port);
	public static native void VRDELETESUBSCRIBE();
	public static native void VRSTOPSUBSCRIBE(String url);
	public static native int VRACCEPTPORT(int port);
	
	/* DMC - Render */
	public static native int VRDMCINIT(int rendererType);
	public static native int VRDMCSETCONNECTRNDERER(String uuid);
	public static native int VRDMCTERMINATE();
	public static native int VRDMCSTOP(int time, int instanceId);
	public static native int VRDMCPLAY(int time, int instanceId, String speed);
	public static native int VRDMCPAUSE(int time, int instanceId);
	/**
	 * instanceId is a long in the three info getters but an int in stop, play, pause, seek and
	 * set-URI; each Java parameter type must keep matching the native function's, or the values
	 * read there will be wrong.
	 */
	public static native int VRDMCGETTRANSPORTINFO(int time, long instanceId, DmcTransportInfoRes transportInfo);
	public static native int VRDMCGETPOSITIONINFO(int time, long instanceId, DmcPositionInfoRes positionInfo);
	public static native int VRDMCSEEK(int time, int instanceId, String unit, String redUnit);
	public static native int VRDMCSETAVTRANSPORTURI(int time, int instanceId, String currentUri, String currentUriMetaData);
	public static native int VRDMCGETMEDIAINFO(int time, long instanceId, DmcMediaInfoRes mediaInfoRes);
	public static native int VRDMCGETPROTOCOLINFO(int time, DmcProtocolInfoRes protocolInfoRes);
	
	/* DMC - Media control */	
	public static native int VRDMCGETMUTE(int time, String channel);
	public static native int VRDMCSETMUTE(int time, String channel, int status);
	public static native int VRDMCGETVOLUME(int time, String channel);
	public static native int VRDMCSETVOLUME(int time, String channel, int status);
	
	/* DMC - Connect Server */
	public static native int VRDMCSETCONNECTSERVER(String protocolInfo);
	
	/* DMP */
	public static native int VRDMPINIT();
	public static native int VRDMPSETCONNECTSERVER(String protocolInfo);
	public static native int VRDMPSETPORT(int port);
	public static native int VRDMPEND();
	public static native int VRDMPSETPLAYCONTENT(String mediaUrl, String mediaTitle);
	public static native int VRDMPPLAY();
	public static native int VRDMPPAUSE();
	public static native int VRDMPSTOP();
	/**
	 * type is a Java char, a 16-bit unsigned value, not a one-byte C char.
	 */
	public static native int VRDMPSEEK(long position, char type);
	public static native int VRDMPGETBROWSE(String objectId, String browseFlag, String filter, int startIndex, int requestedCount, String sortCriteria, DmpBrowseRes browse);
	public static native String VRDMPSORTCAPABILITIES();
	public static native int VRDMPSETCONTENTDURATION(long duration);
	public static native int VRDMPSETCONTENTBYTE(long contentByte);
	public static native int VRDMPGETPOSITION(long duration, long currentTime, char playbackStatus, int vol);
	
	/***** Native call back *****/
	private static void notify_callback(String subscriptionId, int type, String userAgent, int cseq){
		// The native side calls these private callbacks through JNI, which finds them by name and
		// signature, so renaming one or changing its parameters breaks delivery. Here cseq is not
		// forwarded.
		SubscriptionManager.getInstance().notifyEvent(subscriptionId, type, userAgent);
	}
	
	/**
	 * Passes the native type and param codes through unchanged; DmpPlayerController interprets
	 * them.
	 */
	private static void notify_dmp_callback(int type, int param){
		DmpPlayerController.postPlaybackMessage(type, param);
	}
	
	/**
	 * Maps native codes 0, 1 and 2 to ALIVE, BYEBYE and M_SEARCH. Any other code, for example 7,
	 * leaves ssdpType at UNKNOWN, and the event is still posted with the raw message.
	 */
	private static void ssdp_callback(int type, String message){
		SsdpMessageType ssdpType = SsdpMessageType.UNKNOWN;
		switch(type){
		case 0:
			ssdpType = SsdpMessageType.SSDP_TYPE_ALIVE;
			break;
		case 1:
			ssdpType = SsdpMessageType.SSDP_TYPE_BYEBYE;
			break;
		case 2:
			ssdpType = SsdpMessageType.SSDP_TYPE_M_SEARCH;
			break;
		}
		
		TvController.getInstance().postSsdpEvent(ssdpType, message);
	}
	
	/**
	 * Forwards the message type and id unchanged to SubscriptionManager.finalizeEvent.
	 */
	private static void finalize_callback(String msgType, int id){
		SubscriptionManager.getInstance().finalizeEvent(msgType, id);
	}
	
	/**
	 * Code 0 means DISAPPEAR and 1 means APPEAR, the reverse of the enum's ordinals (APPEAR is 1,
	 * DISAPPEAR is 2), so BackgroundSearchEvent.values()[event] would not be equivalent. Any other
	 * code posts UNKNOWN with the same uuid.
	 */
	private static void notify_background_search_callback(String uuid, int event){
		switch(event){
		case 0:
			TvController.getInstance().postBackgroundSearchEvent(BackgroundSearchEvent.DISAPPEAR, uuid);
			break;
		case 1:
			TvController.getInstance().postBackgroundSearchEvent(BackgroundSearchEvent.APPEAR, uuid);
			break;
		default:
			TvController.getInstance().postBackgroundSearchEvent(BackgroundSearchEvent.UNKNOWN, uuid);
			break;
		}
	}
	
}
