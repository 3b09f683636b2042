/*
 * Reads five XML resource files and fills static lookup maps of browsers, phone models, platforms,
 * network modes and phone versions. Each map is keyed by the entry's name attribute. The file
 * paths are set through setters, then init calls load and only after it succeeds publishes the
 * instance for getInstance. load handles the files in a fixed order, each with the same pattern:
 * build a configuration tree, take the children with one tag, read their attributes into a new
 * holder object, and put it in the matching map. Any parse, IO or configuration error becomes an
 * IllegalStateException, so a failed load leaves the maps filled only up to the file that failed.
 */
package com.brivavex.stat.sanguo.resource;

import com.brivavex.tools.configuration.Configuration;
import com.brivavex.tools.configuration.ConfigurationException;
import com.brivavex.tools.configuration.DefaultConfigurationBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

public class ResourceManager {

	
	/**
	 * Assigned only after load returns, so getInstance stays null if loading throws.
	 */
	private static ResourceManager self ;
	
	/**
	 * The maps are static, so every instance shares them, and load adds entries without clearing
	 * them first; a repeated load overwrites matching keys and keeps the rest.
	 */
	public static Map<String,Browser> browserMap = new HashMap<String,Browser>();
	
	public static Map<String,PhoneModel> phoneModelMap = new HashMap<String,PhoneModel>();	

	public static Map<String,Platform> platformMap = new HashMap<String,Platform>();
	
	public static Map<String,NetWorkFashion> netMap = new HashMap<String,NetWorkFashion>();
	
	public static Map<String,PhoneVersion> phoneVersinoMap = new HashMap<String,PhoneVersion>();
	
	/**
	 * Each path must be set before init, since load builds a configuration from every one of them.
	 */
	private String browserFile;
	
	private String phonemodelFile;
	
	private String platformFile;
	
	private String networkFashionFile;
	
	private String phoneVersionFile;

	
	public String getPhoneVersionFile() {
		return phoneVersionFile;
	}

	public void setPhoneVersionFile(String phoneVersionFile) {
		this.phoneVersionFile = phoneVersionFile;
	}

	public void load(){

		try {
			// Browser entries are read first; only children with this tag are used, and other
			// elements in the file are skipped.
			String tag = "browser";
			Configuration rootConfig = new DefaultConfigurationBuilder().buildFromFile(this.browserFile);
            Configuration[] entriesConfig = rootConfig.getChildren(tag);
            for (Configuration entryConfig : entriesConfig) {
            	
            	// Missing attributes give the supplied default instead of null; two entries with
            	// the same name leave only the later one in the map.
            	String browser = entryConfig.getAttribute("browser", "");
            	String eigenvalue = entryConfig.getAttribute("eigenvalue", "");
            	
            	Browser b = new Browser();
            	b.setBrowserName(browser);
            	b.setEigenvalue(eigenvalue);
            	
            	browserMap.put(browser, b);
            	
            	System.out.println("加载数据：browser："+browser);
            }
            
            tag = "phonemodel";
 			Configuration rootConfigPh = new DefaultConfigurationBuilder().buildFromFile(this.phonemodelFile);
             Configuration[] entriesConfigPh = rootConfigPh.getChildren(tag);
             for (Configuration entryConfig : entriesConfigPh) {
             	
             	String phonemodel = entryConfig.getAttribute("phonemodel", "");
             	String eigenvalue = entryConfig.getAttribute("eigenvalue", "");
             	
             	PhoneModel ph = new PhoneModel();
             	ph.setModel(phonemodel);
             	ph.setEigenvalue(eigenvalue);
             	
             	phoneModelMap.put(phonemodel, ph);
             	
             	System.out.println("加载数据：phonemodel："+phonemodel);
             }
             
             tag = "platform";
  			 Configuration rootConfigPl = new DefaultConfigurationBuilder().buildFromFile(this.platformFile);
              Configuration[] entriesConfigPl = rootConfigPl.getChildren(tag);
              for (Configuration entryConfig : entriesConfigPl) {
              	
              	String platform = entryConfig.getAttribute("platform", "");
              	String eigenvalue = entryConfig.getAttribute("eigenvalue", "");
              	
              	Platform pl = new Platform();
              	pl.setPlatform(platform);
              	pl.setEigenvalue(eigenvalue);
                	
              	platformMap.put(platform, pl);
              	
              	System.out.println("加载数据：platform："+platform);
              }
              
              tag = "network";
 			 // Network entries carry a third attribute, res, stored on the NetWorkFashion object
 			 // along with the name and eigenvalue.
 			 Configuration rootConfigNet = new DefaultConfigurationBuilder().buildFromFile(this.networkFashionFile);
             Configuration[] entriesConfigNet = rootConfigNet.getChildren(tag);
             for (Configuration entryConfig : entriesConfigNet) {
             	
             	String network = entryConfig.getAttribute("network", "");
             	String eigenvalue = entryConfig.getAttribute("eigenvalue", "");
             	String res = entryConfig.getAttribute("res", "");
             	
             	NetWorkFashion net = new NetWorkFashion();
             	net.setName(network);
             	net.setEigenvalue(eigenvalue);
             	net.setRes(res);
               	
             	netMap.put(network, net);
             	
             	System.out.println("加载数据：network："+network);
             }
             
             tag = "phoneversion";
       		// Phone versions are loaded last, from the file set through setPhoneVersionFile.
       		Configuration rootConfigVersion = new DefaultConfigurationBuilder().buildFromFile(this.phoneVersionFile);
              Configuration[] entriesConfigVersion = rootConfigVersion.getChildren(tag);
              for (Configuration entryConfig : entriesConfigVersion) {
              	
            	  String version = entryConfig.getAttribute("phoneversion", "");
              	 String eigenvalue = entryConfig.getAttribute("eigenvalue", "");
              	
            	  PhoneVersion ph = new PhoneVersion();
            	  ph.setPhoneversion(version);
            	  ph.setEigenvalue(eigenvalue);
               	
              	 phoneVersinoMap.put(version, ph);
              	
              	 System.out.println("加载数据：phoneversion："+version);
              }
        
		} catch (SAXException e) {
			// The checked exceptions are wrapped so that load and init declare none, and a bad
			// file makes init fail at once.
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} catch (ConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}
	
	
	public void init(){
		// load runs before self is set, so getInstance never hands out an instance whose maps have
		// not been filled.
		load();
		
		self = this;
	}
	
	public static ResourceManager getInstance(){
		return self;
	}
	
	
	public String getBrowserFile() {
		return browserFile;
	}

	public void setBrowserFile(String browserFile) {
		this.browserFile = browserFile;
	}

	public String getPhonemodelFile() {
		return phonemodelFile;
	}

	public void setPhonemodelFile(String phonemodelFile) {
		this.phonemodelFile = phonemodelFile;
	}


	public String getPlatformFile() {
		return platformFile;
	}


	public void setPlatformFile(String platformFile) {
		this.platformFile = platformFile;
	}


	public String getNetworkFashionFile() {
		return networkFashionFile;
	}


	public void setNetworkFashionFile(String networkFashionFile) {
		this.networkFashionFile = networkFashionFile;
	}
	
}
