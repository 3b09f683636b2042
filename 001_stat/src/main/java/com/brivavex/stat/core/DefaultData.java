/*
 * Plain serializable holder of a stat reading's time, name, value and type. It is the form in
 * which data crosses the wire and is deserialized by StatIncepter.
 */
package com.brivavex.stat.core;

import com.brivavex.stat.client.ClientConfigure;
import com.brivavex.stat.interfaces.StatData;

/**
 * 默认的StatData实现
 */
public final class DefaultData implements StatData{

	
	private static final long serialVersionUID = 7788321L;
	
	/**
	 * Milliseconds since the epoch; StatIncepter formats it into the day key.
	 */
	private long createTimeMillis;
	private String name;
	private long currentNum;
	private ClientConfigure.DataType dataType;
	 
	@Override
	public long getCreateTimeMillis() {
		return createTimeMillis;
	}

	@Override
	public void setCreateTimeMillis(long createTimeMillis) {
		this.createTimeMillis = createTimeMillis;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public long getCurrentNum() {
		return currentNum;
	}

	@Override
	public void setCurrentNum(long currentNum) {
		this.currentNum = currentNum;
	}

	@Override
	public ClientConfigure.DataType getDataType() {
		return dataType;
	}

	@Override
	public void setDataType(ClientConfigure.DataType dataType) {
		this.dataType = dataType;
	}

	@Override
	public DefaultData toDefalutData(){
		// Already the target type, so it returns itself; changes to the result change this object.
		return this;
	}
	
}
