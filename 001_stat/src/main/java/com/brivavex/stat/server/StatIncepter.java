/*
 * Receives stat uploads over HTTP. Client identity comes from request headers, and the body is a
 * Java-serialized List of DefaultData arrays. Deserialization goes through a whitelist of class
 * names, and each array is handed to DataManager.store under the yyyy-MM-dd day of its first
 * non-null entry. A failure while parsing or storing answers with status 500.
 */
package com.brivavex.stat.server;

import com.brivavex.stat.client.ClientConfigure;
import com.brivavex.stat.core.Client;
import com.brivavex.stat.core.DefaultData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 收集数据
 */
public class StatIncepter extends HttpServlet{

	private static final long serialVersionUID = 1L;
	/**
	 * Day-only pattern, so every reading of one day shares a data key. It is used inside
	 * synchronized because SimpleDateFormat keeps internal state and all request threads share
	 * this static.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Only these classes may appear in the stream; the container types cover common List
	 * implementations a client may send.
	 */
	private static final Set<String> ACCEPTED_CLASSES = new HashSet<String>(Arrays.asList(
			DefaultData.class.getName(),
			ClientConfigure.DataType.class.getName(),
			"java.lang.Enum",
			"java.lang.Object",
			"java.util.ArrayList",
			"java.util.LinkedList",
			"java.util.Vector",
			"java.util.Arrays$ArrayList"));

	/**
	 * Strips array brackets before the check. For example, "[J" becomes "J", a single letter, so
	 * primitive arrays pass, and an object array name "[L...;" is reduced to its class name. A
	 * name without brackets is looked up as given, and names starting with the DataType name plus
	 * "$" also pass, covering enum constants with bodies.
	 */
	private static boolean isAcceptedClass(String name) {
		String n = name;
		while (n.startsWith("[")) {
			n = n.substring(1);
		}
		if (n.length() != name.length()) {
			if (n.length() == 1) {
				return true;
			}
			if (n.startsWith("L") && n.endsWith(";")) {
				n = n.substring(1, n.length() - 1);
			}
		}
		return ACCEPTED_CLASSES.contains(n) || n.startsWith(ClientConfigure.DataType.class.getName() + "$");
	}

	public StatIncepter(){
		super();
	}
	
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doPost(req,resp);
	}

	/**
	 * 接收客户端发送的序列化数据,按天交给 DataManager 存储
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		try {
			resp.setContentType("text/xml; charset=GBK");
			
			String statItemName = req.getHeader("statItemName");
			//显示名字
			String showStatItemName = URLDecoder.decode(req.getHeader("showStatItemName"),"UTF-8");
			// Re-reads the header's ISO-8859-1 characters as UTF-8 bytes, while the show* headers
			// are URL-decoded instead.
			String gameName = new String(req.getHeader("gameName").getBytes("ISO-8859-1"),"UTF-8");
			int area = Integer.valueOf(req.getHeader("area"));
			String platform = new String(req.getHeader("platform").getBytes("ISO-8859-1"),"UTF-8");
			
			String des =  new String(req.getHeader("des").getBytes("ISO-8859-1"),"UTF-8");
			
			String showName = URLDecoder.decode(req.getHeader("showName"),"UTF-8");
			String showPlatform = URLDecoder.decode(req.getHeader("showPlatform"),"UTF-8");
			// Also replaces the shared static Client that Client.getClient returns.
			Client client = Client.createClient(gameName, area, platform,showName, showPlatform, des);
			
			byte[] buf = new byte[512] ;
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			try{
				int size = 0 ;
				ServletInputStream inputStream = req.getInputStream();
				// Reads 512 bytes at a time until read returns -1 at the end of the stream.
				while ( (size = inputStream.read(buf)) > 0) {//一次接收写完
					bao.write(buf, 0, size);
				}
				bao.close() ;
				inputStream.close() ;
			} catch (Exception e){
				e.printStackTrace() ;
				System.out.println ("read error");
				// A read failure returns without an error status.
				return ;
			}
			ObjectInputStream in = new ObjectInputStream (new ByteArrayInputStream(bao.toByteArray())) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!isAcceptedClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "unexpected class in stat data");
					}
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					// Dynamic proxies are refused whatever interfaces they name.
					throw new InvalidClassException("proxy", "unexpected class in stat data");
				}
			};
			
			@SuppressWarnings("unchecked")
			List<DefaultData[]> value = (List<DefaultData[]>)in.readObject();
			in.close();
			// A null list from the stream throws here and becomes a 500.
			for(DefaultData[] datas :value){
				if(datas!=null&& datas .length>0){
					for(DefaultData data : datas){
						if(data!=null){
							String time;
							synchronized (sdf) {
								time = sdf.format(data.getCreateTimeMillis());
							}
							// Example: an array [null, d1, d2] is stored once, under d1's day,
							// even if d2 falls on another day; break stops after that one store.
							DataManager.getInstance().store(client, statItemName,time, datas,showStatItemName);
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			System.out.println(DataManager.sdf.format(new Date())+"[接收数据出现异常]");
			e.printStackTrace();
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
	
	public void init() throws ServletException {
		super.init();
		System.out.println("[StatIncepter开启]"+Thread.currentThread().getName());
	}

	public void destroy() {
		super.destroy();
		System.out.println("[StatIncepter关闭]"+Thread.currentThread().getName());
	}

	
}
