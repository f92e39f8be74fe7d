/*
 * Carries the game's purchase details between Android components as a Parcelable. writeToParcel
 * writes nine strings, and the private Parcel constructor reads them back in the same order.
 * CREATOR is the entry point Android uses to rebuild the object.
 */
package com.app.pay.action;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 游戏传入的计费信息，放在启动支付界面的Intent中（键为"payInfo"）
 */
public class PaymentInfo implements Parcelable {
	public String payId;//商品id
	public String price;//商品价格(分)
	public String ware;//商品描述
	public String gameName;//游戏名称
	public String accounts;//用户账号
	public String goldName;//金币名称
	public String exchangeRate;//兑换比例
	public String customInfo;//自定义信息
	public String cpParam;//短代支付流水号

	public PaymentInfo() {
	}

	private PaymentInfo(Parcel in) {
		// The read order must match writeToParcel exactly; a new field has to be added at the same
		// position in both methods.
		payId = in.readString();
		price = in.readString();
		ware = in.readString();
		gameName = in.readString();
		accounts = in.readString();
		goldName = in.readString();
		exchangeRate = in.readString();
		customInfo = in.readString();
		cpParam = in.readString();
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(payId);
		dest.writeString(price);
		dest.writeString(ware);
		dest.writeString(gameName);
		dest.writeString(accounts);
		dest.writeString(goldName);
		dest.writeString(exchangeRate);
		dest.writeString(customInfo);
		dest.writeString(cpParam);
	}

	public static final Parcelable.Creator<PaymentInfo> CREATOR = new Parcelable.Creator<PaymentInfo>() {
		@Override
		public PaymentInfo createFromParcel(Parcel in) {
			return new PaymentInfo(in);
		}

		@Override
		public PaymentInfo[] newArray(int size) {
			return new PaymentInfo[size];
		}
	};
}
