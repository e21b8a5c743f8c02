/*
 * Routes each open-platform request through a command chain picked by the caller's appId. The
 * static initializer builds one shared catalog of chains from configuration rows, and every later
 * call only reads it. execute fills the log4x trace and then calls doExecute, which resolves the
 * chain through getAbilityControlChain, binds user info, runs the chain and reports statistics and
 * timing. executeCallback runs the callback variant of the same rule, and postprocess runs the
 * chain's postprocess step and hands any failure to AopCatchExceptionFilter. validateAbilityByCode
 * separately checks that an ability exists and has status "3".
 */
package com.jalnovia.openplatform.abilityctl;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.util.Strings;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.privilege.UserManagerFactory;
import com.ai.appframe2.service.ServiceFactory;
import com.jalnovia.appframe.ext.extframe.chain.AopChainBase;
import com.jalnovia.openplatform.abilityctl.command.AopCatchExceptionFilter;
import com.jalnovia.openplatform.abilityctl.ivalues.IBOAbilityBaseinfoQueryValue;
import com.jalnovia.openplatform.abilityctl.ivalues.IBOAopAbilityControlCatalogValue;
import com.jalnovia.openplatform.abilityctl.ivalues.IBOAopAbilityControlRuleValue;
import com.jalnovia.openplatform.abilityctl.services.interfaces.IAopAbilityControlSV;
import com.jalnovia.openplatform.common.exception.AopException;
import com.jalnovia.openplatform.common.ivalues.IBOAopParaDetailValue;
import com.jalnovia.openplatform.common.util.AbilityBaseinfoQueryUtil;
import com.jalnovia.openplatform.common.util.AbilityControlUtil;
import com.jalnovia.openplatform.common.util.DateUtil;
import com.jalnovia.openplatform.common.util.ParaDetailUtil;
import com.jalnovia.openplatform.stat.AopStatDataHandler;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.chain.Catalog;
import org.apache.commons.chain.Chain;
import org.apache.commons.chain.Command;
import org.apache.commons.chain.Filter;
import org.apache.commons.chain.impl.CatalogBase;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 能力平台相应控制及切换模块的入口类<br>
 * 通过构造控制规则表和最终执行过程的对应对照来最终确定所需执行的过程信息。
 * 调用端只需要确定字段规则的appId和待调用属性即可进行调用
 */
public class AbilityControl {

    /**
     * Timing figures are logged at error level, so they appear whenever error logging is on, not
     * only under debug.
     */
    private static final Log log = LogFactory.getLog(AbilityControl.class);

    /**
     * 控制过程目录信息
     */
    private static final Catalog CATALOG = new CatalogBase();
    /**
     * Marks a callback command when found in a row's extA, and is also the suffix of callback
     * chain names in the catalog.
     */
    private static final String CALL_BACK = "CALL_BACK";
    /**
     * Joins a chain name to its callback suffix, so chain "X" has its callback chain registered as
     * "X_CALL_BACK". It also joins the host address to the start time in ip.
     */
    private static final String CONTACT_CHAR = "_";

    //当前节点IP标识符，主机IP与类加载时间组成
    private static String ip = "";
    static {
        // Load errors are logged and swallowed so class initialization still completes; the
        // catalog then stays empty, and every later chain lookup ends in a "not found" exception.
        try {
            if (log.isDebugEnabled()) {
                log.debug("开始加载能力管控过程目录信息");
            }
            loadCatalog();
            if (log.isDebugEnabled()) {
                log.debug("加载能力管控过程目录信息完成");
            }
        } catch (Exception e) {
            log.error("加载能力管控过程目录信息失败", e);
        }

        // ip becomes "<host address>_<yyyyMMddHHmm of class load>"; if the host cannot be resolved
        // it stays the empty string and that is what requests carry.
        try {
            InetAddress netAddress = InetAddress.getLocalHost();
            //取得本地的IP 
            ip = netAddress.getHostAddress();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
            String startTime = simpleDateFormat.format(new Date());
            ip = ip + CONTACT_CHAR + startTime;
        } catch (UnknownHostException e) {

            log.error("unknown host!");
        }
    }

