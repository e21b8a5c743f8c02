/*
 * Wraps a Commons Chain run so that, after the chain finishes or fails, each ability invocation is
 * logged and published to Kafka. execute does nothing and returns false, so all the work happens
 * in postprocess, which opens a Log4x trace and calls doPostprocess. doPostprocess records the
 * call through AopAbilityInvokedLogHandler and builds a field map from the AopContext in
 * buildInstanceLogValue. It copies key fields onto the current trace, adds the success output or a
 * failure stack trace, and hands the map to RequestDeployRoute.call. It then reshapes the map into
 * BS_SRV_LOG columns and sends it as JSON to the aioplog topic through a static KafkaProducer,
 * shared by all instances and created lazily from breeze-kafka.properties on first send.
 */
package com.jalnovia.openplatform.abilityctl.command;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.logging.tinylog.Logger;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.util.ClassUtils;
import com.ai.comframe.utils.TimeUtil;
import com.ai.comframe.vm.ex.common.util.AOPUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnovia.openplatform.abilityctl.AopAbilityInvokedLogHandler;
import com.jalnovia.openplatform.abilityctl.AopContext;
import com.jalnovia.openplatform.abilityctl.ivalues.IBOAbilityBaseinfoQueryValue;
import com.jalnovia.openplatform.common.util.AbilityBaseinfoQueryUtil;
import com.jalnovia.openplatform.common.util.StringUtil;
import com.dacell.rpc.route.RequestDeployRoute;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.chain.Context;
import org.apache.commons.chain.Filter;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;

/** 封装服务调用入参出参对象 */
public class AopInvokedLogFilter implements Filter {

	/** 日志记录类 */
	private static final Log log = LogFactory.getLog(AopInvokedLogFilter.class);

	/**
	 * Written under AopContext.RESULT when postprocess sees no exception; FAIL below is written
	 * when it does.
	 */
	public final static String SUSCESS = "S";

	public final static String FAIL = "F";
	
	/**
	 * Kafka topic that doPostprocess sends every invocation log to.
	 */
	public final static String topic = "aioplog";
	
	/**
	 * Stored in each record as brzRcdCollection, so records on the shared topic carry their record
	 * type.
	 */
	public final static String mongoConnect = "BS_SRV_LOG";
	
	/**
	 * Shared producer, null until init succeeds; send tests it and calls init when it is null, so
	 * a failed init is retried on the next send.
	 */
	private static KafkaProducer<String, String> kp = null;

	@Override
	public boolean execute(Context context) throws Exception {
		// Nothing is done before the rest of the chain runs; returning false lets it continue.
		return false;
	}

	/**
	 * 记录服务调用日志并发送到kafka
	 * 
	 * @param context
	 * @param exception
	 */
	private boolean doPostprocess(Context context, Exception exception) {
		// The handler's record is written before the try block, so it is kept even when the steps
		// inside the try fail.
		AopContext ctx = (AopContext) context;
		/* 记录调用日志 */
		AopAbilityInvokedLogHandler.recordAbilityInvokedLog(ctx, exception);
		try {
			// From here on any Throwable is only logged, so a failure in building, routing or
			// sending the log does not replace the chain's own outcome.
			Map map = transInstanceLogValue(ctx);
			if (exception == null) {
				map.put(AopContext.RESULT, SUSCESS);
				map.put("OUT_DATA", ctx.getResponseContent());
			} else {
				map.put(AopContext.RESULT, FAIL);
				// 获得本方法异常后产生的信息，用于记录到数据库中
				StringWriter failMessageStringWriter = new StringWriter();
				PrintWriter failMessagePrinter = new PrintWriter(
						failMessageStringWriter);
				// An exception thrown by a reflectively invoked method arrives wrapped in
				// InvocationTargetException; printing its cause puts the real failure's stack
				// trace into ERROR_INFO.
				if (exception instanceof InvocationTargetException
						&& exception.getCause() != null) {
					exception.getCause().printStackTrace(failMessagePrinter);
				} else {
					exception.printStackTrace(failMessagePrinter);
				}
				String failMessage = failMessageStringWriter.toString();
				map.put("ERROR_INFO", failMessage);
			}
			// 服务异常日志记录
			RequestDeployRoute.call(map);
			Map logMap = transBsSrvLogValue(map);
			// The record is sent asynchronously; the callback only logs a failed delivery, and
			// nothing is retried.
			send(topic, null, logMap, mongoConnect, new Date(System.currentTimeMillis()), new Callback() {
				
				@Override
				public void onCompletion(RecordMetadata metadata, Exception e) {
					if (e != null) {
						log.error("Send invoked log to kafka failed", e);
					}
				}
			});
			
		} catch (Throwable ex) {
			log.error("SYSTEM日志或者沙箱调用记录错误！", ex);
		}
		// Returning false tells Commons Chain this filter did not handle the exception, so any
		// exception from the chain is still rethrown to the caller.
		return false;
	}

