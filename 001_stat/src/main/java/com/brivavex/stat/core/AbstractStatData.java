/*
 * Gives StatData implementations their four fields and accessors. It also converts any subclass
 * into a DefaultData copy, so data can travel as one known serializable type.
 */
package com.brivavex.stat.core;

import com.brivavex.stat.client.ClientConfigure;
import com.brivavex.stat.interfaces.StatData;

public abstract class AbstractStatData implements StatData{

	
	private static final long serialVersionUID = 2100000021L;
	
	protected long createTimeMillis;
	protected String name;
	protected long currentNum;
	protected ClientConfigure.DataType dataType;
	
	
	/**
	 * All fields go through the setters, so a subclass that overrides a setter changes
	 * construction too; the timestamp is the moment of construction, not of any later update.
	 */
	public AbstractStatData(String name,long currentNum,ClientConfigure.DataType dataType){
		setName(name);
		setCurrentNum(currentNum);
		setDataType(dataType);
		setCreateTimeMillis(System.currentTimeMillis());
	}
	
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
		DefaultData d = new DefaultData();
		d.setCreateTimeMillis(this.getCreateTimeMillis());
		d.setCurrentNum(this.getCurrentNum());
		d.setDataType(this.getDataType());
		d.setName(this.getName());
		return d;
	}
}
