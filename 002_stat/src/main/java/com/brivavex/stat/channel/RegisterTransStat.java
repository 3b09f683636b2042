/*
 * Counts registrations and the level spread of new players per channel and channel item over a
 * registration window. statData first runs one grouped SQL query over userstat and folds its rows
 * into the registration maps. It then walks the channels and items found for regtype 0 and asks
 * PlayerLevelUpManager how many of those players fall in each level bucket within a window of
 * statDayNum days. All results live in nested maps keyed by channel, then channel item, and are
 * read back through the getters. Counts are added onto whatever the maps already hold.
 */
package com.brivavex.stat.channel;

import com.brivavex.stat.service.PlayerLevelUpManager;
import com.brivavex.tools.dbpool.DataSourceManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class RegisterTransStat {
	
	/**
	 * Shared by every instance; statRegister logs query failures here before rethrowing them.
	 */
	static Logger logger = Logger.getLogger("com.brivavex.stat.CORE");
	
	/**
	 * First moment of the registration window, bound to the query exactly as given, time of day
	 * included; statLevelUp also uses its day as the first day of the level window.
	 */
	private Date regStartDay;
	
	/**
	 * Only its calendar day matters: both passes move its time to 23:59:59, so registrations made
	 * at any point during that day fall inside the window.
	 */
	private Date regEndDay;
	
	/**
	 * 需要统计的天数
	 */
	private int statDayNum;
	
	/**
	 * 注册数:新角色(γ)
	 */
	private HashMap<Long,HashMap<Long,Integer>> reg1Map;
	
	/**
	 * 注册数:老虾米(ε)
	 */
	private HashMap<Long,HashMap<Long,Integer>> reg2Map;
	
	/**
	 * 注册数:新账号(Θ)
	 */
	private HashMap<Long,HashMap<Long,Integer>> reg3Map;
	
	/**
	 * 注册数:新用户
	 */
	private HashMap<Long,HashMap<Long,Integer>> reg4Map;

    /**
     * 白名单玩家数
     */
    private HashMap<Long,HashMap<Long,Integer>> whiteMap;

	/**
	 * 新玩家1级
	 */
	private HashMap<Long,HashMap<Long,Integer>> level1Map;
	/**
	 * 新玩家2级
	 */
	private HashMap<Long,HashMap<Long,Integer>> level2Map;
	/**
	 * 新玩家3级
	 */
	private HashMap<Long,HashMap<Long,Integer>> level3Map;
	/**
	 * 新玩家4,5,6,7,8,9级
	 */
	private HashMap<Long,HashMap<Long,Integer>> level49Map;
	
	/**
	 * 10-14级
	 */
	private HashMap<Long,HashMap<Long,Integer>> level10Map;
	
	/**
	 * 15-19级
	 */
	private HashMap<Long,HashMap<Long,Integer>> level15Map;
	/**
	 * 20-24级
	 */
	private HashMap<Long,HashMap<Long,Integer>> level20Map;
	/**
	 * 25-29级
	 */
	private HashMap<Long,HashMap<Long,Integer>> level25Map;
	/**
	 * 30-34级
	 */
	private HashMap<Long,HashMap<Long,Integer>> level30Map;
	/**
	 * 35-39级
	 */
	private HashMap<Long,HashMap<Long,Integer>> level35Map;
	/**
	 * 40-44级
	 */
	private HashMap<Long,HashMap<Long,Integer>> level40Map;
	
	/**
	 * 45-49级
	 */
	private HashMap<Long,HashMap<Long,Integer>> level45Map;
	/**
	 * 50级
	 */
	private HashMap<Long,HashMap<Long,Integer>> level50Map;
	
	/**
	 * 渠道用户数
	 */
	private HashMap<Long,Integer> channelUserMap;

	/**
	 * Stores the window bounds and starts every tally map empty; no parameter is checked, so a
	 * null date only fails once statData reads it.
	 */
	public RegisterTransStat(Date regstart,Date regend,int statdaynum) {
		this.regStartDay = regstart;
		this.regEndDay = regend;
		this.statDayNum = statdaynum;
		reg1Map = new HashMap<Long,HashMap<Long,Integer>>();
		reg2Map = new HashMap<Long,HashMap<Long,Integer>>();
		reg3Map = new HashMap<Long,HashMap<Long,Integer>>();
		reg4Map = new HashMap<Long,HashMap<Long,Integer>>();
        whiteMap = new HashMap<Long, HashMap<Long, Integer>>();

		level1Map = new HashMap<Long,HashMap<Long,Integer>>();
		level2Map = new HashMap<Long,HashMap<Long,Integer>>();
		level3Map = new HashMap<Long,HashMap<Long,Integer>>();
		level49Map = new HashMap<Long,HashMap<Long,Integer>>();
		
		level10Map = new HashMap<Long,HashMap<Long,Integer>>();
		level15Map = new HashMap<Long,HashMap<Long,Integer>>();
		level20Map = new HashMap<Long,HashMap<Long,Integer>>();
		level25Map = new HashMap<Long,HashMap<Long,Integer>>();
		level30Map = new HashMap<Long,HashMap<Long,Integer>>();
		level35Map = new HashMap<Long,HashMap<Long,Integer>>();
		level40Map = new HashMap<Long,HashMap<Long,Integer>>();
		level45Map = new HashMap<Long,HashMap<Long,Integer>>();
		level50Map = new HashMap<Long,HashMap<Long,Integer>>();
		channelUserMap = new HashMap<Long,Integer>();

	}
	
	public Date getRegStartDay() {
		return regStartDay;
	}

	public void setRegStartDay(Date regStartDay) {
		this.regStartDay = regStartDay;
	}

	public Date getRegEndDay() {
		return regEndDay;
	}

	public void setRegEndDay(Date regEndDay) {
		this.regEndDay = regEndDay;
	}

	public int getStatDayNum() {
		return statDayNum;
	}

	/**
	 * A value of 1 ends the level window on the start day itself; 0 moves the end back to 23:59:59
	 * of the day before the start.
	 */
	public void setStatDayNum(int statDayNum) {
		this.statDayNum = statDayNum;
	}

	/**
	 * Hands out the map itself, not a copy; the outer key is channel, the inner key is channelitem
	 * and the value is the summed row count for regtype 0.
	 */
	public HashMap<Long, HashMap<Long, Integer>> getReg1Map() {
		return reg1Map;
	}

	/**
	 * A replacing map becomes the base that a later statData adds to; a null here makes
	 * statRegister fail on its first regtype 0 row.
	 */
	public void setReg1Map(HashMap<Long, HashMap<Long, Integer>> reg1Map) {
		this.reg1Map = reg1Map;
	}

	public HashMap<Long, HashMap<Long, Integer>> getReg2Map() {
		return reg2Map;
	}

	public void setReg2Map(HashMap<Long, HashMap<Long, Integer>> reg2Map) {
		this.reg2Map = reg2Map;
	}

	public HashMap<Long, HashMap<Long, Integer>> getReg3Map() {
		return reg3Map;
	}

	public void setReg3Map(HashMap<Long, HashMap<Long, Integer>> reg3Map) {
		this.reg3Map = reg3Map;
	}

	public HashMap<Long, HashMap<Long, Integer>> getReg4Map() {
		return reg4Map;
	}

	public void setReg4Map(HashMap<Long, HashMap<Long, Integer>> reg4Map) {
		this.reg4Map = reg4Map;
	}

    /**
     * Holds counts of rows whose whiteuser column is 1, whatever their regtype, including regtypes
     * outside 0 to 2.
     */
    public HashMap<Long, HashMap<Long, Integer>> getWhiteMap() {
        return whiteMap;
    }

    public void setWhiteMap(HashMap<Long, HashMap<Long, Integer>> whiteMap) {
        this.whiteMap = whiteMap;
    }

	public HashMap<Long, HashMap<Long, Integer>> getLevel1Map() {
		return level1Map;
	}

	public void setLevel1Map(HashMap<Long, HashMap<Long, Integer>> level1Map) {
		this.level1Map = level1Map;
	}

	public HashMap<Long, HashMap<Long, Integer>> getLevel2Map() {
		return level2Map;
	}

	public void setLevel2Map(HashMap<Long, HashMap<Long, Integer>> level2Map) {
		this.level2Map = level2Map;
	}

	public HashMap<Long, HashMap<Long, Integer>> getLevel3Map() {
		return level3Map;
	}

	public void setLevel3Map(HashMap<Long, HashMap<Long, Integer>> level3Map) {
		this.level3Map = level3Map;
	}

	public HashMap<Long, HashMap<Long, Integer>> getLevel10Map() {
		return level10Map;
	}

	public void setLevel10Map(HashMap<Long, HashMap<Long, Integer>> level10Map) {
		this.level10Map = level10Map;
	}

	public HashMap<Long, HashMap<Long, Integer>> getLevel49Map() {
		return level49Map;
	}

	public void setLevel49Map(HashMap<Long, HashMap<Long, Integer>> level49Map) {
		this.level49Map = level49Map;
	}

	public HashMap<Long, HashMap<Long, Integer>> getLevel15Map() {
		return level15Map;
	}

	public void setLevel15Map(HashMap<Long, HashMap<Long, Integer>> level15Map) {
		this.level15Map = level15Map;
	}

	public HashMap<Long, HashMap<Long, Integer>> getLevel20Map() {
		return level20Map;
	}

	public void setLevel20Map(HashMap<Long, HashMap<Long, Integer>> level20Map) {
		this.level20Map = level20Map;
	}

	public HashMap<Long, HashMap<Long, Integer>> getLevel25Map() {
		return level25Map;
	}

	public void setLevel25Map(HashMap<Long, HashMap<Long, Integer>> level25Map) {
		this.level25Map = level25Map;
	}

	public HashMap<Long, HashMap<Long, Integer>> getLevel30Map() {
		return level30Map;
	}

	public void setLevel30Map(HashMap<Long, HashMap<Long, Integer>> level30Map) {
		this.level30Map = level30Map;
	}

	public HashMap<Long, HashMap<Long, Integer>> getLevel35Map() {
		return level35Map;
	}

	public void setLevel35Map(HashMap<Long, HashMap<Long, Integer>> level35Map) {
		this.level35Map = level35Map;
	}

	public HashMap<Long, HashMap<Long, Integer>> getLevel40Map() {
		return level40Map;
	}

	public void setLevel40Map(HashMap<Long, HashMap<Long, Integer>> level40Map) {
		this.level40Map = level40Map;
	}

	public HashMap<Long, HashMap<Long, Integer>> getLevel45Map() {
		return level45Map;
	}

	public void setLevel45Map(HashMap<Long, HashMap<Long, Integer>> level45Map) {
		this.level45Map = level45Map;
	}

	public HashMap<Long, HashMap<Long, Integer>> getLevel50Map() {
		return level50Map;
	}

	public void setLevel50Map(HashMap<Long, HashMap<Long, Integer>> level50Map) {
		this.level50Map = level50Map;
	}

	/**
	 * Keyed by channel only: the sum of all thirteen level bucket counts across that channel's
	 * items, filled by statLevelUp.
	 */
	public HashMap<Long, Integer> getChannelUserMap() {
        return channelUserMap;
    }

    public void setChannelUserMap(HashMap<Long, Integer> channelUserMap) {
        this.channelUserMap = channelUserMap;
    }

    /**
     * Order matters: statLevelUp only visits channels and items already in reg1Map, so it must
     * follow statRegister. Calling statData again on the same instance adds a second round of
     * counts onto the first.
     */
    public void statData() {
		// Any exception in this pass is logged inside it and thrown out of statData, so the level
		// pass does not run on a partial count.
		statRegister();
		
		statLevelUp();
	}
	
	/**
	 * Reads one grouped query and folds each row into up to three maps: its own regtype map,
	 * reg4Map for regtype 0 or 2, and whiteMap when whiteuser is 1. A row with a regtype outside 0
	 * to 2 lands only in whiteMap, and only if it is white.
	 */
	private void statRegister() {
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = getConnection();
			
			// Grouping on regtype and whiteuser splits one channel and item into several rows,
			// which is why the code below adds to an existing count instead of overwriting it.
			// Only players with a first login are counted, and BETWEEN includes both ends.
			String sql = "select regtype,channel,channelitem,whiteuser,count(*) as rcount from userstat where firstlogintime is not null and regtime between ? and ? group by regtype,channel,channelitem,whiteuser";
			pstmt = con.prepareStatement(sql);
			pstmt.setTimestamp(1, new Timestamp(regStartDay.getTime()));
			// Moves the end to 23:59:59 on regEndDay's day, so a window from day 1 to day 3
			// reaches the last second of day 3; the milliseconds are kept from regEndDay.
			Calendar cal = Calendar.getInstance();
			cal.setTime(regEndDay);
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			pstmt.setTimestamp(2, new Timestamp(cal.getTimeInMillis()));
			
			ResultSet rs = pstmt.executeQuery();
			// Example: rows (regtype 0, channel 5, item 7, white 0, count 10) and (0, 5, 7, white
			// 1, count 3) leave reg1Map[5][7] = 13, reg4Map[5][7] = 13 and whiteMap[5][7] = 3.
			while(rs.next()) {
				int regtype = rs.getInt("regtype");
				long channel = rs.getLong("channel");
				long channelitem = rs.getLong("channelitem");
                long whiteuser = rs.getLong("whiteuser");
				int count = rs.getInt("rcount");
				
				// Each branch fetches or creates the item map, adds count to any existing entry
				// for channelitem, then puts the map back; the put stores a newly created map and
				// re-stores an existing one unchanged.
				if(regtype == 0) {
					HashMap<Long, Integer> itemMap = reg1Map.get(channel);
					if(itemMap == null) {
						itemMap = new HashMap<Long,Integer>();
						itemMap.put(channelitem, count);
					}else {
						Integer c = itemMap.get(channelitem);
						if(c == null) {
							itemMap.put(channelitem, count);
						}else {
							itemMap.put(channelitem, c+count);
						}
					}
					reg1Map.put(channel, itemMap);
					
				}else if(regtype == 1) {
					
					HashMap<Long, Integer> itemMap = reg2Map.get(channel);
					if(itemMap == null) {
						itemMap = new HashMap<Long,Integer>();
						itemMap.put(channelitem, count);
					}else {
						Integer c = itemMap.get(channelitem);
						if(c == null) {
							itemMap.put(channelitem, count);
						}else {
							itemMap.put(channelitem, c+count);
						}
					}
					reg2Map.put(channel, itemMap);
					
				}else if(regtype == 2) {
					
					HashMap<Long, Integer> itemMap = reg3Map.get(channel);
					if(itemMap == null) {
						itemMap = new HashMap<Long,Integer>();
						itemMap.put(channelitem, count);
					}else {
						Integer c = itemMap.get(channelitem);
						if(c == null) {
							itemMap.put(channelitem, count);
						}else {
							itemMap.put(channelitem, c+count);
						}
					}
					reg3Map.put(channel, itemMap);
					
				}
				
				// reg4Map merges regtype 0 and 2, so in one pass it receives the same counts as
				// reg1Map and reg3Map together.
				if(regtype == 0 || regtype == 2) {
					HashMap<Long, Integer> itemMap = reg4Map.get(channel);
					if(itemMap == null) {
						itemMap = new HashMap<Long,Integer>();
						itemMap.put(channelitem, count);
					}else {
						Integer c = itemMap.get(channelitem);
						if(c == null) {
							itemMap.put(channelitem, count);
						}else {
							itemMap.put(channelitem, c+count);
						}
					}
					reg4Map.put(channel, itemMap);
				}

                // whiteuser is read as a long and only the value 1 counts; this test is
                // independent of regtype.
                if(whiteuser == 1) {
                    HashMap<Long, Integer> itemMap = whiteMap.get(channel);
                    if(itemMap == null) {
                        itemMap = new HashMap<Long,Integer>();
                        itemMap.put(channelitem, count);
                    }else {
                        Integer c = itemMap.get(channelitem);
                        if(c == null) {
                            itemMap.put(channelitem, count);
                        }else {
                            itemMap.put(channelitem, c+count);
                        }
                    }
                    whiteMap.put(channel, itemMap);
                }
			}
		
		}catch(Exception e){
			// Logs the stack trace and the error, then wraps it in an unchecked exception so
			// statData's caller sees the failure; rows already folded in before the failure stay
			// in the maps.
			e.printStackTrace();
			logger.error(e);
			throw new RuntimeException(e);
		}finally {
			// Each close sits in its own try, so a failure while closing the statement does not
			// stop the connection from closing; errors from closing are dropped.
			try {
				pstmt.close();
			}catch(Exception e) {}
			try {
				con.close();
			}catch(Exception e) {}
		}
		
	}

	/**
	 * For every channel and item in reg1Map, asks PlayerLevelUpManager for the number of new
	 * players in each of thirteen level buckets. It adds the answers to the matching level maps
	 * and to the channel total. Channel and item pairs that appear only under regtype 1 or 2 get
	 * no level counts.
	 */
	private void statLevelUp() {
		PlayerLevelUpManager plmanager = PlayerLevelUpManager.getInstance();
		// The level window opens at the same instant as the registration window.
		Date statStartTime = new Date(regStartDay.getTime());
		Calendar cal = Calendar.getInstance();
		cal.setTime(regStartDay);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		// Ends the level window statDayNum days after the start, counting the start day: with
		// statDayNum 7 and a start on day 1, statEndTime is 23:59:59 on day 7.
		cal.add(Calendar.DAY_OF_YEAR, statDayNum - 1);
		Date statEndTime = cal.getTime();
		// Reuses the same Calendar to apply the 23:59:59 rule to regEndDay, matching the bound
		// statRegister used in its query.
		cal.setTime(regEndDay);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		Date regEndTime = cal.getTime();
		// Keys are copied to an array before the loop; inside it reg1Map is only read and the
		// level maps are the ones written.
		Long[] channels = reg1Map.keySet().toArray(new Long[0]);
		for(Long c : channels) {
			HashMap<Long, Integer> itemMap = reg1Map.get(c);
			// Item ids come only from the regtype 0 rows of this channel.
			Long[] channelitems = itemMap.keySet().toArray(new Long[0]);
			
			// Each level map for the channel is fetched or created once per channel and put back
			// after the item loop, so counts from an earlier statData keep adding up.
			HashMap<Long, Integer> litemMap1 = level1Map.get(c);
			if(litemMap1 == null) {
				litemMap1 = new HashMap<Long,Integer>();
			}
			
			HashMap<Long, Integer> litemMap2 = level2Map.get(c);
			if(litemMap2 == null) {
				litemMap2 = new HashMap<Long,Integer>();
			}
			HashMap<Long, Integer> litemMap3 = level3Map.get(c);
			if(litemMap3 == null) {
				litemMap3 = new HashMap<Long,Integer>();
			}
			
			HashMap<Long, Integer> litemMap49 = level49Map.get(c);
			if(litemMap49 == null) {
				litemMap49 = new HashMap<Long,Integer>();
			}
			
			HashMap<Long, Integer> litemMap10 = level10Map.get(c);
			if(litemMap10 == null) {
				litemMap10 = new HashMap<Long,Integer>();
			}
			
			HashMap<Long, Integer> litemMap15 = level15Map.get(c);
			if(litemMap15 == null) {
				litemMap15 = new HashMap<Long,Integer>();
			}
			
			HashMap<Long, Integer> litemMap20 = level20Map.get(c);
			if(litemMap20 == null) {
				litemMap20 = new HashMap<Long,Integer>();
			}
			
			HashMap<Long, Integer> litemMap25 = level25Map.get(c);
			if(litemMap25 == null) {
				litemMap25 = new HashMap<Long,Integer>();
			}
			
			HashMap<Long, Integer> litemMap30 = level30Map.get(c);
			if(litemMap30 == null) {
				litemMap30 = new HashMap<Long,Integer>();
			}
			
			HashMap<Long, Integer> litemMap35 = level35Map.get(c);
			if(litemMap35 == null) {
				litemMap35 = new HashMap<Long,Integer>();
			}
			
			HashMap<Long, Integer> litemMap40 = level40Map.get(c);
			if(litemMap40 == null) {
				litemMap40 = new HashMap<Long,Integer>();
			}
			
			HashMap<Long, Integer> litemMap45 = level45Map.get(c);
			if(litemMap45 == null) {
				litemMap45 = new HashMap<Long,Integer>();
			}
			HashMap<Long, Integer> litemMap50 = level50Map.get(c);
			if(litemMap50 == null) {
				litemMap50 = new HashMap<Long,Integer>();
			}
			
			// Makes thirteen manager calls per item. A single int asks for one level, while a
			// two-element array passes a range's bounds, matching the field comments: 4-9, 10-14
			// and so on up to 45-49, with 50 asked alone.
			for(Long ci : channelitems) {
				
				// Passes regStartDay and regEndTime as the registration bounds, statStartTime and
				// statEndTime as the level window, then the channel and item.
				int num1 = plmanager.getNewUserLevelNum(1, regStartDay, regEndTime, statStartTime, statEndTime, c, ci);
				int num2 = plmanager.getNewUserLevelNum(2, regStartDay, regEndTime, statStartTime, statEndTime, c, ci);
				int num3 = plmanager.getNewUserLevelNum(3, regStartDay, regEndTime, statStartTime, statEndTime, c, ci);
				
				int num49 = plmanager.getNewUserLevelNum(new int[]{4,9}, regStartDay, regEndTime, statStartTime, statEndTime, c, ci);
				
				int num10 = plmanager.getNewUserLevelNum(new int[]{10,14}, regStartDay, regEndTime, statStartTime, statEndTime, c, ci);
				int num15 = plmanager.getNewUserLevelNum(new int[]{15,19}, regStartDay, regEndTime, statStartTime, statEndTime, c, ci);
				int num20 = plmanager.getNewUserLevelNum(new int[]{20,24}, regStartDay, regEndTime, statStartTime, statEndTime, c, ci);
				int num25 = plmanager.getNewUserLevelNum(new int[]{25,29}, regStartDay, regEndTime, statStartTime, statEndTime, c, ci);
				int num30 = plmanager.getNewUserLevelNum(new int[]{30,34}, regStartDay, regEndTime, statStartTime, statEndTime, c, ci);
				int num35 = plmanager.getNewUserLevelNum(new int[]{35,39}, regStartDay, regEndTime, statStartTime, statEndTime, c, ci);
				int num40 = plmanager.getNewUserLevelNum(new int[]{40,44}, regStartDay, regEndTime, statStartTime, statEndTime, c, ci);
				int num45 = plmanager.getNewUserLevelNum(new int[]{45,49}, regStartDay, regEndTime, statStartTime, statEndTime, c, ci);
				int num50 = plmanager.getNewUserLevelNum(50, regStartDay, regEndTime, statStartTime, statEndTime, c, ci);
				
				
				// The channel total sums all thirteen buckets over every item of the channel; for
				// example, an item with 4, 2 and 1 players at levels 1 to 3 and zeros elsewhere
				// adds 7.
				Integer ctnum = channelUserMap.get(c);
				if(ctnum == null) {
					ctnum = (num1+num2+num3+num49+num10+num15+num20+num25+num30+num35+num40+num45+num50);
				}else {
					ctnum = ctnum.intValue() + (num1+num2+num3+num49+num10+num15+num20+num25+num30+num35+num40+num45+num50);
				}
				channelUserMap.put(c, ctnum);
				
				// Uses the same add-or-insert for every bucket: an absent item gets num, and a
				// present one gets the old value plus num.
				Integer cnum1 = litemMap1.get(ci);
				if(cnum1 == null) {
					litemMap1.put(ci, num1);
				}else {
					litemMap1.put(ci, cnum1+num1);
				}
				Integer cnum2 = litemMap2.get(ci);
				if(cnum2 == null) {
					litemMap2.put(ci, num2);
				}else {
					litemMap2.put(ci, cnum2+num2);
				}
				Integer cnum3 = litemMap3.get(ci);
				if(cnum3 == null) {
					litemMap3.put(ci, num3);
				}else {
					litemMap3.put(ci, cnum3+num3);
				}
				
				Integer cnum49 = litemMap49.get(ci);
				if(cnum49 == null) {
					litemMap49.put(ci, num49);
				}else {
					litemMap49.put(ci, cnum49+num49);
				}
				
				Integer cnum10 = litemMap10.get(ci);
				if(cnum10 == null) {
					litemMap10.put(ci, num10);
				}else {
					litemMap10.put(ci, cnum10+num10);
				}
				Integer cnum15 = litemMap15.get(ci);
				if(cnum15 == null) {
					litemMap15.put(ci, num15);
				}else {
					litemMap15.put(ci, cnum15+num15);
				}
				Integer cnum20 = litemMap20.get(ci);
				if(cnum20 == null) {
					litemMap20.put(ci, num20);
				}else {
					litemMap20.put(ci, cnum20+num20);
				}
				Integer cnum25 = litemMap25.get(ci);
				if(cnum25 == null) {
					litemMap25.put(ci, num25);
				}else {
					litemMap25.put(ci, cnum25+num25);
				}
				
				Integer cnum30 = litemMap30.get(ci);
				if(cnum30 == null) {
					litemMap30.put(ci, num30);
				}else {
					litemMap30.put(ci, cnum30+num30);
				}
				Integer cnum35 = litemMap35.get(ci);
				if(cnum35 == null) {
					litemMap35.put(ci, num35);
				}else {
					litemMap35.put(ci, cnum35+num35);
				}
				Integer cnum40 = litemMap40.get(ci);
				if(cnum40 == null) {
					litemMap40.put(ci, num40);
				}else {
					litemMap40.put(ci, cnum40+num40);
				}
				Integer cnum45 = litemMap45.get(ci);
				if(cnum45 == null) {
					litemMap45.put(ci, num45);
				}else {
					litemMap45.put(ci, cnum45+num45);
				}
				Integer cnum50 = litemMap50.get(ci);
				if(cnum50 == null) {
					litemMap50.put(ci, num50);
				}else {
					litemMap50.put(ci, cnum50+num50);
				}
				
				
			}
			
			// Stores each per-channel map, which is what keeps a map newly created above.
			level1Map.put(c, litemMap1);
			level2Map.put(c, litemMap2);
			level3Map.put(c, litemMap3);
			
			level49Map.put(c, litemMap49);
			
			level10Map.put(c, litemMap10);
			level15Map.put(c, litemMap15);
			level20Map.put(c, litemMap20);
			level25Map.put(c, litemMap25);
			level30Map.put(c, litemMap30);
			level35Map.put(c, litemMap35);
			level40Map.put(c, litemMap40);
			level45Map.put(c, litemMap45);
			level50Map.put(c, litemMap50);
			
			
			
		}
			

	}
	/**
	 * Takes a connection from the DataSourceManager instance; statRegister closes it in its
	 * finally block.
	 */
	private Connection getConnection() throws SQLException {
		return DataSourceManager.getInstance().getConnection();
	}
}
