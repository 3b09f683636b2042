/*
 * Builds the XML text for a line chart: one series block of x-axis labels, then one graph block
 * per title, whose values are tied to labels by a shared index.
 */
package com.brivavex.stat.chart;

import java.util.List;

public class AmLineChartData {
	//根据数据生成图片所需的xml数据
	public static String getDataXML(String[] series, String[] graphNames, List<String[]> graphs){
		StringBuffer sb = new StringBuffer();
		sb.append("<chart><series>");
		for(int i=0; i<series.length; i++){
			// Labels are escaped, so a label such as a<b is written as a&lt;b; the xid is the
			// position that graph values refer back to.
			sb.append("<value xid='"+i+"'>"+xml(series[i])+"</value>");
		}
		sb.append("</series><graphs>");
		for(int i=0; i<graphNames.length; i++){
			sb.append("<graph gid='"+i+"' title='"+xml(graphNames[i])+"'>");
			// graphs must hold at least graphNames.length arrays, matched to the titles by
			// position.
			String[] values = graphs.get(i);
			for(int j=0; j<values.length; j++){
				sb.append("<value xid='"+j+"'>"+values[j]+"</value>");
			}
			sb.append("</graph>");
		}
		sb.append("</graphs></chart>");
		return sb.toString();
	}
	
	private static String xml(String s){
		// String.valueOf turns a null label into the text null instead of failing.
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}
	
}
