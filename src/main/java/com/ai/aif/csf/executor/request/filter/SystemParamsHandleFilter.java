/*
 * Prepares the server thread before the rest of the filter chain runs. It restores the client's
 * Log4x trace context from the "Log4x-Context" system param, then sets the session user and center
 * routing from the "userInfo" param. User info arrives either as a UserInfoInterface or as a Map
 * built by UserInfoUtils; when it is missing, the session user and any set center info are
 * cleared. Outside develop pattern the sub-trace is handed to ServerCollectionAdapter. The chain
 * is reached only after these steps complete without throwing.
 */
package com.ai.aif.csf.executor.request.filter;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.api.server.request.filter.IFilter;
import com.ai.aif.csf.api.server.request.filterchain.IFilterChain;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.executor.request.log.ServerCollectionAdapter;
import com.ai.aif.csf.executor.request.utils.UserInfoUtils;
import com.ai.aif.log4x.Log4xManager;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.complex.center.CenterFactory;
import com.ai.appframe2.complex.center.CenterInfo;
import com.ai.appframe2.complex.secframe.ICenterUserInfo;
import com.ai.appframe2.privilege.UserInfoInterface;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SystemParamsHandleFilter implements IFilter {

    private static final transient Log LOGGER = LogFactory.getLog(SystemParamsHandleFilter.class);

    /**
     * The center is set only for a non-null ICenterUserInfo with a non-null CenterInfo; every
     * other case clears center info that is already set.
     */
    private void setCenter(UserInfoInterface user) {
        if ((user != null) && user instanceof ICenterUserInfo) {
            CenterInfo centerInfo = ((ICenterUserInfo) user).getCenterInfo();

            if (centerInfo != null) {
                CenterFactory.setDirectCenterInfo(centerInfo);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("设置当前线程路由信息为:" + centerInfo);
                }
            }
            else {
                if (CenterFactory.isSetCenterInfo()) {
                    CenterFactory.setCenterInfoEmpty();
                }
            }

            return;
        }
        else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("当前用户信息为空或者没有实现ICenterUserInfo接口，不进行中心设置");
            }
        }

        if (CenterFactory.isSetCenterInfo()) {
            CenterFactory.setCenterInfoEmpty();
        }
    }

    private void handleUserinfo(Map sysParams) throws CsfException {
        Object userFromClient = sysParams.get("userInfo");

        if (userFromClient == null) {
            SessionManager.setUser(null);
            if (CenterFactory.isSetCenterInfo()) {
                CenterFactory.setCenterInfoEmpty();
            }

            return;
        }

        UserInfoInterface user = null;

        // An object of any other type leaves user null, which is still stored as the session user
        // and clears the center through setCenter.
        if (userFromClient instanceof UserInfoInterface) {
            user = (UserInfoInterface) userFromClient;
        }
        else if (userFromClient instanceof Map) {
            try {
                user = UserInfoUtils.constructUserInfoFromMap((Map) userFromClient);
            }
            catch (Exception e) {
                // A failed Map conversion stops the request here, so the chain is never called.
                throw new CsfException(CsfError.SET_USERINFO_BY_HANDLER_ERROR, new Object[]{userFromClient}, e);
            }
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("根据请求设置UserInfoInterface为：" + user);
        }

        SessionManager.setUser(user);

        setCenter(user);
    }

    private void doFilterInternal(UniformContext requestContext, IFilterChain chain) throws CsfException {
        Map sysParams = requestContext.getSystemParams();

        if (sysParams != null) {
            handleUserinfo(sysParams);

            if (!requestContext.isDevelopPattern()) {
                ServerCollectionAdapter.getInstance().transSubTrace(requestContext, sysParams);
            }
        }

        chain.doFilter(requestContext);
    }

    @Override
    public void doFilter(UniformContext context, IFilterChain chain) throws CsfException {
        // 恢复客户端传来的调用链上下文
        Map sysParams = context.getSystemParams();
        // When params or the key are missing, String.valueOf on a null Object yields the text
        // "null", and that string is what gets passed to resetTraceContext.
        String traceContext = String.valueOf(sysParams == null ? null : sysParams.get("Log4x-Context"));
        Log4xManager.client().resetTraceContext(traceContext);

        try {
            doFilterInternal(context, chain);
        }
        catch (CsfException e) {
            throw e;
        }
    }
}