    /**
     * Rows are grouped by chain name into a temporary map, and each row's command class is
     * instantiated and appended in row order. Rows whose extA is CALL_BACK are also appended to
     * the "_CALL_BACK" chain. Chains are copied into CATALOG only after every chain with a failed
     * row has been removed, so a partly built chain is never published.
     */
    private static void loadCatalog() {

        IAopAbilityControlSV sv = (IAopAbilityControlSV) ServiceFactory.getService(IAopAbilityControlSV.class);

        IBOAopAbilityControlCatalogValue[] values = null;
        try {
            values = sv.getAopAbilityControlCatalogValues();
        } catch (Exception e) {
            log.error("查询能力管控过程目录信息失败", e);
        }

        // A failed query and an empty result are handled the same way: nothing is registered.
        if (values == null || values.length == 0) {
            log.error("未查到任何能力管控过程目录信息，请检查");
            return;
        }
        //创建一个临时的过程目录，先将信息全部放置到临时目录中
        Map<String, Chain> chainMap = new HashMap<String, Chain>();
        Set<String> failLoadChainSet = new HashSet<String>();

        int i = 0;
        for (i = 0; i < values.length; i++) {
            // Several rows with the same chain name add to one chain, so the row order of the
            // query decides the order in which commands run.
            Chain chain = chainMap.get(values[i].getChainName());
            if (chain == null) {
                if (log.isDebugEnabled()) {
                    log.debug("能力管控过程[" + values[i].getChainName() + "]开始初始化");
                }
                chain = new AopChainBase();
                chainMap.put(values[i].getChainName(), chain);
            }
            Command command = null;
            try {
                //实例化command
                command = (Command) Class.forName(values[i].getCommandClass()).newInstance();
                if (log.isDebugEnabled()) {
                    log.debug("能力管控过程[" + values[i].getChainName() + "]的command[" + values[i].getCommandClass() + "]实例化成功");
                }
            } catch (Exception e) {
                //失败的command,在failLoadChainSet中添加对应的信息
                log.error("能力管控过程[" + values[i].getChainName() + "]的command[" + values[i].getCommandClass() + "]实例化失败", e);
                // One failed command makes the whole chain named by this row unusable, and its
                // callback chain too when the row is a callback command; they are removed below
                // instead of being published with a gap.
                failLoadChainSet.add(values[i].getChainName());
                if (CALL_BACK.equals(values[i].getExtA())) {
                    failLoadChainSet.add(values[i].getChainName() + CONTACT_CHAR + CALL_BACK);
                }
                // Later rows of the same chain are still built, but the chain is discarded
                // afterwards. The callback chain is dropped only when the failed row itself is a
                // callback row. For example, with rows c1 (CALL_BACK) and c2 (plain) in chain A, a
                // failing c2 removes A but keeps A_CALL_BACK holding c1.
                continue;
            }
            chain.addCommand(command);
            if (log.isDebugEnabled()) {
                log.debug("chain[" + values[i].getChainName() + "]增加command[" + values[i].getCommandClass() + "]成功");
            }
            //增加回调异常处理过程，维护回调启动过程目录
            //extA字段为CALL_BACK的，标志为回调Command
            String callbackFlag = values[i].getExtA();
            if (CALL_BACK.equals(callbackFlag)) {
                Chain callbackChain = chainMap.get(values[i].getChainName() + CONTACT_CHAR + CALL_BACK);
                if (callbackChain == null) {
                    if (log.isDebugEnabled()) {
                        log.debug("能力管控过程[" + values[i].getChainName() + "]开始初始化");
                    }
                    callbackChain = new AopChainBase();
                    //对于回调异常处理过程，需要在原始名称结尾增加“_CALL_BACK”标志
                    chainMap.put(values[i].getChainName() + CONTACT_CHAR + CALL_BACK, callbackChain);
                }
                // The callback chain receives the same command instance as the main chain, so both
                // chains share that object.
                callbackChain.addCommand(command);
                if (log.isDebugEnabled()) {
                    log.debug("回调callback chain[" + values[i].getChainName() + CONTACT_CHAR + CALL_BACK + "]增加command[" + values[i].getCommandClass() + "]成功");
                }
            }
        }

        //理论上每个配置的信息均被添加至chain对应的过程管控流程中。而如果存在实例化失败的command，则在failLoadChainSet中增加能力管控流程信息。
        //在该部分中将存在问题的能力管控链信息剔除
        if (failLoadChainSet.size() > 0) {
            if (log.isDebugEnabled()) {
                log.debug("共有" + failLoadChainSet.size() + "个能力管控过程存在command实例化失败问题，不能加载进过程管控目录");
            }
            // Names that never made it into the map are ignored by remove.
            for (String failLoadChain : failLoadChainSet) {
                chainMap.remove(failLoadChain);
                if (log.isDebugEnabled()) {
                    log.debug("能力管控过程[" + failLoadChain + "]从过程管控目录中剔除");
                }
            }
        }

        int count = 0;
        //对于之前存放与临时目录的值，现在转存到正式的对照管理目录中
        for (Map.Entry<String, Chain> entry : chainMap.entrySet()) {
            if (log.isDebugEnabled()) {
                log.debug("能力管控过程[" + entry.getKey() + "]成功加载进过程管控目录");
            }
            // Every catalog entry is an AopChainBase, which lets postprocess cast the lookup
            // result.
            CATALOG.addCommand(entry.getKey(), entry.getValue());
            count++;
        }
        if (log.isDebugEnabled()) {
            log.debug("能力管控过程目录总共加载" + count + "个能力管控过程");
        }
    }

