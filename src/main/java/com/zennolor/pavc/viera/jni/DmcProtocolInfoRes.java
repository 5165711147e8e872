/*
 * Source and sink strings filled by VRDMCGETPROTOCOLINFO; null until set.
 */
package com.zennolor.pavc.viera.jni;

public class DmcProtocolInfoRes {
	private String source;
	private String sink;
	
	public String getSink(){
		return sink;
	}
	
	public String getSource(){
		return source;
	}
}
