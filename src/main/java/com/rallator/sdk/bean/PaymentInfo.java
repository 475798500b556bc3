/*
 * Holds a game's order id, whole-yuan amount and product name. It is Serializable so it can travel
 * as the payment_info intent extra from CertificateActivity to PayActivity.
 */
package com.rallator.sdk.bean;

import java.io.Serializable;

public class PaymentInfo implements Serializable {
	// 游戏订单号
	private String orderId;
	// 金额（元）
	private int amount;
	private String productName;

	/**
	 * The empty constructor leaves the strings null and amount 0, to be filled through the
	 * setters.
	 */
	public PaymentInfo() {
	}

	public PaymentInfo(String orderId, int amount, String productName) {
		this.orderId = orderId;
		this.amount = amount;
		this.productName = productName;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	@Override
	public String toString() {
		// Concatenates the fields as they are, so unset strings print as null.
		return "PaymentInfo{orderId=" + orderId + ", amount=" + amount + ", productName=" + productName + "}";
	}
}