	/**
	 * A RuntimeException escaping doPostprocess closes the trace as failed and is rethrown;
	 * otherwise the trace is closed as successful.
	 */
	@Override
	public boolean postprocess(Context context, Exception exception) {
		// 调用链跟踪
		Trace trace = Log4xManager.client().getTrace();
		trace.setCallType("LOCAL");
		trace.setServerType("ESB");
		trace.setServiceName(new StringBuffer()
				.append(ClassUtils.getAbbreviatedName("com.jalnovia.openplatform.abilityctl.command.AopInvokedLogFilter",
						20)).append(".postprocess").toString());
		Log4xManager.client().startTrace(trace);
		boolean result;
		try {
			result = doPostprocess(context, exception);
		} catch (RuntimeException e) {
			Log4xManager.client().finishTrace(false);
			throw e;
		}
		Logger.debug(new StringBuffer().append("Log4x-Trace: SampleFlag:").append(trace.getSampleFlag())
				.append(", Content:").append(trace.toString()).toString());
		Log4xManager.client().finishTrace(true);
		return result;
	}

	/**
	 * 转换为BS_SRV_LOG记录的字段
	 * @param map
	 * @return
	 */
	private Map transBsSrvLogValue(Map map){
		// Renames the keys of buildInstanceLogValue's map to BS_SRV_LOG column names; because
		// check writes every listed column, each of them is present in the result.
		Map logMap = new HashMap();
		String serialId = (String) map.get(AopContext.BUSI_SERIAL);
		String transcSerial = (String) map.get(AopContext.TRANSC_SERIAL);
		String esbThisIp = (String) map.get(AopContext.ESB_THIS_IP);
		String appId = (String) map.get(AopContext.APP_ID);
		String operId = (String) map.get(AopContext.OPER_ID);
		String billId = (String) map.get("BillId");
		Object outContent = map.get("OUT_DATA");
		String outData = outContent == null ? null : String.valueOf(outContent);
		String errorInfo = (String) map.get("ERROR_INFO");
		String retCode = (String) map.get("RetCode");
		String retMsg = (String) map.get("RetMsg");
		String flowName = (String) map.get("FlowName");
		String startTime = String.valueOf(map.get("START_TIME"));
		String endTime = String.valueOf(map.get("END_TIME"));
		String executeTime = String.valueOf(map.get("EXECUTE_TIME"));
		String creatTime = String.valueOf(map.get("CREATE_TIME"));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The three times arrive as epoch milliseconds and are formatted in the JVM's default time
		// zone, while EXECUTE_TIME stays a plain millisecond count such as "250".
		startTime = sdf.format(new Date(Long.valueOf(startTime)));
		endTime = sdf.format(new Date(Long.valueOf(endTime)));
		creatTime = sdf.format(new Date(Long.valueOf(creatTime)));
		String method = (String) map.get(AopContext.METHOD);
		String openId = (String) map.get(AopContext.OPEN_ID);
		//添加入参
		String sysStr = (String) map.get("SYS_STR");
		String busiStr = (String) map.get("BUSI_STR");
		check(logMap, "SERIAL_ID", serialId);
		check(logMap, "SYS_SERIAL_ID", transcSerial);
		check(logMap, "SOURCE_IP", esbThisIp);
		check(logMap, "SYS_ID", appId);
		check(logMap, "OP_ID", operId);
		check(logMap, "BILL_ID", billId);
		check(logMap, "OUT_DATA", outData);
		check(logMap, "ERRO_INFO", errorInfo);
		check(logMap, "RET_CODE", retCode);
		check(logMap, "RET_MSG", retMsg);
		check(logMap, "FLOW_NAME", flowName);
		check(logMap, "START_TIME", startTime);
		check(logMap, "END_TIME", endTime);
		check(logMap, "EXECUTE_TIME", executeTime);
		check(logMap, "CREATE_TIME", creatTime);
		check(logMap, "FLOW_CODE", method);
		check(logMap, "CHANNEL_TYPE", openId);
		// IN_DATA is the printed request map followed by the printed business map, joined in that
		// order.
		check(logMap, "IN_DATA", sysStr+busiStr);
		return logMap;
	}
	
