/*
 * Tag naming the payment processing flow: DEFAULT carries code "1", version "1.0" and timestamp 0,
 * while the public constructor marks version "2.0" with the caller's timestamp.
 */
package com.baidu.platformsdk.pay.model;

/**
 * 支付信息版本，该信息用于说明支付信息的处理流程类型.
 * 
 */
public final class PayVersion {

	/** 标识处理流程的代码. */
	public String code=null;

	public String version="1.0";
	
	public long timestamp=0;

	/** 针对1.0版本的流程，此为默认流程标识. */
	public static final PayVersion DEFAULT = new PayVersion("1");
	
	private PayVersion(String c){
		code = c;
	}
	
	public PayVersion(String c,long t){
		code =c ;
		timestamp = t;
		version = "2.0";
	}
	
}
