package com.torvivex.client.bean;

import java.util.List;

/**
 * The sign-in notices, wrapped as {"qdmsgt": [...]}.
 */
public class SignQdMsgListBean {
	/**
	 * Field name matches the reply's "qdmsgt" key; there is no setter, so only parsing fills it.
	 */
	private List<SignQdMsgtBean> qdmsgt;

	public List<SignQdMsgtBean> getQdMsgt() {
		return qdmsgt;
	}
}
