/*
 * Builds a SpannableString in which each regex match that equals a drawable field name is drawn as
 * a 20dp square image aligned to the text bottom; all other text stays as it was.
 */
package com.obrania.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.obrania.app.R;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil {

	private ExpressionUtil() {
	}

	/**
	 * 把文字中的表情名(emoji_001等)换成表情图片，其余文字不变
	 */
	public static SpannableString getExpressionString(Context context, CharSequence str, String regex) {
		SpannableString spannableString = new SpannableString(str);
		Matcher matcher = Pattern.compile(regex).matcher(spannableString);
		// Computed once per call; at density 2, 20dp is 40 px.
		int size = AppUtil.dip2px(context, 20);
		while (matcher.find()) {
			String key = matcher.group();
			try {
				// 和表情面板一样按名字反射取资源id
				Field field = R.drawable.class.getDeclaredField(key);
				int resId = field.getInt(null);
				Drawable drawable = context.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, size, size);
				spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
						matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return spannableString;
	}
}
