/*
 * Carries one remote business call and its reply between client and server. The sending
 * constructor fills in the interface, method, parameter types and arguments. The reply constructor
 * fills in the sequence, result code and return object, and the isBusiness/isNonBusiness checks
 * read that result code. _saveContextInArgs appends a "$LOG4X$"-prefixed context string as an
 * extra last argument, and _removeContextInArgs takes it off again.
 */
package com.jalnovia.appframe.ext.flyingserver.codec;

import com.ai.aif.log4x.agent.deps.logging.tinylog.Logger;

import java.io.Serializable;

/**
 * Serializing an instance also serializes args and rtnObject, so whatever they hold at runtime
 * must itself be serializable.
 */
public class FlyingTransferObject implements Serializable {
    // 交易序列 本地使用
    private int seq = 0;

    // 本次业务调用的接口名
    private String interfaceClassName = null;

    // 本次业务调用的方法名
    private String methodName = null;

    // 本次业务调用的方法参数类型定义
    private Class[] methodType = null;

    // 本次业务调用的方法参数
    private Object[] args = null;

    // 本次业务服务端返回后,在客户端赋值表明交易执行的结果
    // 0 默认值 未进行赋值
    // 1 业务成功返回
    // 2 业务异常返回
    // 3 非业务异常返回
    private short rtnType = 0;

    // 本次业务服务端执行后的返回对象
    private Object rtnObject = null;

    public String _log4xCnx;

    /**
     * 发送端使用，接口+方法+参数
     */
    public FlyingTransferObject(String interfaceClassName, String methodName, Class[] methodType, Object[] args) {
        // Leaves seq at 0 and rtnType at 0, meaning no result has been set yet.
        this.interfaceClassName = interfaceClassName;
        this.methodName = methodName;
        this.methodType = methodType;
        this.args = args;
    }

    /**
     * 服务器返回交易信息值对象
     */
    public FlyingTransferObject(int seq, short rtnType, Object rtnObject) {
        // Leaves interfaceClassName, methodName, methodType and args null.
        this.seq = seq;
        this.rtnType = rtnType;
        this.rtnObject = rtnObject;
    }

    /**
     * Each of the three checks is true only for its own code (1, 2 or 3), so with the default 0
     * all of them return false.
     */
    public boolean isBusinessSuccess() {
        boolean rtn = false;
        if (this.rtnType == 1) {
            rtn = true;
        }
        return rtn;
    }

    public boolean isBusinessException() {
        boolean rtn = false;
        if (this.rtnType == 2) {
            rtn = true;
        }
        return rtn;
    }

    public boolean isNonBusiness() {
        boolean rtn = false;
        if (this.rtnType == 3) {
            rtn = true;
        }
        return rtn;
    }

    /**
     * The getters return the stored arrays themselves, so a caller that changes an element changes
     * this object.
     */
    public Object[] getArgs() {
        return args;
    }

    public String getInterfaceClassName() {
        return interfaceClassName;
    }

    public int getSeq() {
        return seq;
    }

    public Object getRtnObject() {
        return rtnObject;
    }

    public String getMethodName() {
        return methodName;
    }

    public Class[] getMethodType() {
        return methodType;
    }

    /**
     * @param seq The seq to set.
     */
    public void setSeq(int seq) {
        this.seq = seq;
    }

    /**
     * @param interfaceClassName The interfaceClassName to set.
     */
    public void setInterfaceClassName(String interfaceClassName) {
        this.interfaceClassName = interfaceClassName;
    }

    /**
     * @param args The args to set.
     */
    public void setArgs(Object[] args) {
        this.args = args;
    }

    /**
     * @param rtnObject The rtnObject to set.
     */
    public void setRtnObject(Object rtnObject) {
        this.rtnObject = rtnObject;
    }

    /**
     * @param methodName The methodName to set.
     */
    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    /**
     * @param methodType The methodType to set.
     */
    public void setMethodType(Class[] methodType) {
        this.methodType = methodType;
    }

    /**
     * A null context leaves args as it is. For example, args {"a", 5} with context "abc" becomes
     * {"a", 5, "$LOG4X$abc"}.
     */
    public void _saveContextInArgs(String context) {
        if (context == null)
            return;
        try {
            if (args == null) {
                // With no arguments, the array holds only the context string.
                args = new Object[]{"$LOG4X$" + context};
            } else {
                Object[] os = new Object[args.length + 1];
                // Any last String argument that begins with the marker counts as a context already
                // there, so calling again does not stack a second one.
                if (args.length > 0 && args[args.length - 1] instanceof String
                        && ((String) args[args.length - 1]).startsWith("$LOG4X$"))
                    return; // 已经有了不需要处理
                // The original arguments keep their positions, and the context always goes in the
                // last slot.
                System.arraycopy(args, 0, os, 0, args.length);
                os[os.length - 1] = "$LOG4X$" + context;
                args = os;
            }
        } catch (Exception e) {
            Logger.error("Append context error " + e.getMessage());
        }
    }

    /**
     * Drops only a last element that is a marker string, so {"a", 5, "$LOG4X$abc"} becomes {"a",
     * 5}. Any other array stays the same.
     */
    public void _removeContextInArgs() {
        if (args == null || args.length == 0)
            return;
        try {
            if (args[args.length - 1] instanceof String && ((String) args[args.length - 1]).startsWith("$LOG4X$")) {
                Object[] os = new Object[args.length - 1];
                // Copies every element except the last one, which is the context string being
                // removed.
                System.arraycopy(args, 0, os, 0, os.length);
                args = os;
            }
        } catch (Exception e) {
            Logger.error("Remove context from args error " + e.getMessage());
        }
    }

}
