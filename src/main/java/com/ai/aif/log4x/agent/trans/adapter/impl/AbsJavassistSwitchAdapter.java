/*
 * Rewrites chosen methods of a Javassist CtClass into proxies. Each original is renamed with a
 * $LOG4X suffix and made private, and a copy under the original name gets a new body that calls it
 * inside try/catch. Subclass hooks supply source placed before the call, in each catch and after
 * it. accept runs addSomething and merges the configured headers with getInjectedMethodHeaders.
 * For each header it then calls switchMethodByHeader, compiles the proxy body and tells the
 * listener the outcome.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl;

import com.ai.aif.log4x.agent.deps.javassist.CannotCompileException;
import com.ai.aif.log4x.agent.deps.javassist.CtClass;
import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.deps.javassist.CtNewMethod;
import com.ai.aif.log4x.agent.deps.javassist.Modifier;
import com.ai.aif.log4x.agent.deps.javassist.NotFoundException;
import com.ai.aif.log4x.agent.deps.logging.tinylog.Logger;
import com.ai.aif.log4x.agent.trans.TransformListener;
import com.ai.aif.log4x.agent.trans.adapter.JavaSisstAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbsJavassistSwitchAdapter implements JavaSisstAdapter {

	/**
	 * Suffix of the renamed original, so process becomes process$LOG4X, and the proxy body calls
	 * it by that name.
	 */
	private final String METHOD_POSTFIX = "$LOG4X";
	private List<String> methodHeaders;
	private TransformListener listener;
	
	@Override
	public void setMethodHeaderToInject(List<String> methodNames) {
		// A null list keeps the current one; the given list object is kept, and accept appends the
		// code-supplied headers to it, so each accept call adds them again.
		if(methodNames != null){
			this.methodHeaders = methodNames;
		}
	}
	
	@Override
	public void setListener(TransformListener listener) {
		this.listener = listener;
	}

	@Override
	public void accept(CtClass ctClass) throws Exception {
		addSomething(ctClass);
		// Must return a non-null array, possibly empty, because Collections.addAll reads it
		// directly.
		String[] methodHeadersFromCode = getInjectedMethodHeaders(); 
		if(methodHeaders == null){
			methodHeaders = new ArrayList<>();
		}
		Collections.addAll(methodHeaders, methodHeadersFromCode);
		for(String methodHeader : methodHeaders){
			try{
				CtMethod newMethod = switchMethodByHeader(ctClass, methodHeader);
				String rawMethodName = newMethod.getName().concat(METHOD_POSTFIX);
				// For int count(String s) throws java.io.IOException the body is { before; int
				// result$this; try{ result$this = count$LOG4X($$); } catch (java.io.IOException
				// e){ hook; throw e; } catch (java.lang.RuntimeException e){ hook; throw e; }
				// after; return result$this; }, where $$ is Javassist's notation for all of the
				// proxy's arguments.
				StringBuilder body = new StringBuilder();
				// Source name of the return type; for "void" no result$this is declared or
				// returned, so after-hook code must not use it.
				String type = newMethod.getReturnType().getName();
				//和下面使用result 相关联
		        body.append("{\n");
		        String before = addBeforeInvoke(newMethod);
		        body.append(before == null?"":before);
		        body.append(!"void".equals(type)?type + " result$this; \n":"");
		        body.append(" try{\n");
		        body.append(!"void".equals(type)?" result$this = ":"").append(rawMethodName).append("($$);\n");
		        body.append(" } \n");
				// One catch per declared exception type, each rethrowing after its hook, then one for
				// RuntimeException, which a method may throw without declaring it.
				CtClass[] exClzes = newMethod.getExceptionTypes();
				for (CtClass exClz : exClzes) {
					body.append("catch (").append(exClz.getName()).append(" e){\n");
					String exCode = addInExceptionCatch(newMethod, exClz.getName(), "e");
					body.append(exCode == null ? "" : exCode);
					body.append("    throw e;\n");
					body.append(" }\n");
				}
				// Errors propagate untouched.
				body.append(" catch (java.lang.RuntimeException e){\n");
				String exCode = addInExceptionCatch(newMethod, "java.lang.RuntimeException", "e");
				body.append(exCode == null ? "" : exCode);
				body.append("    throw e;\n");
				body.append(" }\n");
		        // Every catch rethrows, so the after code runs only when the call returned
		        // normally.
		        String after = addAfterInvoke(newMethod, type, "result$this");
		        body.append(after == null?"":after);
		        if(!"void".equals(type)){
	        		body.append("\nreturn result$this;\n");
		        }
		        body.append("}");
		        // setBody compiles the assembled source, so a compile error in any hook snippet
		        // surfaces here and goes to the generic catch below.
		        newMethod.setBody(body.toString());
		        ctClass.addMethod(newMethod);
		        if(listener != null ){
		        	listener.onTransformSuccess(methodHeader);
		        }
			}catch (NotFoundException e1) {
				Logger.error(e1,"[AbsJavassistSwitchAdapter.accept()] Error method " + methodHeader +  " not found in " + ctClass.getName());
				if(listener != null ){
					listener.onTransformFailed(methodHeader,e1);
				}
			}catch (Exception e) {
				Logger.error(e, "[AbsJavassistSwitchAdapter.accept()] Error set method body of " + methodHeader+" in " + ctClass.getName());
				if(listener != null ){
					listener.onTransformFailed(methodHeader,e);
				}
				throw new Exception("<"+methodHeader+"> error " + e.getMessage(),e);
			}
		}
	}
	
	/**
	 * 在生成方法作全局扩展通道
	 * @param ctClass
	 * @throws Exception
	 */
	protected void addSomething(CtClass ctClass) throws Exception{}
	
	/**
	 * 返回扩展获取转换的方法
	 */
	public abstract String[] getInjectedMethodHeaders();
	
	/**
	 * 在方法异常catch中添加代码
	 * 执行顺序为 before -> ? -> after
	 * @param ctMethod
	 * @param exceptionName 带包名的异常名字
	 * @param exceptionVarName 异常的变量名
	 * @return 自己的逻辑
	 */
	public abstract String addInExceptionCatch(CtMethod ctMethod, String exceptionName, String exceptionVarName);
	/**
	 * 在方法开头添加代码
	 * 执行顺序为 before -> ? -> after
	 * @param ctMethod
	 * @return 自己的逻辑
	 */
	public abstract String addBeforeInvoke(CtMethod ctMethod);
	
	/**
	 * 在方法return之前添加代码
	 * 执行顺序为 before -> ? -> after
	 * @param ctMethod
	 * @param returnType 方法的返回结果类型，如果为void类型，则不存在result变量
	 * @param resultName 保存方法返回结果的变量名，如果为void类型，则不存在
	 * @return 自己的逻辑
	 */
	public abstract String addAfterInvoke(CtMethod ctMethod,String returnType, String resultName);
	
	/**
	 * 将源方法改名后重新生成一个同名的方法，作代理约定
	 * @param ctClass
	 * @param methodHeader
	 * @throws NotFoundException
	 * @throws CannotCompileException
	 */
	private CtMethod switchMethodByHeader(CtClass ctClass,String methodHeader) throws NotFoundException, CannotCompileException{
		CtMethod method = parseMethodFormStr(ctClass,methodHeader);
		// The types that the new body names are resolved first, so that a type missing from the
		// class pool throws NotFoundException while the original is still untouched.
		method.getReturnType();
		method.getExceptionTypes();
		// Renaming first frees the original name for the copy; CtNewMethod.copy with no class map
		// takes over the signature, modifiers and exception list, and its body is replaced later
		// in accept.
		String methodName = method.getName();
		method.setName(methodName.concat(METHOD_POSTFIX));
		CtMethod newMethod = CtNewMethod.copy(method, methodName, ctClass, null);
		//调整原方法标志：去掉 public、protected，加上 private
		method.setModifiers((method.getModifiers() & ~Modifier.PUBLIC & ~Modifier.PROTECTED) | Modifier.PRIVATE);
		return newMethod;
	}
	
	/**
	 * @param declare
	 * @param methodHeader
	 * @throws CannotCompileException
	 * @throws NotFoundException
	 */
	private static CtMethod parseMethodFormStr(CtClass declare,String methodHeader) throws CannotCompileException, NotFoundException{
		CtClass[] paramCtClass = null;
		String identifier = null;
		// Without a parameter list the header is a bare name matched by name alone, so choosing
		// one of several overloads needs the parameter list.
		if(!methodHeader.contains("(")){
			identifier = methodHeader.trim();
		}else{
			// CtMethod.make needs a complete declaration, so "public String find(int id)" becomes
			// "public String find(int id);"; only the resulting name and parameter types are used
			// for the lookup.
			if(!methodHeader.endsWith(";")){
				methodHeader = methodHeader + ";";
			}
			CtMethod method = CtMethod.make(methodHeader, declare);
			identifier = method.getName();
			paramCtClass = method.getParameterTypes();
		}
		if(paramCtClass == null ){
			return declare.getDeclaredMethod(identifier);
		}
		return declare.getDeclaredMethod(identifier,paramCtClass);
	}
	
	/**
	 * Parses the same header text by hand: words before '(' come from consumeWord, with modifiers
	 * and annotations set aside. The first other word is the return type, bracket words extend it,
	 * and the next word is the name. The parameter text is split on commas and each type is
	 * resolved to a CtClass.
	 */
	private static CtMethod parseMethodFormStrOld(CtClass declare,String methodHeader) throws CannotCompileException, NotFoundException{
		String[] methodtmp = methodHeader.split("\\(");
        List<String> methodModifier=new ArrayList<String>();
        String identifier=null;
        String resultType=null;
        if(methodtmp.length>2){
            Logger.error("[AbsJavassistSwitchAdapter.parseMethodFormStr()] ERROR the brackets in declaring of "+methodHeader+"is not right");
            throw new CannotCompileException(methodHeader + " not right");
        }

        // 获取方法名称，修饰符，返回类型
		String token="";

        while(token!= null) {
			// Each pass resumes after the first occurrence of the previous word; a null word means
			// the text is used up and ends the loop.
			token = consumeWord(methodtmp[0], methodtmp[0].indexOf(token) + token.length());

			if(token==null) continue; //到头了
			if( "public".equalsIgnoreCase(token)
					|| "protected".equalsIgnoreCase(token)
					|| "private".equalsIgnoreCase(token)
					|| "abstract".equalsIgnoreCase(token)
					|| "static".equalsIgnoreCase(token)
					|| "synchronized".equalsIgnoreCase(token)
					|| "native".equalsIgnoreCase(token)
					|| "strictfp".equalsIgnoreCase(token)
					|| "final".equalsIgnoreCase(token)
					|| token.startsWith("@")){//把修饰符和注解枚举出来
				methodModifier.add(token);
				continue;
			}

			if(identifier==null && resultType==null){
				//修饰符后的下一个word
				resultType = token;
			}else if(resultType!=null){
				/**
				 * [] 方法返回类型还有可能是 int[] 或 Map<String，String[]>,
				 *  调试的时候会有单独的[]的情况
				 * !!!但是，还是可能出现 ‘int []’ 这种形式的
				 */
				if(token.contains("[") || token.contains("]")){
					resultType+=token ;
				} else{
					identifier= token;
				}
			}

		}
		// With only one non-modifier word, as in "doWork(", that word is the method name.
		if(identifier==null) {
            identifier = resultType;
            resultType =null;
        }
        //获取方法的参数

        CtClass[] paramCtClass=null;
        // Parameters are read only when text follows '(' and does not begin with ')'; otherwise
        // lookup is by name only.
        if(methodtmp.length>1 && !methodtmp[1].trim().startsWith(")")) {

            /**
             * 对含有<>的参数中，过滤掉,
             * */
            int pos = methodtmp[1].indexOf("<");

            // The text up to the first ')' is split on every comma, including commas inside angle
            // brackets.
            String[] parameters = methodtmp[1].substring(0, methodtmp[1].indexOf(")")).split(",");
			//是否有<,>造成的截断
			if(pos!=-1 && methodtmp[1].indexOf(',',pos)!=-1){
				if( methodtmp[1].indexOf(',',pos)<methodtmp[1].indexOf('>',pos)){
					//有<>,并且逗号在 >之前，说明是<>中的逗号
				}
			}

            paramCtClass = new CtClass[parameters.length];
            int i = 0;
            for (String param : parameters) {
                if (param == null) continue;
                param = param.trim();
                // Words are split on single spaces; leading annotations, which are logged, and a
                // final modifier are skipped before the type word.
                String params[] = param.split(" ");
                int typePos = 0;
                while (params[typePos].startsWith("@")){
					typePos++;
					Logger.warn("Not support annotation now "+param);
				}
                if ("final".equalsIgnoreCase(params[typePos])) {
                    typePos++;
                }
                if (typePos >= params.length) {
                    Logger.error("Error not correct syntax " + param);
                    throw new CannotCompileException(methodHeader + " not right");
                }
                //将String数组转换为CtClass数组
                if ("int".equalsIgnoreCase(params[typePos].trim())) {
                    paramCtClass[i] = CtClass.intType;
                } else if ("char".equalsIgnoreCase(params[typePos].trim())) {
                    paramCtClass[i] = CtClass.charType;
                } else if ("float".equalsIgnoreCase(params[typePos].trim())) {
                    paramCtClass[i] = CtClass.floatType;
                } else if ("double".equalsIgnoreCase(params[typePos].trim())) {
                    paramCtClass[i] = CtClass.doubleType;
                } else if ("boolean".equalsIgnoreCase(params[typePos].trim())) {
                    paramCtClass[i] = CtClass.booleanType;
                } else if ("short".equalsIgnoreCase(params[typePos].trim())) {
                    paramCtClass[i] = CtClass.shortType;
                } else if ("long".equalsIgnoreCase(params[typePos].trim())) {
                    paramCtClass[i] = CtClass.longType;
                } else if ("byte".equalsIgnoreCase(params[typePos].trim())) {
                    paramCtClass[i] = CtClass.byteType;
                } else {
                    //变量是类，泛型等

                        /*
                        * (1) Type
                        * 作为区分参数与参数之间的逗号分隔符的问题，这里要过滤掉如 ArrayList<String>这种情况中的逗号
                        * 在这里不是很好处理，因为没有一个字符是固定出现的
                        *
                        * (2)此处再进行一次泛型的判断，
                        * 同时对泛型的过滤，最后一个判断为
                        * 是原始的类型
                        * */
						/*
							当有多个类型的时候。有的在<>中有；的无；
							params将参数列表括号定义的值一一分开，并存到params数组里
							根据空格为界限
						 * For example com.ai.aif.demo.sample.demo2.bean.Head head
						 * params的格式形式如下:
							com.ai.aif.demo.sample.demo2.bean.Head
						 	head

						 	当 com.ai.aif.demo.sample.demo2.bean.Head<String> head的时候
							 <数组长度为2>
							com.ai.aif.demo.sample.demo2.bean.Head<String>
							head
						 */
                    // arraylist puzzle
						/*判断数组里面的单元是否包含.，参数包含有.的情况比如 加了包名什么的，
						具体值就是在params[typePos+1]对应的单元里面
							因为Type<T1,T2>这种的会将后面的也一起截进来，所以涉及到这种加号替换的事情了*/
                        StringBuilder sb=new StringBuilder(params[typePos++]);
                        boolean append=false;
						while (typePos < params.length) {

							if(params[typePos].length()==0){typePos++;continue;}

							/**
                             * 当包含有点的情况的时候
                             * 因为在解析括号的时候
                             * 将参数列表的括号用逗号分隔的情况会比较麻烦，因为
                             * 好多形如 ArrayList<String> 的参数， 所以会出现解析问题，
                             * */
                            if(append || params[typePos].startsWith(".") || param.endsWith("[]")){
								/**
								 * 当参数是数组是要加上[]标志
								 * */
                                sb.append(params[typePos]);
                            }
                            // The next word is appended when this word is a dot or ends with one,
                            // or while a '<' in the builder is still unclosed.
                            append= ".".equalsIgnoreCase(params[typePos])||params[typePos].endsWith(".")||  (sb.indexOf("<")!=-1 && sb.indexOf(">")==-1);//本次添加有个点，则下次是个包的未完点，或者<之间

                            typePos++;
                        }
                        // Only the span from the first '<' to the first '>' is removed; a '<' with
                        // no '>' is rejected.
                        if(sb.indexOf("<")!=-1){
                            if(sb.indexOf(">")==-1) throw new CannotCompileException("The type string is not availible: "+sb.toString());
                            sb.delete(sb.indexOf("<"),sb.indexOf(">")+1);
                        }
                        if (sb.length()>0 && paramCtClass.length>0) {
                            //获得参数的对应的CtClass 不管有没有包都可以直接获取啊
                            CtClass c = declare.getClassPool().get(sb.toString());
                            paramCtClass[i] = c;
                        }

                }
                i++;
            }
        }
		if(paramCtClass == null ){
			return declare.getDeclaredMethod(identifier);
		}
		return declare.getDeclaredMethod(identifier,paramCtClass);
	}

	/**
	 * 在给定的字符串中，跳过空格或者tab， 获取第一个单词，
	 * 并且由于带有范型的方法，所以如<>，（），[]是要整体获取的。
	 * */
	private static String consumeWord(final String declare, int offset){
		if(offset>=declare.length()) return null;
		char ch;

		while((ch = declare.charAt(offset))==' ' || ch == '\t'){
			offset++;
		}

		char inBracket=0;
		int i;
		for(i=offset;i<declare.length();i++){
			char c=declare.charAt(i);
			if(inBracket==0 && (c==' ' || c=='\t'))
				break;
			else if(inBracket==0 && (c=='(' || c=='<' || c=='[' || c=='{')){
				inBracket=c;
				if(i-offset>0){//前面有这东西
					i--;
					break;
				}
			}
			else if(inBracket=='(' && c==')'){break;}
			else if(c==(inBracket+2)){break;}//加2 就是匹配的括号
		}
		// When the loop ran off the end, i moves back to the last index so that the substring
		// keeps the final character.
		if(i==declare.length())i--;
		return declare.substring(offset,i+1).trim();
	}
}