    /**
     * 根据appId信息，申请相应的能力管控过程。
     * 
     * @param appId 申请能力的应用ID
     * @param bCallBack 申请的command是否为回调Command
     * @return 申请到的能力管控过程
     * @throws Exception 当能力管控过程申请失败的时候，抛出exception
     */
    private static Command getAbilityControlChain(long appId, boolean bCallBack) throws Exception {
        // The rule for appId is tried first. If it is missing or has a blank chain name, the rule
        // for -1 is used instead, and a callback lookup appends "_CALL_BACK". For example, appId
        // 1001 with no rule and a default chain "D" resolves to "D", or to "D_CALL_BACK" for
        // callbacks. If appId's own rule names a chain absent from the catalog, the method throws
        // and does not fall back to -1.
        String chainName = null;

        //从过程控制目录中取得默认的能力控制过程
        IBOAopAbilityControlRuleValue value = AbilityControlUtil.getAbilityControlRule(appId);
        if (value == null || StringUtils.isBlank((chainName = value.getChainName()))) {
            if (log.isDebugEnabled()) {
                log.debug("根据appId[" + appId + "]在未找到能力回调管控过程");
            }

            //查找default命令
            value = AbilityControlUtil.getAbilityControlRule(-1L);
            if (value != null && StringUtils.isNotBlank((chainName = value.getChainName()))) {
                if (!bCallBack) {
                    Command command = CATALOG.getCommand(chainName);
                    if (command != null) {
                        if (log.isDebugEnabled()) {
                            log.debug("根据appId[-1]找到能力管控过程[" + chainName + "]");
                        }
                        return command;
                    }
                } else {
                    Command command = CATALOG.getCommand(chainName + CONTACT_CHAR + CALL_BACK);
                    if (command != null) {
                        if (log.isDebugEnabled()) {
                            log.debug("根据appId[-1]找到能力回调管控过程[" + chainName + "]");
                        }
                        return command;
                    }
                }
            }
            if (log.isDebugEnabled()) {
                log.debug("根据appId[-1]在未找到能力管控过程");
            }
            // The message names both ids that were tried.
            throw new Exception("根据appId[" + appId + ", " + -1L + "]在未找到能力管控过程");
        } else {
            //能力回调管控过程命令，对于回调命令，使用CHAIN_NAME+CONTACT_CHAR+CALL_BACK来查找实际执行的过程
            if (bCallBack) {
                Command command = CATALOG.getCommand(chainName + CONTACT_CHAR + CALL_BACK);
                if (command != null) {
                    if (log.isDebugEnabled()) {
                        log.debug("根据appId[" + appId + "]找到能力回调管控过程[" + value.getChainName() + CONTACT_CHAR + CALL_BACK + "]");
                    }
                    return command;
                } else {
                    throw new Exception("根据能力回调管控过程[" + value.getChainName() + CONTACT_CHAR + CALL_BACK + "]未找到具体过程内容");
                }
            } else {
                //不是回调命令，则直接使用CHAIN_NAME来查找实际执行的过程
                Command command = CATALOG.getCommand(chainName);
                if (command != null) {
                    if (log.isDebugEnabled()) {
                        log.debug("根据appId[" + appId + "]找到能力管控过程[" + value.getChainName() + "]");
                    }
                    return command;
                } else {
                    throw new Exception("根据能力管控过程[" + value.getChainName() + "]未找到具体过程内容");
                }
            }
        }
    }

