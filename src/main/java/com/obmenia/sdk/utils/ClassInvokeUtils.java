/*
 * Reflection helpers that call into optional libraries and framework internals without
 * compile-time links. Each method looks up its target by class name and swallows any exception. A
 * missing library or a changed internal therefore leaves the call a no-op, or makes getIsRoot
 * return false. Only installLeakCanary prints the stack trace.
 */
package com.obmenia.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.Keep;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 类调用工具
 */
@Keep
public class ClassInvokeUtils {

	/*------------------------------------------------------------------------------------------
	 * Leak Canary
	 -----------------------------------------------------------------------------------------*/
	@Keep
	public static void installLeakCanary(android.app.Application application){
		try {
			// Class.forName throws when LeakCanary is absent; the catch then skips installation.
			Class<?> leakClazz = Class.forName("com.squareup.leakcanary.LeakCanary");
			Method installM = leakClazz.getMethod("install", new Class[]{Application.class});
			installM.invoke(null, new Object[]{application});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/*------------------------------------------------------------------------------------------
	 * 幻影系统
	 -----------------------------------------------------------------------------------------*/
	public static boolean getIsRoot(){
		boolean isRoot = false;
		try {
			Class<?> safeManager = Class.forName("com.hardy.safeverify.SafeManager");
			Method isRootMethod = safeManager.getMethod("isRoot");
			// Any failure leaves isRoot false, including a null result, because unboxing null
			// throws inside the try.
			isRoot = (Boolean)isRootMethod.invoke(null);
		} catch (Exception e) {
		}
		return isRoot;
	}

	public static void env(Context ctx, InvocationHandler handler,ClassLoader clsloader){
		try {
			Class<?> safeManager = Class.forName("com.hardy.safeverify.SafeManager");
			Class<?> callbackClass = Class.forName("com.hardy.safeverify.SafeManager$CallBack");
			Method envMethod = safeManager.getMethod("env", Context.class,callbackClass);
			// A dynamic proxy implements the callback interface and forwards every call to the
			// given handler. It is built with the supplied class loader, which must be able to see
			// callbackClass.
			Object callback = Proxy.newProxyInstance(clsloader,new Class[]{callbackClass}, handler);
			envMethod.invoke(null, ctx,callback);
		} catch (Exception e) {
		}
	}
	
	/*------------------------------------------------------------------------------------------
	 * 关闭Android P的隐藏API警告弹窗
	 -----------------------------------------------------------------------------------------*/
	public static void closeAndroidPDialog(){
		try {
			Class clazz = Class.forName("android.content.pm.PackageParser$Package");
			Constructor constructor = clazz.getDeclaredConstructor(new Class[]{String.class});
			constructor.setAccessible(true);
		} catch (Exception e){
		}
		try {
			// Sets mHiddenApiWarningShown to true on the current ActivityThread instance. Where
			// that field does not exist, getDeclaredField throws and nothing changes.
			Class aThread = Class.forName("android.app.ActivityThread");
			Method thread = aThread.getDeclaredMethod("currentActivityThread", new Class[]{});
			thread.setAccessible(true);
			Object currentActivityThread = thread.invoke(null, new Object[]{});
			Field mHiddenApiWarningShown = aThread.getDeclaredField("mHiddenApiWarningShown");
			mHiddenApiWarningShown.setAccessible(true);
			mHiddenApiWarningShown.setBoolean(currentActivityThread, true);
		} catch (Exception e) {
		}
	}
	
	/*------------------------------------------------------------------------------------------
	 * 恢复UnityPlayer并重新触发窗口焦点
	 -----------------------------------------------------------------------------------------*/
	public static void resumeUnityPlayer(Activity activity){
		try{
			// Throws when the Unity activity class is not on the classpath, ending the method
			// before any field lookup.
			Class.forName("com.unity3d.player.UnityPlayerActivity");
			Class<?> clazz = activity.getClass();
			Field field = null;
			// getDeclaredField sees only fields declared on that exact class, so the loop walks up
			// the hierarchy until the field is found or Object is reached.
			while(clazz != Object.class){
				try{
					field = clazz.getDeclaredField("mUnityPlayer");
					break;
				}catch(Exception e){
					clazz = clazz.getSuperclass();
				}
			}
			if(null != field) {
				field.setAccessible(true);
				Object instance = field.get(activity);
				// Resumes the player, then re-sends window focus to the activity. A null field
				// value throws here and is swallowed.
				instance.getClass().getMethod("resume").invoke(instance);
				activity.onWindowFocusChanged(true);
			}
		}catch(Exception e){
		}
	}

	/*------------------------------------------------------------------------------------------
	 * cocos2dx游戏窗口无焦点时补发onWindowFocusChanged
	 -----------------------------------------------------------------------------------------*/
	@Keep
	public static void resumeCocos2dx(Activity activity){
		try{
			// Only a presence check for cocos2dx. Focus is re-sent only when the activity
			// currently lacks window focus.
			Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
			if(null != activity && !activity.hasWindowFocus()) {
				activity.onWindowFocusChanged(true);
			}
		}catch(Exception e){
		}
	}

}
