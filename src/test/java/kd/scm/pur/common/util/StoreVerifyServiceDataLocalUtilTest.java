/*
 * Checks StoreVerifyServiceDataLocalUtil, which writes verified quantities back to the stock bills
 * pur_instock, pur_receipt and pur_return by lowering their unmatched quantities, and reverses
 * that. Each test saves one bill per entity, each with rows for source entries 501 and 502 of
 * source bill 900, applies verify entries keyed by source entry id and reads back unmatchqty and
 * unmatchbaseqty. The verify relation chooses which entities are written; checkVerifyRelation of
 * the local util and of StoreVerifyServiceDataUtil must agree on every input tried.
 */
package kd.scm.pur.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import host.MemoryStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pur.common.consts.APVerifyEntryVo;

class StoreVerifyServiceDataLocalUtilTest {
	/**
	 * Every bill entity a relation can write, read after each run so that unwritten entities are
	 * checked too.
	 */
	static final List<String> STORE_ENTITIES = Arrays.asList("pur_instock", "pur_receipt", "pur_return");
	/**
	 * The source bill id every saved row points at through srcbillid.
	 */
	static final Set<Long> BILL_IDS = Collections.singleton(900L);

	@BeforeEach
	void setUp() {
		MemoryStore.clear();
	}

	/** Verify qty 2 and base qty 4 for source entry 501. */
	static Map<Long, APVerifyEntryVo> verifyEntries() {
		APVerifyEntryVo vo = new APVerifyEntryVo();
		vo.setVerifyQty(new BigDecimal("2"));
		vo.setVerifyBaseQty(new BigDecimal("4"));
		return Collections.singletonMap(501L, vo);
	}

	/** A bill of each stock entity, row 501 matched by the verify entry and row 502 not. */
	static void saveBills() {
		for (String entity : STORE_ENTITIES) {
			DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(entity);
			bill.set("billno", entity + "-1");
			for (long srcEntryId : new long[]{501L, 502L}) {
				DynamicObject row = new DynamicObject(entity + ".materialentry");
				// Entry ids (1501, 1502) differ from the source entry ids, so rows can only be
				// matched by srcentryid.
				row.set("id", srcEntryId + 1000);
				row.set("qty", new BigDecimal("10"));
				row.set("basicqty", new BigDecimal("20"));
				// Unmatched quantities start at 6 and 12, below qty and basicqty, so the results
				// show they are lowered from their own value.
				row.set("unmatchqty", new BigDecimal("6"));
				row.set("unmatchbaseqty", new BigDecimal("12"));
				row.set("srcentryid", srcEntryId);
				row.set("srcbillid", 900L);
				bill.getDynamicObjectCollection("materialentry").add(row);
			}
			SaveServiceHelper.save(new DynamicObject[]{bill});
		}
	}

	/** "unmatchqty/unmatchbaseqty" of rows 501 and 502 of the entity's bill. */
	static String unmatched(String entity) {
		StringBuilder text = new StringBuilder();
		for (DynamicObject row : BusinessDataServiceHelper.load(entity, "materialentry", null)[0].getDynamicObjectCollection("materialentry")) {
			// stripTrailingZeros and toPlainString keep the text free of scale, so 4.00 and 4 both
			// read "4".
			text.append(row.getBigDecimal("unmatchqty").stripTrailingZeros().toPlainString()).append('/')
					.append(row.getBigDecimal("unmatchbaseqty").stripTrailingZeros().toPlainString()).append(' ');
		}
		return text.toString().trim();
	}

	@ParameterizedTest
	@CsvSource({"appurin, pur_instock", "appurreced, pur_receipt", "appurreturn, pur_return",
			"purself, pur_instock pur_return", "ominself, pur_instock pur_return"})
	void addsAndReversesVerifyQuantities(String relation, String entities) {
		saveBills();
		List<String> written = Arrays.asList(entities.split(" "));

		StoreVerifyServiceDataLocalUtil.storeVerifyDataFactory(relation, BILL_IDS, verifyEntries(), true);
		for (String entity : STORE_ENTITIES) {
			// Row 501 drops by the verify quantities, 6-2=4 and 12-4=8; row 502 and unwritten
			// entities keep 6/12.
			assertEquals(written.contains(entity) ? "4/8 6/12" : "6/12 6/12", unmatched(entity), entity);
		}

		// Passing false reverses the same entries, adding the quantities back to 6/12.
		StoreVerifyServiceDataLocalUtil.storeVerifyDataFactory(relation, BILL_IDS, verifyEntries(), false);
		for (String entity : STORE_ENTITIES) {
			assertEquals("6/12 6/12", unmatched(entity), entity);
		}
	}

	@Test
	void addingWithoutBillsThrowsAndReversingSavesNothing() {
		// With no bills saved, adding fails with error code VERIFYSERVICE_CODE_003, while
		// reversing under purself returns quietly and creates no bills.
		KDException error = assertThrows(KDException.class,
				() -> StoreVerifyServiceDataLocalUtil.storeVerifyDataFactory("appurin", BILL_IDS, verifyEntries(), true));
		assertEquals("VERIFYSERVICE_CODE_003", error.getErrorCode().getCode());

		StoreVerifyServiceDataLocalUtil.storeVerifyDataFactory("purself", BILL_IDS, verifyEntries(), false);
		for (String entity : STORE_ENTITIES) {
			assertEquals(0, BusinessDataServiceHelper.load(entity, "id", null).length);
		}
	}

	@Test
	void unknownRelationChangesNothing() {
		saveBills();

		// A relation outside the five leaves every bill untouched and throws nothing.
		StoreVerifyServiceDataLocalUtil.storeVerifyDataFactory("apother", BILL_IDS, verifyEntries(), true);

		for (String entity : STORE_ENTITIES) {
			assertEquals("6/12 6/12", unmatched(entity), entity);
		}
	}

	@Test
	void checkVerifyRelationAnswersTheFiveRelationsOnly() {
		for (String relation : Arrays.asList("appurin", "appurreced", "appurreturn", "purself", "ominself")) {
			assertTrue(StoreVerifyServiceDataLocalUtil.checkVerifyRelation(relation), relation);
			assertTrue(StoreVerifyServiceDataUtil.checkVerifyRelation(relation), relation);
		}
		// The match is exact and case sensitive: upper case, a leading space, the empty string and
		// null are all refused.
		for (String relation : Arrays.asList("APPURIN", " appurin", "", null)) {
			assertFalse(StoreVerifyServiceDataLocalUtil.checkVerifyRelation(relation), relation);
			assertFalse(StoreVerifyServiceDataUtil.checkVerifyRelation(relation), relation);
		}
	}
}
