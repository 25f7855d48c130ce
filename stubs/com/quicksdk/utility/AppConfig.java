/*
 * Stand-in for QuickSDK (an outside sign-in and billing service): the product's settings; Sdk.init sets the product code.
 */
package com.quicksdk.utility;

public class AppConfig {

	private static final AppConfig instance = new AppConfig();
	private String productCode;

	public static AppConfig getInstance() {
		return instance;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
}