    /**
     * The context must carry a numeric appId. The resolved chain runs with a fresh session id, and
     * whether it succeeds or fails, the finally block records the done date, sends statistics and
     * logs timing.
     */
    private static void doExecute(AopContext context) throws Exception {
        long startTimeMills = System.currentTimeMillis();

        //设置节点IP标识串
        context.setEsbThisIp(ip);

        // isNumeric accepts only digits, so "-1", "+5" and "12.0" are rejected here; the blank
        // check comes first.
        if (StringUtils.isBlank(context.getAppId()) || !StringUtils.isNumeric(context.getAppId())) {
            throw new Exception("未传入或传入的appId不合法，无法匹配能力管控过程");
        }

        // A digit string beyond the long range, such as 20 digits, still makes parseLong throw
        // NumberFormatException.
        long appId = Long.parseLong(context.getAppId());

        //从过程控制目录中取得默认的能力控制过程
        Command command = getAbilityControlChain(appId, false);

        //put用户信息到appframe的userinfo中
        UserInfoInterface user = ServiceManager.getUser();
        // When no user is bound to the thread, a blank user is used so the busi serial and op code
        // can still be attached.
        if (user == null) {
            user = UserManagerFactory.getUserManager().getBlankUserInfo();
        }
        //在userinfo中放入业务流水和操作编码
        user.set(AopContext.BUSI_SERIAL, context.getBusiSerial());
        user.setCode(context.getOpCode());
        // Publishing the user before the chain runs lets chain commands read the serial and op
        // code from the service user info.
        ServiceManager.setServiceUserInfo(user);

        String uuid = UUID.randomUUID().toString();

        //执行过程
        context.setSessionId(uuid);

        // processDate is the database-clock string used only in the debug log below. The context's
        // process date holds the start time in epoch milliseconds as text.
        String processDate = DateUtil.format(DateUtil.getDBSysDate(), "yyyyMMddHHmmss");
        context.setProcessDate(String.valueOf(startTimeMills));

        Exception exception = null;
        // The original exception is rethrown unchanged; keeping it in exception lets the
        // statistics record the failure, and it stays null on success.
        try {
            command.execute(context);
        } catch (Exception e) {
            exception = e;
            throw e;
        } finally {
            String doneDate = DateUtil.format(DateUtil.getDBSysDate(), "yyyyMMddHHmmss");
            context.setDoneDate(doneDate);
            if (log.isDebugEnabled()) {
                log.debug("本次请求流水ID为：" + uuid + "，流水号为：" + context.getBusiSerial() + "，请求处理时间为：" + processDate + "，请求处理完成时间为：" + doneDate);
            }
            //发送统计数据
            AopStatDataHandler.sendStatData(context, exception);

            //计时日志
            if (log.isErrorEnabled()) {
                long period = System.currentTimeMillis() - startTimeMills;
                // Elapsed time from entering doExecute to the UIP start mark. For example, period
                // 120 ms, service time 80 ms and frontWaste 15 ms log a platform time of 40 ms and
                // a post-call time of 25 ms.
                long frontWaste = AopContext.getUIPStartTime() - startTimeMills;
                log.error("**计时专用**本次[请求总时间]:" + period + "ms," + "[调用后台服务总时间]为:" + AopContext.getSrvInvokeTime() + "ms," + "[能力平台处理总时间]为:" + (period - AopContext.getSrvInvokeTime()) + "ms,其中" + "[前序调用时长]:" + frontWaste + "ms," + "[后序调用时长]:"
                        + (period - AopContext.getSrvInvokeTime() - frontWaste) + "ms" + ",业务流水号为：" + context.getBusiSerial() + "事务流水号为：" + uuid);
            }
            // Both counters are reset after the timing line so each request's log reads them once.
            AopContext.resetSrvInvokeTime();
            AopContext.resetUIPStartTime();
        }
    }

