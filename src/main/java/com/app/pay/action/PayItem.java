/*
 * Holds one billing menu entry as plain fields with getters and setters. The fields that hold
 * several choices keep the raw comma-separated strings for the caller to split. The four card
 * fields carry the type, number, password and face value of a prepaid card for that menu.
 */
package com.app.pay.action;

/**
 * 计费列表中的一个支付菜单
 */
public class PayItem {
	private int menuId;//菜单id
	private String menuName;//菜单名称
	private String feeList;//可选金额，逗号分隔
	private String typeItem;//卡类型，id|名称，逗号分隔
	private String denoItem;//卡面额，逗号分隔
	private String gold;
	private String goldName;
	private String tip1, tip2, tip3;//提示信息
	private String cardType, cardNumber, cardPsd, cardDeno;//充值卡信息

	/**
	 * menuId is the only non-string field and reads 0 until setMenuId is called.
	 */
	public int getMenuId() {
		return menuId;
	}
	public void setMenuId(int menuId) {
		this.menuId = menuId;
	}
	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}
	public String getFeeList() {
		return feeList;
	}
	public void setFeeList(String feeList) {
		this.feeList = feeList;
	}
	public String getTypeItem() {
		return typeItem;
	}
	public void setTypeItem(String typeItem) {
		this.typeItem = typeItem;
	}
	public String getDenoItem() {
		return denoItem;
	}
	public void setDenoItem(String denoItem) {
		this.denoItem = denoItem;
	}
	public void setGold(String gold) {
		this.gold = gold;
	}
	public void setGoldName(String goldName) {
		this.goldName = goldName;
	}
	public String getTip1() {
		return tip1;
	}
	public void setTip1(String tip1) {
		this.tip1 = tip1;
	}
	public String getTip2() {
		return tip2;
	}
	public void setTip2(String tip2) {
		this.tip2 = tip2;
	}
	public String getTip3() {
		return tip3;
	}
	public void setTip3(String tip3) {
		this.tip3 = tip3;
	}
	public String getCardType() {
		return cardType;
	}
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	public String getCardNumber() {
		return cardNumber;
	}
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	public String getCardPsd() {
		return cardPsd;
	}
	public void setCardPsd(String cardPsd) {
		this.cardPsd = cardPsd;
	}
	public String getCardDeno() {
		return cardDeno;
	}
	public void setCardDeno(String cardDeno) {
		this.cardDeno = cardDeno;
	}
}
