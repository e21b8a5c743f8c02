/*
 * Holds the agent's settings and the map from target class name to bytecode transform adapter. The
 * constructor finds the directory holding the agent code, merges an optional log4x-agent.json from
 * it, sets up console and optional rolling-file logging, creates the ClassWrapperFactory and then
 * builds the adapters. Adapters come from the config's transform class list and are resolved
 * through a class loader over the other jars in that directory. Public methods report whether a
 * class is instrumented, return its adapter or a wrapper, and expose the write-out, classpath,
 * load-order and instrument-type settings.
 */
package com.ai.aif.log4x.agent;

import com.ai.aif.log4x.agent.config.Log4xAgentConfig;
import com.ai.aif.log4x.agent.deps.javassist.custom.JavassistPreLoader;
import com.ai.aif.log4x.agent.deps.logging.tinylog.Configurator;
import com.ai.aif.log4x.agent.deps.logging.tinylog.Level;
import com.ai.aif.log4x.agent.deps.logging.tinylog.Logger;
import com.ai.aif.log4x.agent.deps.logging.tinylog.labelers.TimestampLabeler;
import com.ai.aif.log4x.agent.deps.logging.tinylog.policies.Policy;
import com.ai.aif.log4x.agent.deps.logging.tinylog.policies.SizePolicy;
import com.ai.aif.log4x.agent.deps.logging.tinylog.policies.StartupPolicy;
import com.ai.aif.log4x.agent.deps.logging.tinylog.writers.ConsoleWriter;
import com.ai.aif.log4x.agent.deps.logging.tinylog.writers.RollingFileWriter;
import com.ai.aif.log4x.agent.trans.ClassWrapper;
import com.ai.aif.log4x.agent.trans.TransformClassInfo;
import com.ai.aif.log4x.agent.trans.TransformMethodInfo;
import com.ai.aif.log4x.agent.trans.adapter.TransformAdapter;
import com.ai.aif.log4x.agent.trans.adapter.impl.BaseJavassistAdapter;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.instrument.ClassFileTransformer;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Log4xAgentContext {

	public final static String INSTRUMENT_JAVASSIST = "javassist";
	public final static String INSTRUMENT_ASM = "asm";
	public final static String DEFAULT_CONFIG_NAME = "log4x-agent.json";
	public final static String DEFAULT_ADAPTER_PACKAGE = "com.ai.aif.log4x.agent.trans.adapter.impl.";
	
	private boolean isOldVersion = false;
	
	private Log4xAgentConfig config;
	
	private ClassFileTransformer transformer;
	private ClassWrapperFactory factory;
	
	/**
	 * Keyed by fully qualified class name as written in the config; filled only in initAdapter and
	 * only read afterwards.
	 */
	private Map<String,TransformAdapter> adapterMap = new HashMap<>();
	
	/**
	 * Directory of the agent code with forward slashes; the custom config and extra adapter jars
	 * are looked up here.
	 */
	private String agentContextPath;
	
	@Deprecated
	private final String[] classNames = new String[]{};
	
	/**
	 * Stays null if the directory is unknown or listing it fails; loadClass then falls back to
	 * Class.forName.
	 */
	private URLClassLoader agentLoader;
	
	public Log4xAgentContext(Log4xAgentConfig config){
		this.config = config;
		if(this.config==null){
			this.config = new Log4xAgentConfig();
		}
		// A jar or .class location is cut at the last slash, e.g. /opt/agent/lo4x-agent.jar
		// becomes /opt/agent; a directory path is kept as it is.
		String jarPath = Log4xAgentContext.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        jarPath = jarPath.replace("\\", "/");
        if(jarPath.endsWith(".jar")||jarPath.endsWith(".class")){
        	jarPath = jarPath.substring(0, jarPath.lastIndexOf("/"));
        }
        System.out.println("[Log4xAgentContext.<init>] Load the agent path is "+jarPath);
        
        this.agentContextPath = jarPath;
        
        // Config is merged before logging is set up, since the log level, file and size come from
        // it.
        loadCustomConfig();
        initialLogging();
		factory = new ClassWrapperFactory(this);
        initAdapter();
	}
	
	private void loadCustomAdapterJar(){
		if(agentContextPath==null){
			return;
		}
		try {
			File contextDir   = new File(agentContextPath);
			// Accepts every .jar except the agent jar itself, matched case-insensitively; if the
			// path is not a readable directory listFiles returns null and the resulting exception
			// is caught below.
			File[] jars = contextDir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					if(Log4xAgent.AGENT_JAR_FILE.equalsIgnoreCase(name)){
						return false;
					}else if(name.endsWith(".jar")){
						return true;
					}
					return false;
				}
			});
			
			URL[] urls = new URL[jars.length];
			for(int i=0;i<jars.length;i++){
				urls[i] = jars[i].toURI().toURL();
			}
			
			// The parent is the agent's own loader, so classes in the adapter jars can resolve
			// agent types such as TransformAdapter.
			agentLoader = new URLClassLoader(urls,Log4xAgentContext.class.getClassLoader());
		} catch (Exception e) {
			Logger.error(e,"Read customer jar file in "+agentContextPath);
		} 
	}
	
	private void loadCustomConfig(){
		if(agentContextPath==null){
			return;
		}
		try {
			// A missing or unreadable file is only reported; whatever config already holds stays
			// in effect.
			config.loadResourceFile(agentContextPath+File.separator+Log4xAgentContext.DEFAULT_CONFIG_NAME);
		}catch (Exception e) {
			System.out.println("[Log4xAgentContext.loadCustomConfig] No customer config files");
		}
	}
	
	private void initialLogging(){
		String filePath = config.getProperty(Log4xAgentConfig.LOG4X_AGENT_LOGGER_FILE);
		Configurator configurator = Configurator.currentConfig();

		Level level=null;
		// Level names match case-insensitively; any other value, e.g. "trace", falls back to INFO.
		String levelStr = config.getProperty(Log4xAgentConfig.LOG4X_AGENT_LOGGER_LEVEL, "INFO");
		if("info".equalsIgnoreCase(levelStr)){
			level = Level.INFO;
		}else if("error".equalsIgnoreCase(levelStr)){
			level = Level.ERROR;
		}else if("debug".equalsIgnoreCase(levelStr)){
			level = Level.DEBUG;
		}else if("warn".equalsIgnoreCase(levelStr)){
			level = Level.WARNING;
		}else{
			level = Level.INFO;
		}
		
		configurator.writer(new ConsoleWriter(), level);
		
		if(filePath!=null&&filePath.length()!=0){
			long size = 0;
			try{
				// A non-numeric value yields 10240; an unset property also lands in the catch,
				// because Integer.valueOf(null) throws NumberFormatException.
				size = Integer.valueOf(config.getProperty(Log4xAgentConfig.LOG4X_AGENT_LOGGER_FILE_SIZE));
			}catch(NumberFormatException e){
				Logger.info("Setting log file size not available, set default size of 10K");
				size = 10240;
			}
			// Keeps up to 10 files labelled by timestamp, rolling over at each startup and when
			// the size limit is reached.
			configurator.addWriter((new RollingFileWriter(filePath, 10, new TimestampLabeler(), new Policy[]{new StartupPolicy(),
                  new SizePolicy(size)})), level);
		}
	
		// Nothing configured above takes effect until activate is called.
		configurator.activate();
		
	}
	
	/**
	 * Returns true when TransformInfo cannot be loaded, treating that as log4x version 2.
	 */
	public boolean checkVersion2(){
		try{
			Class.forName("com.ai.aif.log4x.message.format.TransformInfo");
			return false;
		}catch(ClassNotFoundException e){
			Logger.info("Not Found TransformInfo，log4x is version2");
			return true;
		}
	}
	
	private void initAdapter(){
		for(int i=0;(i*2+1)<classNames.length;i++){
			String name = classNames[i*2];
			String adapterClz = classNames[i*2+1];
			try{
				Class clz = Class.forName(adapterClz);
				TransformAdapter adapter = (TransformAdapter) clz.newInstance();
				adapterMap.put(name, adapter);
			}catch(Exception e){
				Logger.error(e,"Error Load adapter when load "+adapterClz);
			}
		}
		
		// Runs before adapters are resolved so loadClass can search the custom jars.
		loadCustomAdapterJar();
		
		// The transform tag selects which class list is used; an unset tag passes the empty
		// string.
		List<TransformClassInfo> clzList = config.getTransformClassList(config.getProperty(Log4xAgentConfig.LOG4X_TRANSFORM_TAG, ""));
		for(TransformClassInfo clzInfo:clzList){
			// Entries without a class name, or not to be transformed, are skipped.
			if(clzInfo.getClassName()==null||clzInfo.getClassName().length()==0||!clzInfo.isNeedTrans())continue;
			String adapterClz = clzInfo.getAdapterClass();
			// With no adapter named, or "default", the name is built from the package constant,
			// optional tag and simple class name; e.g. class a.b.Foo with tag "web" gives
			// com.ai.aif.log4x.agent.trans.adapter.impl.web.FooAdapter.
			if(adapterClz==null || adapterClz.length()==0 || "default".equalsIgnoreCase(adapterClz)){
				String classSimpleName = clzInfo.getClassName().substring(clzInfo.getClassName().lastIndexOf(".")+1);
				StringBuilder builder = new StringBuilder();
				builder.append(Log4xAgentContext.DEFAULT_ADAPTER_PACKAGE);
				if(clzInfo.getTag()!=null&&clzInfo.getTag().length()>0){
					builder.append(clzInfo.getTag());
					if(!clzInfo.getTag().endsWith(".")){
						builder.append(".");
					}
					builder.append(classSimpleName.trim()).append("Adapter");
				}else{
					builder.append(classSimpleName.trim()).append("Adapter");
					
				}
				adapterClz = builder.toString();
			}
			try{
				// A missing adapter class does not skip the entry: loadClass substitutes
				// BaseJavassistAdapter, so the class is still registered.
				Class clz = loadClass(adapterClz);
				
				TransformAdapter adapter = (TransformAdapter) clz.newInstance();
				List<TransformMethodInfo> methods = clzInfo.getMethods();
				// Only methods with a header that need transformation are passed on; with no
				// method list, setMethodHeaderToInject is never called.
				if(methods!=null){
					List<String> methodHeaders = new ArrayList<>();
					for(TransformMethodInfo method:methods){
						if(method.getMethodHeader()==null)continue;
						if(method.isNeedtrans()){
							methodHeaders.add(method.getMethodHeader());
						}
					}
					adapter.setMethodHeaderToInject(methodHeaders);
				}
				// A later entry with the same class name replaces the earlier adapter.
				adapterMap.put(clzInfo.getClassName(), adapter);
			}catch(Exception e){
				Logger.error(e,"Error Load adapter when load "+adapterClz);
			}
		}
	}
	
	private Class loadClass(String adapterClz){
		Class clz=null;
		try{
			// URLClassLoader asks its parent first, so adapters on the agent's own classpath still
			// resolve through it.
			if(agentLoader!=null){
				clz = agentLoader.loadClass(adapterClz);
			}else{
				clz = Class.forName(adapterClz);
			}
		}catch(ClassNotFoundException e){
			Logger.warn("The adapter of "+adapterClz+" not found, use default instead.");
			clz = BaseJavassistAdapter.class;
		}
		return clz;
	}
	
	/**
	 * Created during field initialisation, before the constructor body has set config or the
	 * factory.
	 */
	private JavassistPreLoader preLoader = new JavassistPreLoader(this);
	public void preload(){
		// Only the javassist instrument type triggers preloading; any other value, such as asm,
		// makes this a no-op.
		if(loadInstrumentType().equalsIgnoreCase(Log4xAgentContext.INSTRUMENT_JAVASSIST)){
			 preLoader.preloadInOrderJavassist(null,factory.getClassPool());
		}
	}
	
	public ClassWrapper getWrapper(ClassLoader loader, String className, Class<?> classBeingRedefined, ProtectionDomain protectionDomain, byte[] classfileBuffer){
		return factory.getWrapper(loader, className, classBeingRedefined, protectionDomain, classfileBuffer,this);
	}
	
	/**
	 * An unknown class gets a fresh BaseJavassistAdapter on each call, with a warning, never null;
	 * isInsturmentClaz tells the two cases apart.
	 */
	public TransformAdapter getAdapter(String className){
		if(adapterMap.containsKey(className)){
			return adapterMap.get(className);
		}
		Logger.warn("Warn Adapter is not found in context of "+className);
		return new BaseJavassistAdapter();
	}
	
	public boolean isInsturmentClaz(String className){
		return adapterMap.containsKey(className);
	}
	
	public boolean isNeedWriteClzFile(){
		String need = config.getProperty(Log4xAgentConfig.LOG4X_WRITE_BYTECODE, "false");
		// Only "true", in any case and with surrounding spaces ignored, enables writing; the
		// default is false.
		if("true".equalsIgnoreCase(need.trim())){
			return true;
		}else{
			return false;
		}
	}
	
	public String getWriteClassFileLocation(){
		String directory = config.getProperty(Log4xAgentConfig.LOG4X_WRITE_DIRECTORY);
		// When writing is on and no directory is set, agent-classes under the agent directory is
		// used and stored back in config, so later calls find it set and do not warn again.
		if(isNeedWriteClzFile()&&(directory==null||directory.isEmpty())){
			Logger.warn("Byte file directory is not found, path "+agentContextPath+" will be used. Directory can be set by "+Log4xAgentConfig.LOG4X_WRITE_DIRECTORY);
			directory = agentContextPath+ File.separator+"agent-classes";
			config.setProperty(Log4xAgentConfig.LOG4X_WRITE_DIRECTORY, directory);
		}
		return directory == null ? null : directory.trim();
	}
	
	public String loadInstrumentType(){
		return config.getProperty(Log4xAgentConfig.LOG4X_WRAPPER_TYPE, Log4xAgentContext.INSTRUMENT_JAVASSIST).trim();
	}
	
	public List<String> orderTransformClasses(){
		List<String> orderedClasses = new ArrayList<String>();
		int i=1;
		String clsName;
		// Reads numbered keys starting at 1 and stops at the first missing or empty one; e.g.
		// entries 1, 2 and 4 yield only the first two.
		while((clsName=config.getProperty(Log4xAgentConfig.LOG4X_JAVASSIST_LOAD_ORDER_PREFIX+(i++),""))!=null&&clsName.length()>0){
			orderedClasses.add(clsName.trim());
		}
		return orderedClasses;
	}
	
	
	public String[] classpathes(){
		String pathes = config.getProperty(Log4xAgentConfig.LOG4X_JAVASSIST_CLASSPATH,"");
		if(pathes==null||pathes.length()==0){
			return new String[0];
		}
		// Entries are separated by semicolons, e.g. "a.jar;b.jar" gives two paths; an empty
		// setting yields an empty array.
		return pathes.trim().split(";");
	}
	
	
	
	
	
	
	
	
	/**
	 * Stored only for retrieval through getTransform; nothing else in this class reads it.
	 */
	public void setTransformer(ClassFileTransformer transformer){
		this.transformer = transformer;
	}
	
	public ClassFileTransformer getTransform(){
		return transformer;
	}
	
}
