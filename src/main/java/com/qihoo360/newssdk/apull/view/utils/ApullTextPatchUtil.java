/*
 * Builds styled text from a template containing %s placeholders. Each placeholder is replaced by a
 * value read from app preferences, as described by one entry of a JSON patch, and the value is
 * wrapped in an HTML font tag with that entry's color. The result is rendered with Html.fromHtml.
 * getFormatText splits the template and walks the pieces, patchToArray parses the patch, and
 * getText fetches each value.
 */
package com.qihoo360.newssdk.apull.view.utils;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.Arrays;

import com.qihoo360.newssdk.pref.impl.PrefWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApullTextPatchUtil {
	
	public String key;
	public String color;
	public String mDefault;
	public String type;
	public String xml;
	
	@SuppressWarnings("deprecation")
	public static Spanned getFormatText(Context context,String text, String patch) {
		Spanned result = null;
		if(TextUtils.isEmpty(text)) {
			result = Html.fromHtml("");
		}else if(!TextUtils.isEmpty(patch)&&text.contains("%s")) {
			boolean isEnd = text.endsWith("%s") ? true : false;
			String[] texts = text.split("%s");
			if (isEnd && texts.length > 0) {
				// split without a limit drops trailing empty pieces: for "a %s%s" it gives ["a "],
				// losing a placeholder. Splitting with -1 gives ["a ", "", ""], and dropping the
				// last piece leaves ["a ", ""], one piece per placeholder.
				String[] all = text.split("%s", -1);
				texts = Arrays.copyOf(all, all.length - 1);
			}
			// A template made only of placeholders splits to nothing, and only the first patch
			// entry is shown. If the patch has no entries, control falls through to the empty
			// result below.
			if (texts != null && texts.length == 0 && text.contains("%s")) {// 文本为"%s"
				try {
					JSONArray patchArrry = patchToArray(patch);
					if (patchArrry != null && patchArrry.length() > 0) {
						JSONObject dataObject = (JSONObject) patchArrry.get(0);
						String first = getText(context, dataObject);
						String replace = "<font color='" + dataObject.optString("color") + "'>" + first + "</font>";
						return Html.fromHtml(replace);
					}
				} catch (Exception e) {
					return Html.fromHtml(text);
				}
			}
			if (texts.length > 0) {
				try {
					JSONArray patchArrry = patchToArray(patch);
					String linkText = "";
					for (int i = 0; i < texts.length; i++) {
						String first = "";
						// Without a trailing %s, the last piece is plain text after the final
						// placeholder and takes no patch entry.
						if (i == texts.length - 1 && !isEnd) {// 文本不以"%s"结尾
							linkText += texts[i];
						} else {
							JSONObject dataObject = (JSONObject) patchArrry.get(i);
							first = getText(context, dataObject);
							String replace = "<font color='" + dataObject.optString("color") + "'>" + first + "</font>";
							linkText += texts[i] + replace;
						}
					}
					result = Html.fromHtml(linkText);
				} catch (Exception e) {
					return Html.fromHtml(text);
				}
			} else {
				result = Html.fromHtml("");
			}
		}else {
			result = Html.fromHtml(text);
		}
		return result;
	}

	/**
	 * Expects an object whose text_patch member is the array. Returns null for empty or unparsable
	 * input, or when that member is missing.
	 */
	private static JSONArray patchToArray(String text_patch) {
		JSONArray patchArrry = null;
		if (!TextUtils.isEmpty(text_patch)) {
			try {
				JSONObject jsonObject = new JSONObject(text_patch);
				patchArrry = jsonObject.optJSONArray("text_patch");
			} catch (JSONException e1) {}
		}
		return patchArrry;
	}

	private static String getText(Context context, JSONObject dataObject) {
		String first = "";
		if (dataObject == null) {
			first = "";
		} else {
			String xmlName = dataObject.optString("xml");
			String type = dataObject.optString("type");
			String key = dataObject.optString("key");
			String Default = dataObject.optString("default");
			// A stored value equal to the MIN_VALUE sentinel cannot be told apart from a missing
			// key, so both show the entry's default.
			if ("int".equals(type)) {
				int text = PrefWrapper.getInt(context, key, Integer.MIN_VALUE, xmlName);
				if (text == Integer.MIN_VALUE) {
					first = Default;
				} else {
					first = String.valueOf(text);
				}
			} else if ("float".equals(type)) {
				float text = PrefWrapper.getFloat(context, key, Float.MIN_VALUE, xmlName);
				if (text == Float.MIN_VALUE) {
					first = Default;
				} else {
					first = String.valueOf(text);
				}
			} else if ("long".equals(type)) {
				long text = PrefWrapper.getLong(context, key, Long.MIN_VALUE, xmlName);
				if (text == Long.MIN_VALUE) {
					first = Default;
				} else {
					first = String.valueOf(text);
				}
			} else {
				// Any other or missing type is read as a string, and an empty stored string also
				// falls back to the default.
				String text = PrefWrapper.getString(context, key, "", xmlName);
				if (TextUtils.isEmpty(text)) {
					first = Default;
				} else {
					first = String.valueOf(text);
				}
			}
		}
		return first;
	}
}
