/*
 * Adds a fixed serialVersionUID to classes about to be loaded when they directly implement
 * java.io.Serializable but declare no such field. The handler works only on Javassist-backed
 * wrappers. It loads a separate copy of the class through a Log4xClassLoader built from the
 * class's source path, and asks ObjectStreamClass for the UID Java would compute for that copy. It
 * then compiles that number into a private static final long field on the CtClass.
 */
package com.ai.aif.log4x.agent.trans.handler.impl;

import com.ai.aif.log4x.agent.deps.javassist.CannotCompileException;
import com.ai.aif.log4x.agent.deps.javassist.CtClass;
import com.ai.aif.log4x.agent.deps.javassist.CtField;
import com.ai.aif.log4x.agent.deps.javassist.NotFoundException;
import com.ai.aif.log4x.agent.deps.logging.tinylog.Logger;
import com.ai.aif.log4x.agent.trans.ClassWrapper;
import com.ai.aif.log4x.agent.trans.classloader.Log4xClassLoader;
import com.ai.aif.log4x.agent.trans.handler.BeforeClassHandler;
import com.ai.aif.log4x.agent.trans.impl.CtClassWrapper;

import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.net.MalformedURLException;

/**
 * 当类实现Serializable接口时，如果没有显示定义serialVersionUID, 则在序列化时，
 * 由java自动生成，这会引起因为类的版本变化而不兼容的风险。自动对此类进行处理，
 * 当类实现Serializable接口，并且没有显示定义serialVersionUID时， 判断类是否实现了
 * Serializable接口，如果实现，则获取该类新加载的class，根据新加载的class生成
 * serialVersionUID，并加到字节码中，不影响原有的加载机制
 *
 */
public class SerializeHandler implements BeforeClassHandler, Serializable {

    @Override
    public void handle(ClassWrapper clsWrapper) {
        Logger.debug("Serialize handle start in chain of " +
                clsWrapper.getClassName());
        // Wrappers of any other ClassWrapper type pass through with no change.
        if (clsWrapper instanceof CtClassWrapper) {
            handleJavassist((CtClassWrapper) clsWrapper);
        }
    }

    /**
     * 使用Javassist做增强
     *
     * @param clsWrapper
     */
    private void handleJavassist(CtClassWrapper clsWrapper) {
        CtClass clz = clsWrapper.getCtClass();
        boolean isSerial = false;
        try {
            // Only the interfaces the class declares itself are checked, so a class that is
            // serializable only through a superclass or a super-interface leaves isSerial false
            // and is skipped.
            CtClass[] interfaces = clz.getInterfaces();
            for (CtClass inter : interfaces) {
                if ("java.io.Serializable".equals(inter.getName())) {
                    isSerial = true;
                }
            }
        } catch (NotFoundException e) {
            Logger.warn("Interface of " + clsWrapper.getClassName() +
                    " is not found in javassist class pool, " +
                    "the handle of serialize will not go on.");
            // 终止后续流程
            return;
        }
        if (!isSerial) {
            Logger.debug("Non implementation of serializable interface " +
                    "is found in " + clsWrapper.getClassName());
            return;
        }
        try {
            // A declared field is only logged and kept as it is. The NotFoundException thrown when
            // the field is absent is the path that adds one.
            CtField field = clz.getDeclaredField("serialVersionUID");
            Logger.debug("SerialVersionUID is already exist in " +
                    clsWrapper.getClassName() + ", no handle" +
                    "of serialize handling, value is " +
                    field.getConstantValue());
        } catch (NotFoundException e) {
            Logger.debug("SerialVersionUID is not exist in " +
                    clsWrapper.getClassName());
            try {
                String filePath = clsWrapper.getClassSourcePath();
                // The UID must come from a real Class object, so the class is loaded again through
                // this loader from its source path, with the wrapper's loader passed in, rather
                // than read from the CtClass being edited.
                Log4xClassLoader classLoader = new Log4xClassLoader(filePath,
                        clsWrapper.getLoader());
                // 调用自身的Classloader来加载
                Class tmpClz = classLoader.loadClass(clz.getName());
                Logger.debug("Self load class ok of " + clsWrapper.getClassName());
                // The isSerial check above ensures the loaded class is Serializable, so lookup has
                // a descriptor to return here.
                ObjectStreamClass osc = ObjectStreamClass.lookup(tmpClz);
                long serialId = osc.getSerialVersionUID();
                Logger.debug("Get the serialVersionUID of " +
                        clsWrapper.getClassName() + " is " + serialId);
                // The field source text is compiled by Javassist against clz, with the computed
                // number placed directly in the declaration.
                CtField serialField = CtField.make("private static final " +
                        "long serialVersionUID = " + serialId + ";", clz);
                clz.addField(serialField);
            } catch (ClassNotFoundException e1) {
                Logger.error(e1);
            } catch (CannotCompileException e1) {
                Logger.error(e1);
            } catch (MalformedURLException e1) {
                Logger.error(e1);
            }
        }
    }
}