    /**
     * appId is checked only for blank, so a non-numeric value fails in parseLong with
     * NumberFormatException. ip, the session id and the user are not set here; the debug log reads
     * the session id and process date already in the context.
     */
    public static void executeCallback(AopContext context) throws Exception {

        if (StringUtils.isBlank(context.getAppId())) {
            throw new Exception("未传入appId，无法匹配能力管控过程");
        }
        long appId = Long.parseLong(context.getAppId());
        //从过程控制目录中取得回调的能力控制过程
        Command command = getAbilityControlChain(appId, true);

        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        Exception exception = null;
        try {
            command.execute(context);
        } catch (Exception e) {
            exception = e;
            throw e;
        } finally {
            String doneDate = df.format(DateUtil.getDBSysDate());
            context.setDoneDate(doneDate);
            if (log.isDebugEnabled()) {
                log.debug("本次回调调用流水ID为：" + context.getSessionId() + "，请求处理时间为：" + context.getProcessDate() + "，请求处理完成时间为：" + doneDate);
            }

            //仅当参数配置为Y时才发送统计数据
            IBOAopParaDetailValue paraDetailValue = null;
            try {
                // A failed parameter lookup leaves paraDetailValue null, which is treated like any
                // value other than "Y", so no statistics are sent.
                paraDetailValue = ParaDetailUtil.getParaDetail("AOP_STAT_DATA", "SEND_STATDATA_TO_KAFKA");
            } catch (Exception e) {
                log.error("根据[AOP_STAT_DATA-SEND_STATDATA_TO_KAFKA]获取para_detail参数失败", e);
            }
            if (paraDetailValue != null && "Y".equals(paraDetailValue.getPara1())) {
                // A statistics failure is logged, not thrown, so it cannot replace the command's
                // exception that the finally block is rethrowing.
                try {
                    AopStatDataHandler.sendStatData(context, exception);
                    if (log.isDebugEnabled()) {
                        log.debug("请求数据发送kafka消息服务器成功");
                    }
                } catch (Exception e) {
                    log.error("请求数据发送kafka消息服务器失败", e);
                }
            }
        }
    }

    /**
     * 后续处理过程，主要为后续调用的数据拼装
     * 
     * @param context
     */
    public static void postprocess(AopContext context, Exception saveException) {
        // This method never throws; any exception, including a failed chain lookup, ends in the
        // catch block below.
        try {
            long startTimeMills = System.currentTimeMillis();
            //设置节点IP标识串
            context.setEsbThisIp(ip);

            // With an invalid appId, -1 is used both as the requested rule and as the fallback.
            // The invalid-appId exception then replaces saveException as the error passed to the
            // chain.
            long appId = -1L;
            Exception dealException = saveException;

            if (StringUtils.isBlank(context.getAppId()) || !StringUtils.isNumeric(context.getAppId())) {
                dealException = new Exception("未传入或传入的appId不合法，无法匹配能力管控过程");
            } else {
                appId = Long.parseLong(context.getAppId());
            }

            //从过程控制目录中取得默认的能力控制过程
            //appId错误时，使用-1作为appId查找，并传入appId不合法的异常
            AopChainBase chain = (AopChainBase) getAbilityControlChain(appId, false);

            //后序调用数据
            chain.postprocess(context, dealException);

            if (log.isDebugEnabled()) {
                Date doneDate = null;
                try {
                    // Falls back to the local clock so the debug line can still be written when
                    // the database time cannot be read.
                    doneDate = DateUtil.getDBSysDate();
                } catch (Exception e) {
                    log.error("数据库获取时间出错!", e);
                    doneDate = new Date();
                }
                log.debug("本次请求流水ID为：" + context.getSessionId() + "，请求处理时间为：" + context.getProcessDate() + "，请求处理完成时间为：" + DateUtil.format(doneDate, "yyyyMMddHHmmss"));
            }
            //发送统计数据
            AopStatDataHandler.sendStatData(context, dealException);

            // 计时日志
            if (log.isErrorEnabled()) {
                long period = System.currentTimeMillis() - startTimeMills;
                log.error("**计时专用**本次[请求总时间]:" + period + "ms," + "其中[调用后台服务总时间]为:" + AopContext.getSrvInvokeTime() + "ms," + "[能力平台处理时间（请求总时间-调用后台服务总时间）]为:" + (period - AopContext.getSrvInvokeTime()));
            }
            // Only the service invocation time is reset on this path; the UIP start time is left
            // as it is.
            AopContext.resetSrvInvokeTime();

        } catch (Exception e) {
            // Exceptions that are not AopException are wrapped with code 20203 and the original
            // message, so the filter always receives an AopException.
            AopException aope = null;
            if (e instanceof AopException) {
                aope = (AopException) e;
            } else {
                aope = new AopException(20203L, "数据格式出错:" + e.getMessage());
            }

            //catch exception
            Filter exceptionFilter = new AopCatchExceptionFilter();
            exceptionFilter.postprocess(context, aope);

            log.error("调用能力出错！", e);
        }
    }

