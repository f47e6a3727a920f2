package com.baidu.platformsdk.pay.model;

public final class Singleton {

	/**
	 * The only instance; the private constructor prevents others.
	 */
	public static final Singleton INSTANCE = new Singleton();

	/**
	 * Prohibits from instantiating outside.
	 * 
	 */
	private Singleton() {
	}

}
