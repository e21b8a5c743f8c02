/*
 * Rewrites the bytecode of classes the agent context accepts, acting as a java.lang.instrument
 * ClassFileTransformer. The constructor builds a Log4xAgentContext and registers itself on it, and
 * init() adds a SerializeHandler to the handler chain and preloads the context. For each accepted
 * class, transform asks the context for an adapter and a ClassWrapper, runs the chain's
 * before-hooks, lets the wrapper accept the adapter, runs the after-hooks and returns the
 * wrapper's bytecode. The mode in log4xVersion is fixed by the first accepted class, and it then
 * decides whether a TransformInfo record is also collected.
 */
package com.ai.aif.log4x.agent;

import com.ai.aif.log4x.agent.config.Log4xAgentConfig;
import com.ai.aif.log4x.agent.deps.logging.tinylog.Logger;
import com.ai.aif.log4x.agent.trans.ClassWrapper;
import com.ai.aif.log4x.agent.trans.TransformInfo;
import com.ai.aif.log4x.agent.trans.TransformInfoFactory;
import com.ai.aif.log4x.agent.trans.adapter.TransformAdapter;
import com.ai.aif.log4x.agent.trans.handler.ClassHandlerChain;
import com.ai.aif.log4x.agent.trans.handler.impl.SerializeHandler;
import com.ai.aif.log4x.agent.trans.impl.TransformListenerImpl;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;

/**
 * 
 * Log4xTransformer class
 */
public class Log4xTransformer implements ClassFileTransformer {
	/**
	 * transformation mode: 0 until decided, 2 for log4x-2.x, 3 for log4x-3.x
	 * (which collects TransformInfo for every transformed class)
	 */
	private int log4xVersion = 0;

	/**
	 * Hooks run around each transform. The chain is empty until init() appends to it, and it is
	 * skipped for classes with a null ProtectionDomain.
	 */
	private ClassHandlerChain handlerChain = new ClassHandlerChain();

	/**
	 * The context keeps a reference back to this transformer and is created here, so it exists
	 * before init() or transform use it.
	 */
	public Log4xTransformer(Log4xAgentConfig config) {
		context = new Log4xAgentContext(config);
		context.setTransformer(this);
		Logger.info("Log4xTransformer initialisation ok. "
				+ "If you want to see transfer result,set "
				+ Log4xAgentConfig.LOG4X_WRITE_BYTECODE + "=true in properties file.");
	}
	
	/**
	 * Must be called after construction for the SerializeHandler to take part in transforms;
	 * otherwise the chain stays empty.
	 */
	public void init() {
		handlerChain.appendHandler(new SerializeHandler());
		context.preload();
	}

	/**
	 * Assigned once in the constructor. It supplies the class filter, adapters, wrappers, the
	 * version check and the bytecode write location.
	 */
	private Log4xAgentContext context;

	@Override
	public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
			ProtectionDomain protectionDomain, byte[] classfileBuffer) throws IllegalClassFormatException {
		
		// Stays null when a class is accepted but no wrapper is found or the transformation
		// throws. For a ClassFileTransformer, a null return leaves the class unchanged.
		byte[] retVal = null;
		// The JVM passes internal names with '/' separators, so java/util/List becomes
		// java.util.List before the context sees it.
		String thisClassName = className.replaceAll("/", ".");

		if (isInstrumentable(thisClassName)) {
			
			context.preload();
			
			// The mode is decided on the first accepted class: a false checkVersion2() makes it 3,
			// otherwise the else branch sets 2. After that, the stored value alone picks the
			// branch and checkVersion2 is not called again.
			if (log4xVersion == 3 || (log4xVersion == 0 && !context.checkVersion2())) {
				
				//log4x-3.x
				log4xVersion = 3;
				TransformInfo info = new TransformInfo(thisClassName);
				info.setByteLocation(context.getWriteClassFileLocation());
				Logger.debug("With log4x-3.0 add TransformInfo collection of " + thisClassName);
				
				TransformListenerImpl listener = new TransformListenerImpl(info);

				try {
					TransformAdapter adapter = context.getAdapter(thisClassName);
					adapter.setListener(listener);

					Logger.debug("Get adapter " + adapter.toString() + " for class " + thisClassName + " with listener " + listener);
					// Success is marked before the wrapper runs, and the catch block resets it to
					// false if anything later throws.
					info.setSuccess(true);
					info.setAdapterClass(adapter.getClass().getName());

					ClassWrapper clsWrapper = context.getWrapper(loader, thisClassName, classBeingRedefined,
							protectionDomain, classfileBuffer);
					if (clsWrapper != null) {
						// handle something before transform
						if(null!=protectionDomain) {
							// The hook pair runs only when protectionDomain is non-null, so
							// classes without one are transformed without the chain.
							handlerChain.handleBeforeTransform(clsWrapper);
						}
						// transform
						clsWrapper.accept(adapter);
						// handle something after transform
						if(null!=protectionDomain) {
							handlerChain.handleAfterTransform(clsWrapper);
						}
						retVal = clsWrapper.toByteCode();
						clsWrapper.removeClass();
					} else {
						Logger.warn("No proper wraper found for class " + thisClassName + "," + " check the property "
								+ Log4xAgentConfig.LOG4X_WRAPPER_TYPE + " is right");
					}

				} catch (Exception e) {
					// The failure is stored as class name plus message, e.g.
					// "java.lang.NullPointerException : null" when the message is null.
					info.setSuccess(false);
					info.setExInfo(e.getClass().getName() + " : " + e.getMessage());
					Logger.error(e, "Error: When transform class " + thisClassName + " encounter error");
				}
				Logger.info("Add new trace advice in (" + thisClassName + ") over.");
				Logger.debug("Transform information :" + info.toString());

				// The record is registered in every case: on success, on failure, and when no
				// wrapper was found, where success remains true.
				TransformInfoFactory.addTransformInfo(info);
				
			} else {
				// The 2.x branch does the same wrapper and handler steps, but with no listener and
				// no TransformInfo.
				log4xVersion = 2;
				//log4x-2.x
				try {
					TransformAdapter adapter = context.getAdapter(thisClassName);

					ClassWrapper clsWrapper = context.getWrapper(loader, thisClassName, classBeingRedefined, protectionDomain,
							classfileBuffer);
					if (clsWrapper != null) {
						// handle something before transform
						if(null!=protectionDomain) {
							handlerChain.handleBeforeTransform(clsWrapper);
						}
						// transform
						clsWrapper.accept(adapter);
						// handle something after transform
						if(null!=protectionDomain) {
							handlerChain.handleAfterTransform(clsWrapper);
						}
						retVal = clsWrapper.toByteCode();
						clsWrapper.removeClass();
					} else {
						Logger.warn("Warn: No proper wraper found for class " + thisClassName + "," + " check the property "
								+ Log4xAgentConfig.LOG4X_WRAPPER_TYPE + " is right");
					}

				} catch (Exception e) {
					Logger.error(e, "Error: When transform class " + thisClassName + " encounter error");
				}
				Logger.info("Add new trace advice in (" + thisClassName + ") over.");

			}
		} else {
			// Rejected classes get their original bytes back rather than null.
			retVal = classfileBuffer;
		}

		return retVal;
	}

	/**
	 * 是否要进行类装载的过滤
	 */
	private boolean isInstrumentable(String className) {

		return context.isInsturmentClaz(className);
	}
}
