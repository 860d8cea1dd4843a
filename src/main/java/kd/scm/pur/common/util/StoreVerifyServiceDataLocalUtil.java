/*
 * Writes verification quantities back onto purchase store bills in the local process: each entry
 * row's unmatched quantity and unmatched base quantity are lowered when verification data is added
 * and raised when it is removed. storeVerifyDataFactory maps a verification relation code to the
 * store entities to load, either one entity through storeApVerifyData or both pur_instock and
 * pur_return through storeApPurSelf. Both paths load bills whose material entries carry the given
 * source bill IDs and pass them to storeVerifyData. storeVerifyData matches rows to
 * verifyEntryModelMap by source entry ID, adjusts the quantities and saves each bill array.
 * checkVerifyRelation tells callers whether a relation code is one of the handled ones.
 */
package kd.scm.pur.common.util;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.scm.common.store.SRMStoreDataTraceHelper;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.pur.common.consts.APVerifyEntryVo;

/**
 * 本工具类用于库存协同核销数据反写，在本地环境进行处理
 */

public final class StoreVerifyServiceDataLocalUtil {

	private static Log log = LogFactory.getLog(StoreVerifyServiceDataLocalUtil.class);
	/**
	 * Relation codes accepted by checkVerifyRelation, filled once in the static block; they are
	 * the same five codes that storeVerifyDataFactory switches on.
	 */
	private static Set<String> scVerifyRelations = new HashSet<>(4);
	
	static {
		scVerifyRelations.add("appurin");
		scVerifyRelations.add("appurreced");
		scVerifyRelations.add("appurreturn");
		scVerifyRelations.add("purself");
		scVerifyRelations.add("ominself");
	}

	/**
	 * A code outside the five cases falls through the switch and nothing is loaded or saved; a
	 * null code makes the String switch throw NullPointerException, while checkVerifyRelation
	 * returns false for null.
	 */
	public static void storeVerifyDataFactory(String verifyRelation, Set<Long> verifyBillIds, Map<Long, APVerifyEntryVo> verifyEntryModelMap, Boolean isAdd) {
		switch (verifyRelation) {
			case "appurin": {
				storeApVerifyData("im_purinbill", "pur_instock", verifyBillIds, verifyEntryModelMap, isAdd);
				break;
			}
			case "appurreced": {
				storeApVerifyData("im_purreceivebill", "pur_receipt", verifyBillIds, verifyEntryModelMap, isAdd);
				break;
			}
			case "appurreturn": {
				// Returns share the im_purinbill verify entity with appurin but read and update
				// pur_return bills instead of pur_instock.
				storeApVerifyData("im_purinbill", "pur_return", verifyBillIds, verifyEntryModelMap, isAdd);
				break;
			}
			case "purself": {
				// Both self-managed relations take the same path, which loads instock and return
				// bills together.
				storeApPurSelf(verifyBillIds, verifyEntryModelMap, isAdd);
				break;
			}
			case "ominself": {
				storeApPurSelf(verifyBillIds, verifyEntryModelMap, isAdd);
				break;
			}
		}
	}

	/**
	 * True only for a non-null, non-blank code that is in the set exactly as given: "appurin"
	 * gives true, while " appurin" gives false because the trimmed text is used only for the blank
	 * check.
	 */
	public static Boolean checkVerifyRelation(String relation){
		Boolean verifyFlag = Boolean.FALSE;
		if(relation!= null && !relation.trim().isEmpty() && scVerifyRelations.contains(relation)){
			verifyFlag = Boolean.TRUE;
		}
		return verifyFlag;
	}

	private static void storeApVerifyData(String verifyEntity, String storeEntity, Set<Long> verifyBillIds, Map<Long, APVerifyEntryVo> verifyEntryModelMap, Boolean isAdd) {
		// Source bill IDs are turned into strings for the "in" filter on materialentry.srcbillid,
		// so only bills with at least one entry derived from these source bills are loaded.
		Set<String> billIds = verifyBillIds.stream().map(Object::toString).collect(Collectors.toSet());
		DynamicObject[] purInstock = BusinessDataServiceHelper.load(storeEntity,
				"billno,materialentry.id,materialentry.unmatchqty,materialentry.unmatchbaseqty,materialentry.qty,materialentry.basicqty,materialentry.srcentryid,materialentry.srcbillid",
				new QFilter[]{new QFilter("materialentry.srcbillid", "in", billIds)});
		// When adding, finding no store bill raises VERIFYSERVICE_CODE_003 instead of silently
		// doing nothing; when removing, an empty result goes on to storeVerifyData, which returns
		// without saving.
		if (isAdd) {
			if (purInstock == null || purInstock.length <= 0) {
				String errorMessage = ResManager.loadKDString("数据包暂不满足协同核销数据反写。", "StoreVerifyServiceDataUtil_1", "scm-pur-mservice");
				log.warn("VerifyService#handleVerifyData#errorMessage" + errorMessage);
				throw new KDException(new ErrorCode("VERIFYSERVICE_CODE_003", errorMessage));//数据包暂不满足协同核销数据反写。
			}
			storeVerifyData(isAdd, verifyEntryModelMap, purInstock);
		} else {
			storeVerifyData(isAdd, verifyEntryModelMap, purInstock);
		}
	}

