/*
 * Stand-in for the mo9 payment plugin's setting: it carries the payment address to MktPayment.
 * The real plugin is not available here.
 */
package com.mokredit.payment;

import java.io.Serializable;

public class MktPluginSetting implements Serializable {
	private static final long serialVersionUID = 1L;

	private String uri;

	public MktPluginSetting(String uri) {
		this.uri = uri;
	}
}
