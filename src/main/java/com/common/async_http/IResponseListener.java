/*
 * Callback that receives the finished BaseResponse. It carries an optional seq string, which stays
 * null with the no-argument constructor.
 */
package com.common.async_http;

public abstract class IResponseListener {
	private String seq;
	public IResponseListener(){
		
	};
	
	public IResponseListener(String seq){
		this.seq=seq;
	};	
	
	public String getSeq() {
		return seq;
	}
	abstract public void onRequestComplete(BaseResponse response);
	
	 
	
}
