package kd.scm.pur.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import host.MemoryStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.scm.common.helper.scdatahandle.ScDataHandleTaskHelper;
import kd.scm.common.helper.scdatahandle.log.ScDataHandleLog;

class StoreVerifyServiceDataUtilTest {

	/** The other module's write-back service, as the host would register it. */
	public static class UnMatchService {
		Map<String, Object> received;

		public void executeUnMatchQty(Map<String, Object> params) {
			if ("down".equals(params.get("verifyRelation"))) {
				throw new IllegalStateException("service down");
			}
			received = params;
		}
	}

	private final UnMatchService service = new UnMatchService();

	@BeforeEach
	void setUp() {
		MemoryStore.clear();
		Host.setContext(7L, 501L, "buyer");
		DispatchServiceHelper.register("scm", "pur", "PurStockUnMatchDataUpdateService", service);
	}

	@Test
	void callsTheServiceAndKeepsSuccessLog() {
		StoreVerifyServiceDataUtil.storeVerifyDataFactory("appurin", StoreVerifyServiceDataLocalUtilTest.BILL_IDS,
				StoreVerifyServiceDataLocalUtilTest.verifyEntries(), true);

		assertEquals("appurin", service.received.get("verifyRelation"));
		assertEquals("[900]", service.received.get("verifyBillIds"));
		assertEquals("[501]", service.received.get("executeData"));
		assertEquals(Boolean.TRUE, service.received.get("isAdd"));
		DynamicObject log = BusinessDataServiceHelper.load(ScDataHandleLog.LOG, "state", null)[0];
		assertEquals("success", log.getString("state"));
		assertEquals("successlog", log.getString("logType"));
		assertEquals(0, BusinessDataServiceHelper.load(ScDataHandleTaskHelper.TASK, "id", null).length);
	}

	@Test
	void failingServiceKeepsFailLogAndRetryTask() {
		StoreVerifyServiceDataUtil.storeVerifyDataFactory("down", StoreVerifyServiceDataLocalUtilTest.BILL_IDS,
				StoreVerifyServiceDataLocalUtilTest.verifyEntries(), false);

		DynamicObject log = BusinessDataServiceHelper.load(ScDataHandleLog.LOG, "state", null)[0];
		assertEquals("fail", log.getString("state"));
		assertEquals("faillog", log.getString("logType"));
		assertEquals(0, log.getLong("retry"));
		assertEquals("service down", log.getString("result"));
		DynamicObject task = BusinessDataServiceHelper.load(ScDataHandleTaskHelper.TASK, "logid", null)[0];
		assertEquals(log.getPkValue(), task.getString("logid"));
		assertEquals("pending", task.getString("status"));
		assertEquals(log.getString("params"), task.getString("args"));
		assertTrue(task.getString("config").contains("CosmicPushDataHandler"));
	}
}
