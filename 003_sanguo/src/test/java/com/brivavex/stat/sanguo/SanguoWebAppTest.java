package com.brivavex.stat.sanguo;

import static org.junit.Assert.*;

import org.dom4j.DocumentHelper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brivavex.stat.sanguo.commom.sendutil.BaseReq;
import com.brivavex.stat.sanguo.commom.sendutil.BaseRes;
import com.brivavex.stat.sanguo.commom.sendutil.EadClient;
import com.brivavex.stat.sanguo.resource.ResourceManager;

/**
 * The jobs of the running web app: J24 resources, J25 EAD channel.
 */
public class SanguoWebAppTest {

	@BeforeClass
	public static void start() throws Exception {
		TestWebApp.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		TestWebApp.stop();
	}

	/** J24: the Spring context's ResourceManager has loaded its five files. */
	@Test
	public void resourcesLoaded() {
		assertNotNull(ResourceManager.getInstance());
		assertEquals("UCWEB", ResourceManager.browserMap.get("UCWEB").getEigenvalue());
		assertEquals("iPhone", ResourceManager.phoneModelMap.get("iPhone").getEigenvalue());
		assertEquals("Android", ResourceManager.platformMap.get("Android").getEigenvalue());
		assertEquals("GPRS", ResourceManager.netMap.get("CMWAP").getRes());
		assertEquals("OS 5_", ResourceManager.phoneVersinoMap.get("iOS 5").getEigenvalue());
		assertEquals(3, ResourceManager.netMap.size());
	}

	/** J25: a request sent by EadClient is answered by ReseiveDataServlet with ReturnCode 1000. */
	@Test
	public void eadRoundTrip() {
		BaseReq req = new BaseReq();
		req.setMessageType("test");
		req.setTransactionId("tx-28031");
		req.setVaspId("10026");
		req.setOperatorId("op1");
		req.setToken("tok");
		req.setVersion("1.006");
		BaseRes res = new EadClient().send(req);
		assertEquals("1000", res.getReturnCode());
		assertEquals("success", res.getDescription());
	}

	/** J25: a body that holds no SOAP envelope gets no reply, which the client reads as no response. */
	@Test
	public void eadRequestWithoutEnvelopeHasNoReply() {
		BaseReq req = new BaseReq();
		req.setDocReq(DocumentHelper.createDocument(DocumentHelper.createElement("nothing")));
		assertNull(new EadClient().sendReq(req, TestWebApp.URL + "/NM-EX2"));
	}
}
