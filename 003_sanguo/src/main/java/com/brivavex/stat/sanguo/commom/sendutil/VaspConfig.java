/*
 * Holds the settings for one service endpoint: name, host, SOAP and attachment boundaries,
 * charset, request URL, URL and timeout, all kept as strings. Each getter except getReqUrl returns
 * its field when it is non-empty. Otherwise it falls back to SystemInitConf.getString under a
 * fixed key, so values set here override the global configuration and null or empty ones defer to
 * it.
 */
package com.brivavex.stat.sanguo.commom.sendutil;

import com.brivavex.stat.sanguo.commom.SystemInitConf;

import org.apache.commons.lang.StringUtils;

public class VaspConfig {
   private String  vaspName;           //EAD服务唯一标识
   private String  vaspHost;           //域名地址
   private String  soapBoundary;     //soap的分隔信息
   private String  attachmentBoundary; // 附件的分隔信息
   private String  charSet;
   private String  reqUrl;              //NMS处理请求消息接收url
   private String  url;
   private String  timeOut;             //Timeout for stalled connection
        /**
         * Returned exactly as set, with no fallback to SystemInitConf.
         */
        public String getReqUrl() {
        return reqUrl;
    }
    public void setReqUrl(String reqUrl) {
        this.reqUrl = reqUrl;
    }
    public String getTimeOut() {
        return StringUtils.isEmpty(timeOut) ? SystemInitConf.getString("TimeOut") :timeOut;
    }
    public void setTimeOut(String timeOut) {
        this.timeOut = timeOut;
    }
    public String getCharSet() {
        return StringUtils.isEmpty(charSet) ? SystemInitConf.getString("charSet") : charSet;
    }
    public void setCharSet(String charSet) {
        this.charSet = charSet;
    }
    public String getSoapBoundary() {
        return StringUtils.isEmpty(soapBoundary) ? SystemInitConf.getString("soapBoundary") : soapBoundary;
    }
    public void setSoapBoundary(String soapBoundary) {
        this.soapBoundary = soapBoundary;
    }
    public String getVaspHost() {
        return StringUtils.isEmpty(vaspHost) ? SystemInitConf.getString("vaspHost") : vaspHost;
    }
    public void setVaspHost(String vaspHost) {
        this.vaspHost = vaspHost;
    }
    public String getVaspName() {
        return StringUtils.isEmpty(vaspName) ? SystemInitConf.getString("vaspName") : vaspName;
    }
    public void setVaspName(String vaspName) {
        this.vaspName = vaspName;
    }
    public String getAttachmentBoundary() {
        return StringUtils.isEmpty(attachmentBoundary)?SystemInitConf.getString("attachmentBoundary"):attachmentBoundary;
    }
    public void setAttachmentBoundary(String attachmentBoundary) {
        this.attachmentBoundary = attachmentBoundary;
    }
    
    /**
     * The fallback key comes from the caller, but once the single url field is set it is returned
     * for every urlName.
     */
    public String getUrl(String urlName) {
        return StringUtils.isEmpty(url) ? SystemInitConf.getString(urlName) : url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    
}
