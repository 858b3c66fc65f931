// Stand-in for QuickSDK's order entity (the SDK is served by no registry): it keeps what is read.
package com.quicksdk.entity;

public class OrderInfo {
	private String cpOrderID;
	private int count;
	private double amount;
	private String goodsID;
	private double price;
	private String extrasParams;

	public void setCpOrderID(String cpOrderID) {
		this.cpOrderID = cpOrderID;
	}

	/**
	 * setGoodsName and setGoodsDesc drop their value here, unlike QuickSDK's entity, which keeps
	 * them.
	 */
	public void setGoodsName(String goodsName) {
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setGoodsID(String goodsID) {
		this.goodsID = goodsID;
	}

	public void setGoodsDesc(String goodsDesc) {
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setExtrasParams(String extrasParams) {
		this.extrasParams = extrasParams;
	}

	public String getCpOrderID() {
		return cpOrderID;
	}

	public int getCount() {
		return count;
	}

	public double getAmount() {
		return amount;
	}

	public String getGoodsID() {
		return goodsID;
	}

	public double getPrice() {
		return price;
	}

	public String getExtrasParams() {
		return extrasParams;
	}
}
