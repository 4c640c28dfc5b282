/*
 * Top-up order held in public fields with no accessors, so callers read and write them directly.
 */
package com.wellara.user.model;

public class XUserPayOrder {
	public int PayType;
	/**
	 * 订单号
	 */
	public String OrderID;
	public int PayState;
	/**
	 * 充值金额
	 */
	public float Total_Fee;
	/**
	 * 充值人ID
	 */
	public String PayUser_ID;
	/**
	 * 说明
	 */
	public String Remark;
}
