/*
 * Re-imports recharge orders from a fixed text file. execute reads the whole file and parses each
 * line with getFlow into a SavingYuanbaoFlow. Each flow goes to SavingRMBStater's addFlow only
 * when stated finds no row for its order in stat_savingrmbporder. A static running flag makes a
 * call return without doing anything while another run has not yet finished. stated takes a pooled
 * connection for each order and closes it again.
 */
package com.brivavex.stat.util;

import com.brivavex.stat.SavingRMBStater;
import com.brivavex.stat.model.SavingYuanbaoFlow;
import com.brivavex.stat.model.UserStat;
import com.brivavex.stat.service.UserStatManager;
import com.brivavex.tools.dbpool.DataSourceManager;
import com.brivavex.tools.text.DateUtil;
import com.brivavex.tools.text.FileUtils;
import com.brivavex.tools.timer.Executable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OrderRecover implements Executable{

	protected static final Log logger = LogFactory.getLog(OrderRecover.class);
	/**
	 * Static, so it is shared by all instances; it is cleared in finally even when reading the
	 * file or adding a flow throws.
	 */
	private static boolean running = false;
	
	@Override
	public void execute(String[] args) {

		if(!running){
			running = true;
			try{
				String file = "/home/game/resin/temp/allorder.txt";
			
			
				String content = FileUtils.readFile(file);
				// Lines are split on \n only; an empty file gives one empty line, which getFlow
				// rejects with null.
				String lines[] = content.split("\n");
				for(int i = 0; i < lines.length; i++){
					SavingYuanbaoFlow flow = getFlow(lines[i]);
					// Lines that fail to parse are skipped, and an order counts as present
					// whenever stated returns true.
					if(flow != null && !stated(flow.getOrder())){
						SavingRMBStater.getInstance().addFlow(flow);
					}
				}
			}finally{
				running = false;
			}
		}
		
	}
	
	/**
	 * Expects a line split on "]" into fields of the form "name:value", read by position from
	 * index 2 onward; index 11 (the gang) is skipped. Indexes 12 and 13 hold "key/name" pairs. Any
	 * missing field or unparsable number is logged and yields null.
	 */
	public SavingYuanbaoFlow getFlow(String log){
		
		UserStatManager umanager = UserStatManager.getInstance();
		
		String fields[] = log.split("\\]");
		
		try{
			String playername = fields[2].split(":")[1];
			String username = fields[3].split(":")[1];
			boolean firstsave = Boolean.parseBoolean(fields[4].split(":")[1]);
			String server = fields[5].split(":")[1];
			String level = fields[6].split(":")[1];
			String career = fields[7].split(":")[1];
			String sex = fields[8].split(":")[1];
			String polcamp = fields[9].split(":")[1];
			String map = fields[10].split(":")[1];
			String channelkey = fields[12].split(":")[1].split("/")[0];
			String channelname = fields[12].split(":")[1].split("/")[1];
			String channelitemkey = fields[13].split(":")[1].split("/")[0];
			String channelitemname = fields[13].split(":")[1].split("/")[1];
			String platform = fields[14].split(":")[1];
			String medium = fields[15].split(":")[1];
			String order = fields[16].split(":")[1];
			String yuanbao = fields[17].split(":")[1];
			String rmb = fields[18].split(":")[1];
			String cost = fields[19].split(":")[1];
			String succ = fields[20].split(":")[1];
			String sdate = fields[21];
			// Drops the first five characters of the last field before parsing the rest as
			// yyyyMMdd_HH:mm:ss.
			sdate = sdate.substring(5);
			
			SavingYuanbaoFlow flow = new SavingYuanbaoFlow();
			flow.setAmount(Long.parseLong(yuanbao));
			flow.setCareer(career);
			flow.setChannel(channelkey);
			flow.setChannelitem(channelitemkey);
			flow.setChannelname(channelname);
			flow.setChannelitemname(channelitemname);
			flow.setCity("");
			flow.setCost(Long.parseLong(cost));
			flow.setFirstsaving(firstsave);
			flow.setLevel(Integer.parseInt(level));
			flow.setMap(map);
			flow.setMedium(medium);
			flow.setOrder(order);
			flow.setPlatform(platform);
			flow.setPlayername(playername);
			flow.setPolcamp(polcamp);
			flow.setProvince("");
			flow.setRegtime(System.currentTimeMillis());
			flow.setRmb(Integer.parseInt(rmb));
			flow.setServer(server);
			// The compared string maps to 0, and any other value, including one with extra spaces,
			// maps to 1.
			flow.setSex((byte)(sex.equals("男")?0:1));
			flow.setSucc(Boolean.parseBoolean(succ));
			flow.setTime(DateUtil.parseDate(sdate, "yyyyMMdd_HH:mm:ss").getTime());
			flow.setUsername(username);
			
			// Makes one lookup per line; when no UserStat exists, the registration time stays at
			// the current time set above.
			UserStat stat = umanager.getUserStat(username);
			if(stat != null){
				flow.setRegtime(stat.getRegtime().getTime());
			}
			return flow;
		}catch(Exception e){
			e.printStackTrace();
			logger.error("[有日志得到Flow] [异常] {"+log+"}",e);
		}
		return null;
	}
	
	/**
	 * 查询服务器中是否已经保存了订单信息
	 */
	public boolean stated(String orderid){
		Connection con = null;
		PreparedStatement pstmt = null;
		try{
			con = getConnection();
			String sql = "select * from stat_savingrmbporder where porder=?";
			pstmt = con.prepareStatement(sql);
			pstmt.setString(1, orderid);
			ResultSet rs = pstmt.executeQuery();
			// Any matching row, whatever the count, means the order is already stored.
			if(!rs.next()){
				return false;
			}else{
				return true;
			}
		}catch(Exception e){
			e.printStackTrace();
			logger.error("[订单重入库] [异常] ["+orderid+"]",e);
		}finally{
			try{
				if(pstmt != null){
					pstmt.close();
				}
				if(con != null){
					con.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// Reached only after an exception, so an order whose lookup fails is treated as stored and
		// is not re-added.
		return true;
	}
	
	public Connection getConnection()throws Exception{
		// Connections come from the shared DataSourceManager pool; stated closes each connection
		// it takes.
		return DataSourceManager.getInstance().getConnection();
	}

	
}
