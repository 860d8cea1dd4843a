/*
 * Sends verification write-back requests through the supply-chain data handling framework instead
 * of updating store bills in place. storeVerifyDataFactory packs the relation code, source bill
 * IDs, verified entry IDs and the add flag into call arguments for the
 * PurStockUnMatchDataUpdateService executeUnMatchQty method. It runs them through a push handler
 * named by class in the config and records a log entry for the result. When the push fails with a
 * runtime exception, it logs the failure and passes the same arguments and config to a task for
 * later handling. checkVerifyRelation accepts the same five relation codes as the local variant.
 */
package kd.scm.pur.common.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DBServiceHelper;
import kd.scm.common.helper.scdatahandle.ScDataHandleResult;
import kd.scm.common.helper.scdatahandle.ScDataHandleTaskHelper;
import kd.scm.common.helper.scdatahandle.args.CosmicParamArgs;
import kd.scm.common.helper.scdatahandle.args.ScDataHandleConfig;
import kd.scm.common.helper.scdatahandle.args.ScStoreDataHandleMessageInfo;
import kd.scm.common.helper.scdatahandle.channel.CosmicChannelService;
import kd.scm.common.helper.scdatahandle.entity.ScDataHandleLogInfo;
import kd.scm.common.helper.scdatahandle.log.IScDataHandleLog;
import kd.scm.common.helper.scdatahandle.log.ScDataHandleLog;
import kd.scm.common.helper.scdatahandle.storedata.AbstractPushDataHandler;
import kd.scm.common.helper.scdatahandle.storedata.CosmicPushDataHandler;
import kd.scm.pur.common.consts.APVerifyEntryVo;

/**
 * 库存协同核销数据反写：通过数据处理框架推送，失败时记录日志并转入任务处理
 */
public final class StoreVerifyServiceDataUtil {

	private static final Log log = LogFactory.getLog(StoreVerifyServiceDataUtil.class);
	/**
	 * Filled once in the static block and read only by checkVerifyRelation.
	 */
	private static final Set<String> scVerifyRelations = new HashSet<>(4);
	static {
		//采购入库业务
		scVerifyRelations.add("appurin");
		//采购收货业务
		scVerifyRelations.add("appurreced");
		//采购退货业务
		scVerifyRelations.add("appurreturn");
		scVerifyRelations.add("purself");
		scVerifyRelations.add("ominself");
	}

