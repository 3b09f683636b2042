/*
 * Defines a single stat reading: its creation time in milliseconds, its value, its data type and
 * its key name. It also converts to DefaultData for serialized transfer and extends Serializable
 * so readings can be written as objects.
 */
package com.brivavex.stat.interfaces;

import com.brivavex.stat.client.ClientConfigure;
import com.brivavex.stat.core.DefaultData;

import java.io.Serializable;

public interface StatData extends Serializable{

	/**
	 * @return 数据产生时间,以毫秒为单位
	 */
	public long getCreateTimeMillis();
	public void setCreateTimeMillis(long createTimeMillis);
	
	/**
	 * @return 当前统计了多少
	 */
	public long getCurrentNum();
	public void setCurrentNum(long currentNum);

	/**
	 * @return 数据类型,平均数据，每次变化，累计数据
	 */
	public ClientConfigure.DataType getDataType();
	public void setDataType(ClientConfigure.DataType dataType);
	
	
	/**
	 * @return 当前统计的 key
	 */
	public String getName();
	public void setName(String name);
	
	/**
	 * @return 自定义的数据转化为DefaultData然后可以做序列化传输
	 */
	public DefaultData toDefalutData();

}