    /**
     * 根据abilityCode将能力的基本信息查询出来
     * 
     * @param abilityCode
     * @return
     * @throws Exception
     */
    public static long validateAbilityByCode(String abilityCode) throws Exception {
        //查询能力及接口基本信息
        IBOAbilityBaseinfoQueryValue baseInfo = AbilityBaseinfoQueryUtil.getAbilityBaseinfoQuery(abilityCode);
        // Returns the ability id only when the ability exists and its status is exactly "3"; any
        // other status, including null, raises code 20328.
        if (baseInfo == null) {
            //能力不存在
            throw new AopException(20316L, "能力不存在");
        }

        //能力可用状态检查，只有状态为3时才能请求
        if (!"3".equals(baseInfo.getAbilityStatus())) {
            //能力处于非可用状态
            throw new AopException(20328L, "能力处于非可用状态[" + baseInfo.getAbilityStatus() + "]");
        }

        return baseInfo.getAbilityId();
    }

    /**
     * 能力平台处理入口
     * 
     * @param context
     * @throws Exception
     */
    public static void execute(AopContext context) throws Exception {
        // Trace fields are filled before doExecute so they are recorded even when the request
        // fails.
        //获取当前log4x的trace
        Trace currentTrace = Log4xManager.client().getCurrentTrace();

        //请求IP
        currentTrace.setClientIp(context.getRequestIP());
        //请求URL
        currentTrace.setUrl(context.getRequestURL());
        //接口编码
        currentTrace.setOpCode(context.getOpCode());
        //业务流水(调用方传入)
        currentTrace.setBizId(context.getBusiSerial());

        //服务名，优先使用method
        if (Strings.isNotBlank(context.getMethod())) {
            // The method name is preferred. Otherwise the request content's apiCode is cast to
            // String, so a non-String value would throw ClassCastException before doExecute runs.
            // With neither present, the service name is left unset.
            currentTrace.setServiceName(context.getMethod());
        } else if (null != context.getRequestContent() && null != context.getRequestContent().get("apiCode")) {
            //否则使用请求内容中的apiCode
            currentTrace.setServiceName((String) context.getRequestContent().get("apiCode"));
        }

        //请求渠道（已有渠道时优先使用已有的）
        if (Strings.isBlank(currentTrace.getChannel())) {
            // A channel already on the trace is kept; the context's channel code is used only when
            // none is set.
            currentTrace.setChannel(context.getChannelCode());
        }

        //AppID
        currentTrace.addData("appId", context.getAppId());
        // On failure the trace is marked as a business failure and the exception is rethrown. The
        // session id, return code and message below are then never added, because they are filled
        // only after success.
        try {
            doExecute(context);
        } catch (Exception e) {
            currentTrace.setBizSuccess(false);
            throw e;
        }
        //执行后渠道仍为空时再次设置
        if (Strings.isBlank(currentTrace.getChannel())) {
            // The chain may set the channel code while it runs, so a trace still without a channel
            // gets it here.
            currentTrace.setChannel(context.getChannelCode());
        }

        //请求流水
        currentTrace.addData("transactionId", context.getSessionId());
        //后台流水
        currentTrace.addData("retSrvCode", context.getRetSrvCode());

        //返回码和描述
        currentTrace.setRetCode(context.getRespCode());
        // The response code and description set by the chain become the trace's return code and
        // message.
        currentTrace.setRetMsg(context.getRespDesc());
    }

}
