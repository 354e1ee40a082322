/*
 * Turns an object into Base64 text through Java serialization and back; StringToObject reads what
 * ObjectToString writes. When serialization or reading fails inside the try, the stack trace is
 * printed and null is returned, so callers should check for null.
 */
package com.common.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectUtil {

	/**
	 * 对象转字符串
	 * @param object Object对象
	 * @return String字符串
	 */
	public static String ObjectToString(Object object){
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		String string=null;
		try {
			ObjectOutputStream obj=new ObjectOutputStream(baos);
			obj.writeObject(object);
			string=new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return string;
	}
	
	/**
	 * 字符串转对象
	 * @param str
	 * @return
	 */
	public static Object StringToObject(String str){
		// Invalid Base64 throws IllegalArgumentException here, outside the try, so it reaches the
		// caller.
		byte[] bsByte=Base64.decode(str, Base64.DEFAULT);
		ByteArrayInputStream bais=new ByteArrayInputStream(bsByte);
		Object o=null;
		try {
			ObjectInputStream ois=new ObjectInputStream(bais);
			o=ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}
	
}
