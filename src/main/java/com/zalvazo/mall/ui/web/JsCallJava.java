/*
 * Exposes a class's public static methods whose first parameter is a WebView to page scripts,
 * through a generated JavaScript object stored on window under injectedName. The constructor
 * collects those methods and builds the preload script, which the page must run first. That script
 * turns each stub call into a JSON message passed to prompt(). call takes that message text,
 * matches a method by name and argument types, converts the arguments, invokes the method, and
 * returns the JSON text that the script parses as the prompt's return value.
 */
package com.zalvazo.mall.ui.web;

import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 把一个类的公开静态方法（第一个参数为WebView）注入页面：页面经prompt()传来
 * {"method":名称,"types":[参数类型],"args":[参数]}，这里按名称和参数类型找到方法并调用，
 * 返回{"code":200,"result":结果}，出错时code为500，result为错误信息。
 */
public class JsCallJava {
	private final String injectedName;
	/**
	 * Overloads that share a name are all kept; findMethod chooses among them by parameter types.
	 */
	private final List<Method> methods = new ArrayList<Method>();
	private final String preloadInterfaceJS;

	public JsCallJava(String injectedName, Class injectedCls) {
		this.injectedName = injectedName;
		// A set, so each name gets one JavaScript stub even when it has overloads; insertion order
		// keeps the generated script stable.
		Set<String> names = new LinkedHashSet<String>();
		for (Method method : injectedCls.getDeclaredMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (Modifier.isPublic(method.getModifiers()) && Modifier.isStatic(method.getModifiers())
					&& types.length > 0 && types[0] == WebView.class) {
				methods.add(method);
				names.add(method.getName());
			}
		}
		// In the script, function arguments are stored in queue and sent as their index, and
		// undefined becomes null with the type 'null'. callback removes a function from queue on
		// first use, so each passed function can be called back at most once. A reply whose code
		// is not 200 is thrown as an Error in the page.
		StringBuilder js = new StringBuilder("javascript:(function(w){var o={queue:[],")
				.append("callback:function(i){var f=o.queue[i];delete o.queue[i];")
				.append("if(f){f.apply(w,Array.prototype.slice.call(arguments,1));}},")
				.append("call:function(m,a){var t=[],v=[];for(var i=0;i<a.length;i++){var x=a[i],y=typeof x;")
				.append("if(x===null||y==='undefined'){y='null';x=null;}")
				.append("else if(y==='function'){o.queue.push(x);x=o.queue.length-1;}")
				.append("t.push(y);v.push(x);}")
				.append("var r=JSON.parse(prompt(JSON.stringify({method:m,types:t,args:v})));")
				.append("if(r.code!==200){throw new Error(").append("'").append(injectedName)
				.append(" call error: '+r.result);}return r.result;}};");
		// Each stub forwards its arguments as an array; for example obj.foo('a',1) sends
		// {method:'foo',types:['string','number'],args:['a',1]}.
		for (String name : names) {
			js.append("o.").append(name).append("=function(){return o.call('").append(name)
					.append("',Array.prototype.slice.call(arguments,0));};");
		}
		preloadInterfaceJS = js.append("w.").append(injectedName).append("=o;})(window);").toString();
	}

	public String getPreloadInterfaceJS() {
		return preloadInterfaceJS;
	}

	public String call(WebView webView, String jsonStr) {
		try {
			JSONObject req = JSON.parseObject(jsonStr);
			String name = req.getString("method");
			JSONArray types = req.getJSONArray("types");
			JSONArray args = req.getJSONArray("args");
			Method method = findMethod(name, types);
			if (method == null) {
				return result(500, "not found method " + name + " with parameters " + types);
			}
			Class<?>[] paramTypes = method.getParameterTypes();
			Object[] values = new Object[paramTypes.length];
			// Slot 0 always gets the WebView, so the page's arguments fill slots 1 onward, shifted
			// by one.
			values[0] = webView;
			for (int i = 1; i < values.length; i++) {
				values[i] = convert(webView, paramTypes[i], types.getString(i - 1), args.get(i - 1));
			}
			// The methods are static, so invoke gets null as its target; a void method gives a
			// null result.
			return result(200, method.invoke(null, values));
		} catch (InvocationTargetException e) {
			e.getCause().printStackTrace();
			return result(500, "method failed: " + e.getCause());
		} catch (Exception e) {
			e.printStackTrace();
			return result(500, "call failed: " + e);
		}
	}

	private Method findMethod(String name, JSONArray types) {
		for (Method method : methods) {
			Class<?>[] paramTypes = method.getParameterTypes();
			// The parameter count must be one more than the page's argument count because of the
			// WebView slot.
			if (!method.getName().equals(name) || paramTypes.length != types.size() + 1) {
				continue;
			}
			boolean match = true;
			// The first method whose later parameters all fit wins; the order comes from
			// getDeclaredMethods, which has no fixed order.
			for (int i = 1; i < paramTypes.length && match; i++) {
				match = fits(paramTypes[i], types.getString(i - 1));
			}
			if (match) {
				return method;
			}
		}
		return null;
	}

	private static boolean fits(Class<?> type, String jsType) {
		// JS null fits any object type but no primitive. A number fits int, long or double and
		// their wrappers, a plain object fits only JSONObject, and a function fits only
		// JsCallback. Any other type string matches nothing.
		if ("null".equals(jsType)) {
			return !type.isPrimitive();
		} else if ("string".equals(jsType)) {
			return type == String.class;
		} else if ("number".equals(jsType)) {
			return type == int.class || type == long.class || type == double.class
					|| type == Integer.class || type == Long.class || type == Double.class;
		} else if ("boolean".equals(jsType)) {
			return type == boolean.class || type == Boolean.class;
		} else if ("object".equals(jsType)) {
			return type == JSONObject.class;
		}
		return "function".equals(jsType) && type == JsCallback.class;
	}

	private Object convert(WebView webView, Class<?> type, String jsType, Object arg) {
		if (arg == null) {
			return null;
		} else if ("function".equals(jsType)) {
			// The number sent for a function is its index in the page's queue, wrapped here so
			// Java can call it later.
			return new JsCallback(webView, injectedName, ((Number) arg).intValue());
		} else if (type == int.class || type == Integer.class) {
			// JSON numbers can arrive as different Number types, so each is narrowed through
			// Number; for example 3.7 passed to an int parameter becomes 3.
			return ((Number) arg).intValue();
		} else if (type == long.class || type == Long.class) {
			return ((Number) arg).longValue();
		} else if (type == double.class || type == Double.class) {
			return ((Number) arg).doubleValue();
		}
		return arg;
	}

	/**
	 * Builds the reply the page script parses, for example {"code":200,"result":"ok"}.
	 */
	private static String result(int code, Object result) {
		JSONObject json = new JSONObject();
		json.put("code", code);
		json.put("result", result);
		return JSON.toJSONString(json);
	}
}
