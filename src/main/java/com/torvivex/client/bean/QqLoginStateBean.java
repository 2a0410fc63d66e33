package com.torvivex.client.bean;

/**
 * Reply of the QQ login state request.
 */
public class QqLoginStateBean {
	private QqLoginBean data;

	public QqLoginBean getData() {
		return data;
	}

	public void setData(QqLoginBean data) {
		this.data = data;
	}
}