	private static void storeApPurSelf(Set<Long> verifyBillIds, Map<Long, APVerifyEntryVo> verifyEntryModelMap, Boolean isAdd) {

		Set<String> billIds = verifyBillIds.stream().map(Object::toString).collect(Collectors.toSet());
		DynamicObject[] purInstock = BusinessDataServiceHelper.load("pur_instock",
				"billno,,materialentry.id,materialentry.unmatchqty,materialentry.unmatchbaseqty,materialentry.qty,materialentry.basicqty,materialentry.srcentryid,materialentry.srcbillid",
				new QFilter[]{new QFilter("materialentry.srcbillid", "in", billIds)});
		DynamicObject[] purReturn = BusinessDataServiceHelper.load("pur_return",
				"billno,materialentry.id,materialentry.unmatchqty,materialentry.unmatchbaseqty,materialentry.qty,materialentry.basicqty,materialentry.srcentryid,materialentry.srcbillid",
				new QFilter[]{new QFilter("materialentry.srcbillid", "in", billIds)});
		// When adding and no return bill is found, pur_return is reloaded three times 100 ms
		// apart, and each reload replaces purReturn whatever it returns.
		if (isAdd && (purReturn == null || purReturn.length == 0)) {
			AtomicInteger atomicInteger = new AtomicInteger(0);
			int maxRetry = 3;
			Long sleepMillis = 100L;
			// getAndIncrement compares 0, 1 and 2 with maxRetry, so the body runs three times and
			// logs attempts 1, 2 and 3.
			while (atomicInteger.getAndIncrement() < maxRetry) {
				log.info("storeApPurSelf，第几次重试" + atomicInteger.get());
				try {
					Thread.sleep(sleepMillis);
				} catch (InterruptedException e) {
					// An interruption is only logged, and the reload below still runs.
					log.error(ExceptionUtil.getStackTrace(e));
				}
				purReturn = BusinessDataServiceHelper.load("pur_return",
						"billno,materialentry.id,materialentry.unmatchqty,materialentry.unmatchbaseqty,materialentry.qty,materialentry.basicqty,materialentry.srcentryid,materialentry.srcbillid",
						new QFilter[]{new QFilter("materialentry.srcbillid", "in", billIds)});
			}
		}
		// Instock bills are reloaded three times 500 ms apart only when adding, when no return
		// bill was found and when the instock bill count differs from the source bill count, for
		// example two source bill IDs but one loaded instock bill.
		if (isAdd && (purReturn == null || purReturn.length == 0) && purInstock.length != verifyBillIds.size()) {
			AtomicInteger atomicInteger = new AtomicInteger(0);
			int maxRetry = 3;
			Long sleepMillis = 500L;
			while (atomicInteger.getAndIncrement() < maxRetry) {
				log.info("storeApPurSelf，第几次重试" + atomicInteger.get());
				try {
					Thread.sleep(sleepMillis);
				} catch (InterruptedException e) {
					log.error(ExceptionUtil.getStackTrace(e));
				}
				purInstock = BusinessDataServiceHelper.load("pur_instock",
						"billno,materialentry.id,materialentry.unmatchqty,materialentry.unmatchbaseqty,materialentry.qty,materialentry.basicqty,materialentry.srcentryid,materialentry.srcbillid",
						new QFilter[]{new QFilter("materialentry.srcbillid", "in", billIds)});
			}
		}
		if (isAdd) {
			// The error is raised only when both instock and return bills are empty after the
			// retries.
			if ((purInstock == null || purInstock.length == 0) && (purReturn == null || purReturn.length == 0)) {
				String errorMessage = ResManager.loadKDString("数据包暂不满足协同核销数据反写。", "StoreVerifyServiceDataUtil_1", "scm-pur-mservice");
				log.warn("VerifyService#handleVerifyData#errorMessage" + errorMessage);
				throw new KDException(new ErrorCode("VERIFYSERVICE_CODE_003", errorMessage));//数据包暂不满足协同核销数据反写。
			}
			// Each non-empty array is handled in its own storeVerifyData call, so instock and
			// return bills are saved in separate batches.
			if (purInstock != null && purInstock.length > 0) {
				log.info("Verify blue start , pur_instock count :  " + purInstock.length);
				storeVerifyData(isAdd, verifyEntryModelMap, purInstock);
			}
			if (purReturn != null && purReturn.length > 0) {
				log.info("verify blue start , pur_return count :  " + purReturn.length);
				storeVerifyData(isAdd, verifyEntryModelMap, purReturn);
			}
		} else {
			if (purInstock != null && purInstock.length > 0) {
				log.info("UnVerify blue start , pur_instock count :  " + purInstock.length);
				storeVerifyData(isAdd, verifyEntryModelMap, purInstock);
			}
			if (purReturn != null && purReturn.length > 0) {
				log.info("UnVerify blue start , pur_return count :  " + purReturn.length);
				storeVerifyData(isAdd, verifyEntryModelMap, purReturn);
			}
		}
	}

