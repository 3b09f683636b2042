package com.brivavex.stat.sanguo.tools;

import java.util.List;

/**
 * One page of a list: the page's items, its number (from 1), the page size and the totals.
 */
public class Pager<T> {

	private int totalCount;
	private int pageNo;
	private int limit;
	private List<T> list;

	public Pager(int totalCount, int pageNo, int limit) {
		this.totalCount = totalCount;
		this.pageNo = pageNo;
		this.limit = limit;
	}

	/** The number of pages: 45 items at 20 a page give 3. */
	public int getTotalPage() {
		return limit <= 0 ? 0 : (totalCount + limit - 1) / limit;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getLimit() {
		return limit;
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}
}