	/**
	 * The outer catch logs any runtime exception, so none reaches the caller, whether it comes
	 * from building the request or from the failure handling itself.
	 */
	public static void storeVerifyDataFactory(String verifyRelation, Set<Long> verifyBillIds, Map<Long, APVerifyEntryVo> verifyEntryModelMap, Boolean isAdd) {

		try {
			CosmicParamArgs cosmicParamArgs = new CosmicParamArgs();
			cosmicParamArgs.setCloudId("scm");
			cosmicParamArgs.setAppId("pur");
			cosmicParamArgs.setServiceName("PurStockUnMatchDataUpdateService");
			cosmicParamArgs.setMethodName("executeUnMatchQty");
			Map<String, Object> paramMap = new HashMap<>(1024);
			// Only the map's keys, the verified entry IDs, are copied and serialized; the
			// quantities in APVerifyEntryVo are not part of the request.
			Collection<Long> verifyEntryIds = new HashSet<>(verifyEntryModelMap.keySet());
			//传参，源单业务隔离标识
			paramMap.put("verifyRelation", verifyRelation);
			//传参，源单ID
			paramMap.put("verifyBillIds", SerializationUtils.toJsonString(verifyBillIds));
			//传参，核销明细ID
			paramMap.put("executeData", SerializationUtils.toJsonString(verifyEntryIds));
			//传参，核销数据新增或者删除
			paramMap.put("isAdd", isAdd);
			cosmicParamArgs.setParamMap(paramMap);

			//参数model
			ScDataHandleConfig scDataHandleConfig = new ScDataHandleConfig();
			//协议方式
			scDataHandleConfig.setChannelInfo(CosmicChannelService.class.getName());
			// The handler is stored as a class name and created later by TypesContainer from
			// getScHandleDataInfo, so changing this string changes which handler runs.
			scDataHandleConfig.setScHandleDataInfo(CosmicPushDataHandler.class.getName());
			scDataHandleConfig.setScPluginInfo("");
			String desc = ResManager.loadKDString("数据包暂不满足协同核销数据反写。", "StoreVerifyServiceDataUtil_0", "scm-pur-common");
			scDataHandleConfig.setEntityDesc(desc);//日志描述
			scDataHandleConfig.setOperateDesc("PurStockUnMatchDataUpdateService");

			//存储日志
			IScDataHandleLog scDataHandleLog = new ScDataHandleLog();
			//日志实体类
			ScDataHandleLogInfo scDataHandleLogInfo = new ScDataHandleLogInfo();
			// This generated ID is also the ID of the task message built on failure, which ties a
			// fail log to its retry task.
			scDataHandleLogInfo.setId(DBServiceHelper.genStringId());
			scDataHandleLogInfo.setLogDim("scdataframe");
			scDataHandleLogInfo.setTraceId(RequestContext.get().getTraceId());
			scDataHandleLogInfo.setUserName(RequestContext.get().getUserName());
			scDataHandleLogInfo.setCreator(RequestContext.get().getCurrUserId());
			scDataHandleLogInfo.setLogAppId("pbd");
			// Params and config are serialized once and each JSON string is stored both as the
			// value and as its tag.
			String paramJson = SerializationUtils.toJsonString(cosmicParamArgs);
			scDataHandleLogInfo.setParams(paramJson);
			scDataHandleLogInfo.setParamsTag(paramJson);
			String configJson = SerializationUtils.toJsonString(scDataHandleConfig);
			scDataHandleLogInfo.setConfig(configJson);
			scDataHandleLogInfo.setConfigTag(configJson);
			scDataHandleLogInfo.setEntityDesc(scDataHandleConfig.getEntityDesc());
			scDataHandleLogInfo.setOperateDesc(scDataHandleConfig.getOperateDesc());
			try {
				String pushDataClassString = scDataHandleConfig.getScHandleDataInfo();
				// The created instance must extend AbstractPushDataHandler or the cast throws
				// ClassCastException, which the catch below treats as a failed push.
				AbstractPushDataHandler abstractPushDataHandler = (AbstractPushDataHandler) TypesContainer.createInstance(pushDataClassString);
				ScDataHandleResult scDataHandleResult = new ScDataHandleResult();
				abstractPushDataHandler.exec(scDataHandleResult, cosmicParamArgs);
				scDataHandleLogInfo.setState("success");
				scDataHandleLogInfo.setLogType("successlog");
				scDataHandleLogInfo.setResult("success");
				scDataHandleLog.info(scDataHandleLogInfo);
			}
			catch (RuntimeException runtimeException) {
				//重要异常记录
				scDataHandleLogInfo.setLogType("faillog");
				scDataHandleLogInfo.setState("fail");
				// A fail log starts with a retry count of zero; String.valueOf turns a null
				// exception message into the text "null".
				scDataHandleLogInfo.setRetry(0);
				scDataHandleLogInfo.setResult(String.valueOf(runtimeException.getMessage()));
				scDataHandleLog.info(scDataHandleLogInfo);
				//转入任务处理
				ScStoreDataHandleMessageInfo scStoreDataHandleMessageInfo = new ScStoreDataHandleMessageInfo(scDataHandleLogInfo.getId());
				//内容入参
				scStoreDataHandleMessageInfo.setScDataHandleArgs(cosmicParamArgs);
				//外界传参
				scStoreDataHandleMessageInfo.setScDataHandleConfig(scDataHandleConfig);
				// Failed pushes are handed to the task helper with the original arguments and
				// config rather than being rethrown.
				ScDataHandleTaskHelper.executeTask(scStoreDataHandleMessageInfo);
			}
		}
		catch (RuntimeException runtimeException) {
			// Only a warning is written here, so a failure while logging or queuing the task is
			// not seen by the caller.
			log.warn(runtimeException);
		}
	}

	public static Boolean checkVerifyRelation(String relation){
		Boolean verifyFlag = Boolean.FALSE;
		// Same rule as the local variant: a non-null, non-blank code that is in the set exactly as
		// given, untrimmed.
		if(relation!= null && !relation.trim().isEmpty() && scVerifyRelations.contains(relation)){
			verifyFlag = Boolean.TRUE;
		}
		return verifyFlag;
	}

}