	/**
	 * Entry rows are matched to verification data by source entry ID, and then the whole array is
	 * saved through SRMStoreDataTraceHelper; a null or empty array returns before anything is
	 * saved.
	 */
	private static void storeVerifyData(Boolean isAdd, Map<Long, APVerifyEntryVo> verifyEntryModelMap, DynamicObject[] storeData) {
		if (storeData == null || storeData.length == 0) {
			return;
		}
		for (DynamicObject bill : storeData) {
			DynamicObjectCollection materialentry = bill.getDynamicObjectCollection("materialentry");
			for (DynamicObject entryRow : materialentry) {
				String srcentryid = entryRow.getString("srcentryid");
				// srcentryid must parse as a long; a row whose source entry has no verification
				// data keeps its quantities unchanged.
				APVerifyEntryVo apVerifyEntryVo = verifyEntryModelMap.get(Long.valueOf(srcentryid));
				if (apVerifyEntryVo != null) {
					BigDecimal qty = entryRow.getBigDecimal("qty");
					BigDecimal basicQty = entryRow.getBigDecimal("basicqty");
					BigDecimal unmatchqty = entryRow.getBigDecimal("unmatchqty");
					BigDecimal unmatchbaseqty = entryRow.getBigDecimal("unmatchbaseqty");
					BigDecimal verifyQty = apVerifyEntryVo.getVerifyQty();
					BigDecimal verifyBaseQty = apVerifyEntryVo.getVerifyBaseQty();
					if (isAdd) {
						// This reduces to unmatchqty minus verifyQty: with qty 10, unmatchqty 6
						// and verifyQty 4, the already matched part is 10 - 6 + 4 = 8, and 10 - 8
						// gives 2.
						entryRow.set("unmatchqty", qty.subtract(qty.subtract(unmatchqty).add(verifyQty)));
						entryRow.set("unmatchbaseqty", basicQty.subtract(basicQty.subtract(unmatchbaseqty).add(verifyBaseQty)));
					} else {
						// Removal gives the verified quantity back, so 2 plus 4 restores 6.
						entryRow.set("unmatchqty", unmatchqty.add(verifyQty));
						entryRow.set("unmatchbaseqty", unmatchbaseqty.add(verifyBaseQty));
					}
				}
			}
		}
		log.info("storeVerifyData save ,count: " + storeData.length);
		// Every bill in the array is saved, including bills where no row matched.
		SRMStoreDataTraceHelper.saveStoreData(storeData);
	}

	/**
	 * Uses BOTP tracking to load the target rows of the given source bills and entries, and
	 * returns the target entry IDs whose source entry ID is in entryIds.
	 */
	private static Set<Long> getVerifyScEntry(String entityKey, String entryKey, Set<Long> bills, Set<Long> entryIds) {
		List<BFRow> bfRowList = BFTrackerServiceHelper.loadTargetRowIds(entityKey, entryKey, bills.toArray(new Long[0]), entryIds.toArray(new Long[0]), OperateOption.create());
		Set<Long> verifyScEntry = new HashSet<>(bfRowList.size());
		for (BFRow bfRow : bfRowList) {
			BFRowId bfRowSId = bfRow.getSId();
			BFRowId bfRowId = bfRow.getId();
			Long bfRowSIdEntryId = bfRowSId.getEntryId();
			// Rows whose source entry is outside the requested set are dropped, so only targets of
			// the given entries are kept.
			if (entryIds.contains(bfRowSIdEntryId)) {
				verifyScEntry.add(bfRowId.getEntryId());
			}
		}
		log.info("VerifyService#handleVerifyData#verifyScEntry" + verifyScEntry);
		return verifyScEntry;
	}
}
