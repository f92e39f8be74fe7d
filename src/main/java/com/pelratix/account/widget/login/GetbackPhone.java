/*
 * Reuses the RegisterPhone page, passing it back, verify-phone and next-step labels.
 */
package com.pelratix.account.widget.login;

import android.content.Context;

/**
 * 找回密码：向账号绑定的手机发送验证码并验证
 */
public class GetbackPhone extends RegisterPhone {
	public GetbackPhone(Context context) {
		super(context, "返回", "验证手机", "下一步");
	}
}
