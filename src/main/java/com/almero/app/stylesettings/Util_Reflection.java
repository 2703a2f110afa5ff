package com.almero.app.stylesettings;

import android.content.Context;
import android.util.Log;

import dalvik.system.PathClassLoader;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;

public class Util_Reflection {
	
	private static final String tag = "Util_Reflection";
	private static final HashMap<String, Class<?> > sClassMap = new HashMap<String, Class<?> >();			//Class관리
	private static final HashMap<String, ClassLoader > sClassLoaderMap = new HashMap<String, ClassLoader>();//ClassLoader관리
	private static final HashMap<String, Method > methodMap = new HashMap<String, Method>();				//Method관리
	
	/**
	 * 여러 패키지의 컨텍스트에서 Class를 불러 올수 있도록 하였음
	 * @param context 컨텍스트
	 * @param cname 불러오는 Class의 전체 이름
	 * @return Class형, 찾지 못하면 null
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Class<?> loadClassETC(
			Context context, 
			String cname
	)
	{
		
		Class<?> clazz = sClassMap.get(cname);
		if(clazz == null) {
			Log.e(tag,"not loaded class !! ");
			try {
				Log.e(tag,"load from context !! ");
				clazz = context.getClassLoader().loadClass(cname);
			} catch (ClassNotFoundException e) {
				Log.e(tag,"class not exist!! ");
				Log.e(tag,"load from ETC Context!! ");
				try {
						String pname = (cname.substring(0,cname.lastIndexOf(".")));
						Log.i(tag, "loadClassETC pname " + pname);
					 
						ClassLoader cl = sClassLoaderMap.get(pname);
						
						if(cl == null) {
							Log.e(tag,"not loaded classLoader !! ");
							String sourceDexFile = context.getPackageManager().getApplicationInfo(pname,0).sourceDir;
							Log.i(tag, "loadClassETC sourceDexFile " + sourceDexFile);
							cl = new PathClassLoader(sourceDexFile, context.getClassLoader());
							sClassLoaderMap.put(pname, cl);
						}
						else {
							Log.i(tag,"loaded classLoader !! ");
						}
						
						Log.i(tag, "cl "+cl);
						clazz =cl.loadClass(cname);
					} catch (Exception ex) {
						Log.i(tag,"Exception "+ex.toString());
						ex.printStackTrace();
					}
				}
				 Log.i(tag,"class "+clazz);
				 sClassMap.put(cname, clazz);
			}
		 else {
			 Log.i(tag,"loaded class !! ");
			 Log.i(tag,"clazz "+clazz);
		 }
		return clazz;
	}
	
	/**
	 * method 얻기
	 * @param c Method를 포함하고 있는 Class
	 * @param m 불러오고자 하는 method 이름
	 * @param signer method parameter 타입
	 * @return method
	 */
	@SuppressWarnings( { "unchecked", "rawtypes" } )
	static Method getFuncMethod(
			  Class<?> c, 
			  String m, 
			  Class[] signer
	)
	{
		String msign = c.getName() + "#" + m + Arrays.toString(signer);
		Method method = methodMap.get(msign);
		if(method == null){
			Log.e(tag,"not loaded method !! ");
			try{
				Log.i(tag,"funcName" + " " + m);
				method =c.getDeclaredMethod(m,signer);
				
				methodMap.put(msign,method);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		else{
			Log.i(tag,"loaded method !! ");
		}
		Log.i(tag,"GET method = " + method );
		
		return method;
	}
	
	/**
	 * 리플랙션 메소드
	 * @param context 컨텍스트
	 * @param className Class name
	 * @param methodName method name
	 * @param signer method parameter type
	 * @param params method parameter
	 * @return 실행결과
	 */
	@SuppressWarnings({ "rawtypes" })
	public static Object invokeMethod (
			Context context,
			String className, 
			String methodName, 
			Class[] signer, 
			Object[] params
		)
	{
		Object o = null;
		try{
			Class<?> clazz = loadClassETC(context, className);		//Class 불러오기
			if(clazz != null){
				Method method = getFuncMethod(clazz,methodName,signer);		//Method불러오기
				if(method != null) {
					o = method.invoke(null, params);
				}
			}

		}catch(Exception e){
			e.printStackTrace();
		}
		return o;
	}
	
	/**
	 * 미리 만들어진 Classloader를 넣어주는 Setter
	 * @param pname 패키지(Context)의 이름
	 * @param cl 패키지(Context)의 Classloader
	 */
	public static void putClassLoader(
			String pname, 
			ClassLoader cl
	)
	{
		sClassLoaderMap.put(pname, cl);
	}

	/**
	 * 저장된 Classloader를 돌려주는 Getter
	 * @param pname 패키지(Context)의 이름
	 * @return 패키지(Context)의 Classloader, 없으면 null
	 */
	public static ClassLoader getClassLoader(String pname
	)
	{
		return sClassLoaderMap.get(pname);
	}	


}
