/*
 * Base for request tasks that keep the server's type, msg and full reply: type "1" means success,
 * and getMsg falls back to a network-error text when msg is blank.
 */
package com.zalvazo.mall.net;

import com.alibaba.fastjson.JSONObject;
import com.zalvazo.mall.util.StringUtils;
import com.zalvazo.mall.util.ThreadBlockingTask;

public  abstract class MyAsyncTask<Params,Progress,Result> extends ThreadBlockingTask<Params,Progress,Result>{
	public String type;
	public String msg;
	public JSONObject result;
    
	/**
	 * 处理返回结果
	 * @return true:正确 false:错误
	 */
	@Override
	public boolean isOk() {
		return "1".equals(this.type);
	}
	/**
	 * 设置返回结果
	 */
	public boolean setResult(JSONObject result){
		// A null reply leaves the earlier fields as they were, so a fresh task reports failure.
		if(result!=null){
			this.result = result;
			this.type  = result.getString("type");
			this.msg   = result.getString("msg");
		}
		return isOk();
	}

	@Override
	public String getMsg() {
		return StringUtils.isNotBlank(this.msg)?this.msg:"网络异常";
	}
	
	
}