	private void check(Map logMap, String key, String value){
		// A blank value becomes an empty string, so a null RetMsg is written as "" rather than
		// left out of the JSON.
		if (StringUtil.isNotBlank(value)) {
			logMap.put(key, value);
		} else {
			logMap.put(key, "");
		}
	}

	/**
	 * 返回需记录日志的值
	 * 
	 * @param ctx
	 * @return
	 * @throws Exception
	 */
	private Map buildInstanceLogValue(AopContext ctx) throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("AopContext=========" + ctx.toString());
		}
		// Every key written here is read again by transInstanceLogValue or transBsSrvLogValue, so
		// a renamed key has to be renamed in those readers too.
		Map map = new HashMap();
		//交易流水
		map.put(AopContext.BUSI_SERIAL, ctx.getBusiSerial());
		//请求流水
		map.put(AopContext.TRANSC_SERIAL, ctx.getTranscSerial());
		//渠道编码
		map.put(AopContext.OPEN_ID, ctx.getOpenId());
		//请求IP
		map.put(AopContext.ESB_THIS_IP, ctx.getEsbThisIp());
		//应用ID
		map.put(AopContext.APP_ID, ctx.getAppId());
		//请求流程号
		map.put(AopContext.OPER_ID, ctx.getOperId());
		//服务编码
		map.put(AopContext.METHOD, ctx.getMethod());
		// A method with no baseinfo entry gives a null FlowName rather than an error.
		IBOAbilityBaseinfoQueryValue value = AbilityBaseinfoQueryUtil.getAbilityBaseinfoQuery(ctx.getMethod());
		//服务名称
		map.put("FlowName", value == null ? null : value.getAbilityName());
		//是否同步
		map.put(AopContext.WORKFLOW_TAG, ctx.getWorkflowTag());
		//业务号码：手机号码、客户、用户或账户标识
		if (!ctx.getBusiContent().isEmpty()) {
			// A non-empty busiContent has to hold a REQUEST map containing a BUSIPARAMS map;
			// otherwise this throws, and doPostprocess logs the error and skips routing and the
			// Kafka send.
			Map busiMap = (Map) ctx.getBusiContent().get("REQUEST");
			busiMap = (Map) busiMap.get("BUSIPARAMS");
			String billId = (String) busiMap.get("BILL_ID");
			String custSrvId = (String) busiMap.get("CUST_SRV_ID");
			String userId = (String) busiMap.get("USER_ID");
			String accId = (String) busiMap.get("ACC_ID");
			// The first non-empty value of BILL_ID, CUST_SRV_ID, USER_ID and ACC_ID wins: an empty
			// BILL_ID and CUST_SRV_ID with USER_ID "u1" give BillId "u1", and none at all gives
			// "". An empty busiContent leaves BillId unset.
			String busiId = "";
			if (!StringUtil.isEmpty(billId)) {
				busiId = billId;
			} else if (!StringUtil.isEmpty(custSrvId)) {
				busiId = custSrvId;
			} else if (!StringUtil.isEmpty(userId)) {
				busiId = userId;
			} else if (!StringUtil.isEmpty(accId)) {
				busiId = accId;
			}
			map.put("BillId", busiId);
		}
		//响应码
		if ("00000".equals(ctx.getRespCode())) {
			// The success code 00000 is logged as RetCode "Y"; any other code is copied from the
			// response's respCode.
			map.put("RetCode", "Y");
			map.put("RetMsg", ctx.getResponseContent().get("respDesc"));

		} else {
			map.put("RetCode", ctx.getResponseContent().get("respCode"));
			map.put("RetMsg", ctx.getResponseContent().get("respDesc"));
		}
		//请求参数开始时间
		String esb_start_date = ctx.getProcessDate();
		// processDate is a numeric millisecond string, or null when the request was refused before
		// its chain ran; then the start is now. END_TIME adds the invoke time: a start of 1000 and
		// an invoke time of 250 give 1250.
		long startTime = esb_start_date == null ? System.currentTimeMillis() : Long.valueOf(esb_start_date);
		map.put("START_TIME", startTime);
		//请求参数完成时间
		map.put("END_TIME", startTime + AopContext.getSrvInvokeTime());
		//请求所用的毫秒数
		map.put("EXECUTE_TIME", AopContext.getSrvInvokeTime());
		//请求方法的创建时间
		map.put("CREATE_TIME", TimeUtil.getSysTime().getTime());
		//请求参数
		String sysStr = AOPUtil.printForMap(ctx.getRequestContent());
		String busiStr = AOPUtil.printForMap(ctx.getBusiContent());
		map.put("SYS_STR", sysStr);
		map.put("BUSI_STR", busiStr);
		return map;
	}

	/**
	 * 生成日志值并写入当前调用链跟踪信息
	 */
	private Map transInstanceLogValue(AopContext ctx) throws Exception {
		// The trace read here is whichever is current at call time; within postprocess that is the
		// trace started there, and it receives these business fields.
		Map map = buildInstanceLogValue(ctx);
		Trace currentTrace = Log4xManager.client().getCurrentTrace();
		currentTrace.setBizId((String) map.get(AopContext.BUSI_SERIAL));
		currentTrace.setOpCode((String) map.get(AopContext.OPER_ID));
		currentTrace.setSerialNo((String) map.get("BillId"));
		currentTrace.setRetCode((String) map.get("RetCode"));
		currentTrace.setRetMsg((String) map.get("RetMsg"));
		currentTrace.addData("transactionId", map.get(AopContext.TRANSC_SERIAL));
		currentTrace.addData(AopContext.OPEN_ID, map.get(AopContext.OPEN_ID));
		currentTrace.addData(AopContext.ESB_THIS_IP, map.get(AopContext.ESB_THIS_IP));
		currentTrace.addData(AopContext.APP_ID, map.get(AopContext.APP_ID));
		currentTrace.addData(AopContext.METHOD, map.get(AopContext.METHOD));
		currentTrace.addData("FlowName", map.get("FlowName"));
		currentTrace.addData(AopContext.WORKFLOW_TAG, map.get(AopContext.WORKFLOW_TAG));
		currentTrace.addData("SrvInvokeTime", map.get("EXECUTE_TIME"));
		return map;
	}
	
	/**
	 * 根据breeze-kafka.properties初始化kafka生产者
	 */
	public synchronized static void init() {
		if(kp == null) {
			Properties props = new Properties();
			// getResourceAsStream gives null when the file is missing, which makes load fail; that
			// failure and any producer error are caught and logged, and kp stays null.
			try (InputStream is = AopInvokedLogFilter.class.getClassLoader().getResourceAsStream("breeze-kafka.properties")) {
				props.load(is);
				kp = new KafkaProducer<String, String>(props);
			} catch (Throwable t) {
				log.error("Initialize KafkaProducerClient failed", t);
				kp = null;
			}
		}
	}
	
	/**
	 * @param topic  topic名称
	 * @param key    用于计算分片的key
	 * @param o      需要写入到kafka的目标POGO对象或者其他可以直接转换成JSON字符串的对象
	 * @param collection mongodb 的collection名称 对于没有固定结构的普通JSON文档来说，通过collection名称来区分，相当于自定义RecordType
	 */
	public static void send(String topic, String key, Object o, String collection, Date createTime, Callback callback) {
		// The unlocked check skips synchronization once the producer exists, and init checks again
		// under the class lock, so only one producer is created.
		if(kp == null) {
			init();
		}
		// Without a producer (init logged why) the record is dropped.
		if(kp == null) {
			return;
		}
		// The object has to convert to a JSON object, such as a Map or a bean; the creation time
		// in milliseconds and the collection name are added as extra fields.
		JSONObject obj = (JSONObject) JSON.toJSON(o);
		if(createTime != null) {
			obj.put("brzRcdCrtTime", createTime.getTime());
		}
		obj.put("brzRcdCollection", collection);
		String objString = obj.toJSONString();
		// With no key, Kafka's partitioner picks the partition; a given key sends all of its
		// records to the same partition.
		if(key == null) {
			kp.send(new ProducerRecord<String, String>(topic, objString), callback);
		} else {
			kp.send(new ProducerRecord<String, String>(topic, key, objString), callback);
		}
	}
	
	/**
	 * Sends one sample record to the aioplog topic; CS is null because the map has no TEST1 key.
	 */
	public static void main(String[] args) throws Exception {
		Map logMap = new HashMap();
		Map map = new HashMap();
		map.put("aa", 1);
		logMap.put("ID", 222);
		logMap.put("NOTES", "TEST1");
		logMap.put("CS", map.get("TEST1"));
		send(topic, null, logMap, mongoConnect, new Date(System.currentTimeMillis()), new Callback() {
			
			@Override
			public void onCompletion(RecordMetadata metadata, Exception e) {
			}
		});
		// flush waits for the asynchronous send to complete before main returns.
		if(kp != null) {
			kp.flush();
		}
	}
	
}
