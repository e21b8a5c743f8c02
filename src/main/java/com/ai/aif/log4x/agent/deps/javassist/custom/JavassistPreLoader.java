/*
 * Runs a one-time pre-transformation of the class names from the context's orderTransformClasses,
 * and only when the context's instrument type is javassist (compared ignoring case). Each name is
 * looked up in the given or default class pool, and its bytecode goes through the context's
 * transformer. The result is put at the head of the pool's search path as a ByteArrayClassPath.
 * orderLoad blocks reruns, and loadedSet records names already handled so that a rerun skips them.
 */
package com.ai.aif.log4x.agent.deps.javassist.custom;

import com.ai.aif.log4x.agent.Log4xAgentContext;
import com.ai.aif.log4x.agent.deps.javassist.ByteArrayClassPath;
import com.ai.aif.log4x.agent.deps.javassist.ClassPool;
import com.ai.aif.log4x.agent.deps.javassist.CtClass;
import com.ai.aif.log4x.agent.deps.javassist.LoaderClassPath;
import com.ai.aif.log4x.agent.deps.javassist.NotFoundException;
import com.ai.aif.log4x.agent.deps.logging.tinylog.Logger;

import java.util.HashMap;
import java.util.List;

public class JavassistPreLoader {

	private Log4xAgentContext context;
	private HashMap<String, String> loadedSet=new HashMap<>();
	private boolean orderLoad=false;
	public JavassistPreLoader(Log4xAgentContext context){
		this.context=context;
	}

	public void preloadInOrderJavassist(ClassPool classPool){
        preloadInOrderJavassist(null, classPool);
    }
	public void preloadInOrderJavassist(ClassLoader loader, ClassPool classPool){
		if(orderLoad || !context.loadInstrumentType().equalsIgnoreCase(Log4xAgentContext.INSTRUMENT_JAVASSIST)){
			return;
		}
		try{
			orderLoad=true;
			ClassPool cp=classPool;
			if(cp==null) cp=ClassPool.getDefault();
			
			if(loader!=null){
				cp.appendClassPath(new LoaderClassPath(loader));
			}
			
			List<String> classes = context.orderTransformClasses();
			
			for(String clzName : classes){
				CtClass cc;
				try {
					Logger.debug("Do preload of classes.====> " + clzName );
					cc = cp.get(clzName);
					// toBytecode freezes the CtClass, so it is defrosted before the transform; a
					// class that is already frozen is left alone.
					if(cc != null && !cc.isFrozen() && !loadedSet.containsKey(clzName)){
						byte[] oldtf = cc.toBytecode();
						cc.defrost();
						byte[] newtf = context.getTransform().transform(loader, clzName, null, null, oldtf);
						cc.defrost();
						cp.insertClassPath(new ByteArrayClassPath(clzName, newtf));
						Logger.info("Preload class: " + clzName );
					}
				} catch (NotFoundException e1) {
					Logger.warn("Preload class not found - " + clzName);
					// Clearing the flag lets a later call run again; names handled before this
					// point stay in loadedSet and are skipped then.
					orderLoad=false;
					continue;
				}
				loadedSet.put(clzName, "");
			}
		}catch (Exception e) {
			 Logger.error("Preload class error ", e);
		} 
	}
}
