/*
 * Fills bean objects from the server's JSON through reflection. convertJsonToModel walks the
 * bean's class and its superclasses and copies each matching key into the field of that name.
 * getList makes one bean per element of a JSON array, and the typed get methods only choose the
 * bean class. getScoketContact instead writes each contact into the local database through
 * DBOperation.
 */
package com.galvomex.unit.net;

import android.content.Context;

import com.galvomex.bean.CUAmountLogInfo;
import com.galvomex.bean.MaterialModel;
import com.galvomex.bean.NoticeInfo;
import com.galvomex.bean.OrderInfo;
import com.galvomex.bean.OrderModel;
import com.galvomex.bean.OrderPriceModel;
import com.galvomex.db.DBOperation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * Turns the server's JSON into beans: each key fills the field of the same name.
 */
public class JsonData {

	/**
	 * Sets every field of model whose name is a key of json, converting numbers written as text;
	 * keys without a field, nulls and values that do not convert are left out.
	 */
	public static void convertJsonToModel(Object model, JSONObject json) {
		// The walk stops at Object, so superclass fields are filled too. A key that matches a
		// field in two classes fills both fields.
		for (Class<?> c = model.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				String key = field.getName();
				// Static fields are skipped, and a JSON null leaves the field at its current
				// value.
				if (Modifier.isStatic(field.getModifiers()) || !json.has(key) || json.isNull(key))
					continue;
				field.setAccessible(true);
				Class<?> type = field.getType();
				try {
					// Numbers are read through their text, so both 5 and "5" work. An int field
					// accepts "5.7" and drops the fraction, giving 5.
					if (type == int.class)
						field.setInt(model, (int) Double.parseDouble(json.getString(key)));
					else if (type == float.class)
						field.setFloat(model, Float.parseFloat(json.getString(key)));
					else if (type == double.class)
						field.setDouble(model, Double.parseDouble(json.getString(key)));
					else if (type == long.class)
						field.setLong(model, Long.parseLong(json.getString(key)));
					else if (type == boolean.class)
						field.setBoolean(model, json.getBoolean(key));
					else if (type == String.class)
						field.set(model, json.getString(key));
				} catch (Exception e) {
					// A value that does not convert skips only that field; the other fields are
					// still filled.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Each bean class needs a no-argument constructor for newInstance. Any failure, including
	 * invalid JSON, ends the loop and returns the beans made so far, which may be none.
	 */
	private static <T> ArrayList<T> getList(String data, Class<T> type) {
		ArrayList<T> list = new ArrayList<T>();
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				T model = type.newInstance();
				convertJsonToModel(model, array.getJSONObject(i));
				list.add(model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static ArrayList<OrderModel> getOrderSingleInfos(Context context, String data) {
		return getList(data, OrderModel.class);
	}

	public static ArrayList<OrderInfo> getOrderInfos(Context context, String data) {
		return getList(data, OrderInfo.class);
	}

	public static ArrayList<OrderPriceModel> getOrderPriceModels(Context context, String data) {
		return getList(data, OrderPriceModel.class);
	}

	public static ArrayList<MaterialModel> getMaterialModels(Context context, String data) {
		return getList(data, MaterialModel.class);
	}

	public static ArrayList<CUAmountLogInfo> getAmountInfos(Context context, String data) {
		return getList(data, CUAmountLogInfo.class);
	}

	public static ArrayList<NoticeInfo> getNoticeInfos(Context context, String data) {
		return getList(data, NoticeInfo.class);
	}

	/**
	 * Stores the contact list the chat server sends: {"contacts":[{"id":..,"name":..}]}.
	 */
	public static void getScoketContact(Context context, String data) {
		try {
			// A missing "contacts" key or invalid JSON saves nothing. An error on one element
			// stops the loop but keeps the contacts saved before it. A missing name is saved as
			// "".
			JSONArray contacts = new JSONObject(data).getJSONArray("contacts");
			for (int i = 0; i < contacts.length(); i++) {
				JSONObject contact = contacts.getJSONObject(i);
				DBOperation.saveContact(context, contact.getString("id"), contact.optString("name"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
