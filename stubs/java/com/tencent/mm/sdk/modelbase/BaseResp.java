// Stand-in for WeChat SDK's answer to a request: its command type and error code
// (0 ok, -2 cancelled by the user, -4 refused).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public int errCode;
	private final int type;

	public BaseResp(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
