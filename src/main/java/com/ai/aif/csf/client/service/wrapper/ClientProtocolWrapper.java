/*
 * Runs one client-side service call: init picks the target host and fixes the frontend timeout,
 * and service then runs the call inside a Log4x trace. The host is either the configured direct
 * URL, or a host from a cluster group that is filtered by region and dynamic rules and then
 * load-balanced. A call in status "D" goes to the degrade callback. Any other call builds and
 * validates system params and goes through the protocol invoker, with or without a circuit
 * breaker. Both invoke paths send the trace context in the system params and pass the response
 * through ResponseHandler. serviceBean is shared mutable state: init and doService both overwrite
 * its frontend timeout, so an API timeout set on one call stays for later calls on the same
 * wrapper.
 */
package com.ai.aif.csf.client.service.wrapper;

import com.ai.aif.csf.api.client.degrade.callback.IDegradeCallback;
import com.ai.aif.csf.api.client.service.info.fetcher.ClientServiceInfoBean;
import com.ai.aif.csf.api.client.service.protocol.invoker.IProtocolClientInvoker;
import com.ai.aif.csf.api.client.service.protocol.invoker.RequestControlBean;
import com.ai.aif.csf.client.service.callback.DegradedServiceManager;
import com.ai.aif.csf.client.service.command.CommandStarter;
import com.ai.aif.csf.client.service.command.ServiceCbConfig;
import com.ai.aif.csf.client.service.extend.ClientExtendAdapter;
import com.ai.aif.csf.client.service.loadbalance.ILoadBalanceStrategy;
import com.ai.aif.csf.client.service.loadbalance.LBSFactory;
import com.ai.aif.csf.client.service.router.rule.dynamic.DynamicRouterRuleManager;
import com.ai.aif.csf.client.service.stub.ResponseHandler;
import com.ai.aif.csf.common.category.Category;
import com.ai.aif.csf.common.config.proxy.DefaultTimeoutConfig;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.utils.Args;
import com.ai.aif.csf.common.utils.CsfUtils;
import com.ai.aif.csf.common.utils.HostUtils;
import com.ai.aif.csf.servicerouter.ServiceRouter;
import com.ai.aif.csf.servicerouter.catelog.centers.center.clusters.cluster.ClusterCatalog;
import com.ai.aif.csf.servicerouter.catelog.centers.center.clusters.cluster.group.GroupCatalog;
import com.ai.aif.csf.servicerouter.common.RouterInfo;
import com.ai.aif.csf.zookeeper.client.URL;
import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.message.format.Trace;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClientProtocolWrapper {

    private static final transient Log LOGGER = LogFactory.getLog(ClientProtocolWrapper.class);

    private ClientServiceInfoBean serviceBean = null;

    /**
     * Decides which group the cluster picks in choseHost, and is also passed to every
     * RequestControlBean.
     */
    private boolean isCrossCenter = false;

    /**
     * Set only by init for non-LOCAL protocols; otherwise null, in which case the trace gets no
     * server address and the RequestControlBean carries a null host.
     */
    private URL chosenHost = null;

    private IProtocolClientInvoker invoker = null;

    /**
     * serviceBean is checked for null, but invoker is not; both invoke paths call invoker
     * directly.
     */
    public ClientProtocolWrapper(ClientServiceInfoBean serviceBean, boolean isCrossCenter,
                                 IProtocolClientInvoker invoker) {
        Args.notNull(serviceBean, "client serviceinfo bean");
        this.serviceBean = serviceBean;
        this.isCrossCenter = isCrossCenter;
        this.invoker = invoker;
    }

    /**
     * Must run before service for remote calls; a LOCAL protocol skips host selection and keeps
     * whatever timeout the bean already holds.
     */
    public void init() throws CsfException {
        if (getProtocolType() != Category.ProtocolType.LOCAL) {
            loadBalance();
            setClientTimeout();
        }
    }

    private void loadBalance() throws CsfException {
        chosenHost = choseHost();

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("服务编码:" + serviceBean.getServiceCode() + "的目标主机URL是:" + chosenHost);
        }
    }

    /**
     * -1 means "not set": a bean value of 3000 stays 3000, while -1 is replaced by the configured
     * default.
     */
    private void setClientTimeout() throws CsfException {
        long timeout = -1L;
        // 应用设置的优先级最高
        if (serviceBean.getFrontendTimeout() != -1L) {
            timeout = (int) serviceBean.getFrontendTimeout();
        }
        else {
            timeout = DefaultTimeoutConfig.frontendDefaultTimeout();
        }
        serviceBean.setFrontendTimeout(timeout);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("服务编码:" + serviceBean.getServiceCode() + "的客户端超时时间(SO_TIMEOUT)是:" + timeout);
        }
    }

    /**
     * 请求系统参数设置 客户端系统参数列表：localForceNewThread-是否是线程隔离 timeoutByClient-客户端超时时间
     */
    private Map generateSystemParams(String serviceCode, boolean forceNewThread) throws CsfException {
        // Later puts override earlier ones, so a custom entry named "uuid" or "timeoutByClient"
        // replaces the generated value, and "developInfo" replaces a custom entry of the same
        // name.
        Map sysMap = new HashMap();
        sysMap.put("timeoutByClient", serviceBean.getFrontendTimeout());
        sysMap.put("localForceNewThread", forceNewThread);
        // Random UUID with its hyphens removed, giving 32 hex characters per call.
        sysMap.put("uuid", StringUtils.replace(UUID.randomUUID().toString(), "-", ""));
        // 客户端自定义的系统参数放到最后
        Map custom = ClientExtendAdapter.getInstance().customSystemParams();
        if (custom != null) {
            sysMap.putAll(custom);
        }

        if (serviceBean.getDevelopServiceInfoBean() != null) {
            sysMap.put("developInfo", serviceBean.getDevelopServiceInfoBean());
        }

        return sysMap;
    }

    private Object handleDegradedService(Map busiParams, boolean forceNewThread, long timeoutByApi) throws Exception {
        // The callback is looked up by the name held in the bean and receives the raw API timeout,
        // not the bean's stored timeout.
        IDegradeCallback callback = DegradedServiceManager.getDegradeCallback(serviceBean.getDegradeCallback());
        return callback.callback(getServiceCode(), busiParams, forceNewThread, timeoutByApi);
    }

    /**
     * @param timeoutByApi 应用层设置的超时时间
     */
    private Object doService(Map busiParams, boolean forceNewThread, long timeoutByApi) throws Exception {
        // Compared case-insensitively; a degraded call skips the timeout override, param
        // generation, validation and the invoker entirely.
        if ("D".equalsIgnoreCase(serviceBean.getDegradeStatus())) {
            // 降级功能
            return handleDegradedService(busiParams, forceNewThread, timeoutByApi);
        }
        else {
            // 应用层优先级最高
            if (timeoutByApi != -1L) {
                // Written into the shared bean, so it feeds "timeoutByClient" below and also
                // remains the timeout for later calls on this wrapper.
                serviceBean.setFrontendTimeout(timeoutByApi);
            }

            Map sysParams = generateSystemParams(getServiceCode(), forceNewThread);

            // 检验服务参数
            CsfUtils.validateParams(getServiceCode(), sysParams, busiParams);

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("服务编码：" + getServiceCode() + ",系统参数:" + sysParams + ",业务参数:" + busiParams + ",目标主机:" + chosenHost);
            }

            // The breaker config is parsed on every call, so a change in the bean's config takes
            // effect on the next call.
            ServiceCbConfig cbConfig = ServiceCbConfig.fromConfig(serviceBean.getCircuitBreakerConfig());
            RequestControlBean controlInfo = new RequestControlBean(serviceBean, isCrossCenter, chosenHost);
            return cbConfig.cbEnable() ? invokeWithCircuitBreaker(controlInfo, sysParams, busiParams, cbConfig)
                : invokeWithoutCircuitBreaker(controlInfo, sysParams, busiParams);
        }
    }

    private Object doInvokeWithCircuitBreaker(RequestControlBean controlInfo, Map sysParams, Map busiParams,
                                              ServiceCbConfig cbConfig) throws Exception {
        ResponseHandler.ResponseHolder holder = null;
        // Even with the breaker enabled, a LOCAL final protocol is invoked directly, bypassing
        // CommandStarter.
        if (serviceBean.getFinalProtocolType() == Category.ProtocolType.LOCAL) {
            // 本地调用不走熔断，为保持返回值格式的一致性，这里也用ResponseHandler处理下。
            Map localRtn = invoker.startRequest(controlInfo, sysParams, busiParams);
            holder = ResponseHandler.handle(getServiceCode(), localRtn);
        }
        else {
            holder = CommandStarter.execute(invoker, controlInfo, sysParams, busiParams, cbConfig);
        }

        return handldResponseInCurThread(holder);
    }

    // 只在业务代码所在的线程执行次方法
    private Object handldResponseInCurThread(ResponseHandler.ResponseHolder holder) throws CsfException {
        // Runs before the response is returned, so user info sent back by the server is applied on
        // the caller's thread.
        ClientExtendAdapter.getInstance().handleReturnedUserInfo(holder.getUserInfo());
        return holder.getResponse();
    }

    private Object doInvokeWithoutCircuitBreaker(RequestControlBean controlInfo, Map sysParams, Map busiParams)
        throws Exception {
        Map localRtn = invoker.startRequest(controlInfo, sysParams, busiParams);
        ResponseHandler.ResponseHolder holder = ResponseHandler.handle(getServiceCode(), localRtn);

        return handldResponseInCurThread(holder);
    }

    private URL choseHost() throws CsfException {
        URL directUrl = serviceBean.getUrl();
        // 直连
        if (serviceBean.isDirectConnect()) {
            if (directUrl == null) {
                throw new CsfException(CsfError.DEVELOP_NO_FOUND_URL,
                    new Object[]{serviceBean.getServiceCode(), serviceBean.getCenterCode()});
            }
            else {
                return directUrl;
            }
        }

        ClusterCatalog cluster = ServiceRouter.getCluster(serviceBean.getCenterCode());
        //用户自定义的基于用户所在区域的路由
        String customRegionid = ClientExtendAdapter.getInstance().routeByRegion();
        // A null region from the extension becomes an empty string, so RouterInfo always gets a
        // non-null value.
        String regionId = customRegionid == null ? "" : customRegionid;

        RouterInfo routerInfo = RouterInfo.buildRouterInfo("REGION_ID", regionId);

        GroupCatalog group = cluster.choseGroup(isCrossCenter);
        ILoadBalanceStrategy lbs = LBSFactory.getInstance().getLBS(serviceBean.getBalancePolicy());

        // 规则路由
        List<URL> hostList = group.list(routerInfo);
        // Dynamic rules can only narrow the list from group routing; if nothing survives, the call
        // fails here rather than reaching the balancer.
        List<URL> dynamicFilteredHostList = DynamicRouterRuleManager.getInstance().route(hostList, serviceBean);

        if (dynamicFilteredHostList == null || dynamicFilteredHostList.isEmpty()) {
            throw new CsfException(CsfError.NO_USABLE_SERVICE_ADDRESSES, new Object[]{getServiceCode()});
        }

        // The balancer picks one host from the filtered list according to the bean's balance
        // policy.
        return lbs.loadBalance(dynamicFilteredHostList);
    }

    public String getServiceCode() {
        return serviceBean.getServiceCode();
    }

    private Category.ProtocolType getProtocolType() {
        return serviceBean.getFinalProtocolType();
    }

    /**
     * The trace is started before doService and finished exactly once: finishTrace(false) when an
     * exception escapes, finishTrace(true) otherwise.
     */
    public Object service(Map busiParams, boolean forceNewThread, long timeoutByApi) throws Exception {
        Trace trace = Log4xManager.client().getTrace();

        trace.setServiceName(getServiceCode());
        trace.setCallType("CSF");

        Log4xManager.client().startTrace(trace);

        trace.setHostName(HostUtils.getCsfHostIp());

        if (chosenHost != null) {
            trace.setServerAddr((new StringBuffer()).append(chosenHost.getIp()).append(":").append(chosenHost.getPort())
                .toString());
        }

        Object result;
        try {
            result = doService(busiParams, forceNewThread, timeoutByApi);
        }
        catch (Exception e1) {
            // The exception is recorded on the trace and then rethrown unchanged to the caller.
            trace.setThrowable(e1);
            Log4xManager.client().finishTrace(false);

            throw e1;
        }

        Log4xManager.client().finishTrace(true);

        return result;
    }

    private Object invokeWithCircuitBreaker(RequestControlBean controlInfo, Map sysParams, Map busiParams,
                                            ServiceCbConfig cbConfig) throws Exception {
        String traceContext = Log4xManager.client().getTraceContext();
        Trace currentTrace = Log4xManager.client().getCurrentTrace();
        // The params map itself is attached as trace data, before the trace context is added to
        // it.
        currentTrace.addData("sysParams", sysParams);
        // The server-side SystemParamsHandleFilter reads this key to restore the trace context.
        sysParams.put("Log4x-Context", traceContext);

        Object result;
        try {
            result = doInvokeWithCircuitBreaker(controlInfo, sysParams, busiParams, cbConfig);
        }
        catch (Exception e) {
            currentTrace.setThrowable(e);
            throw e;
        }
        return result;
    }

    private Object invokeWithoutCircuitBreaker(RequestControlBean controlInfo, Map sysParams, Map busiParams)
        throws Exception {
        String traceContext = Log4xManager.client().getTraceContext();
        Trace currentTrace = Log4xManager.client().getCurrentTrace();
        // The request body is rendered to text before "Log4x-Context" is added, so the recorded
        // body does not contain the context.
        currentTrace.setReqBody(new StringBuffer().append("sysParams:").append(sysParams).toString());
        sysParams.put("Log4x-Context", traceContext);

        Object result;
        try {
            result = doInvokeWithoutCircuitBreaker(controlInfo, sysParams, busiParams);
        }
        catch (Exception e) {
            // Marks the current trace with the failure; service then records it again on the trace
            // it started.
            currentTrace.setThrowable(e);
            throw e;
        }
        return result;
    }

}
