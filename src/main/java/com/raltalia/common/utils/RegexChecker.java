/*
 * Cleans and validates user-entered numbers with regular expressions. getPhoneNum strips a +86 or
 * 0086 prefix and every non-digit, and each is* check requires the whole string to match a
 * pattern.
 */
package com.raltalia.common.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexChecker {

	/**
	 * 去掉+86/0086前缀及非数字字符,取出电话号码
	 * 
	 * @param cell
	 * @return
	 */
	public static String getPhoneNum(String cell) {
		if (cell == null) {
			return "";
		}
		cell = cell.trim();
		if (cell.startsWith("+86")) {
			cell = cell.substring(3);
		} else if (cell.startsWith("0086")) {
			cell = cell.substring(4);
		}
		String rgx = "[^0-9]";

		// After this every character is a digit, so the find below matches the whole remaining
		// string, or an empty one if no digits were left.
		cell = cell.replaceAll(rgx, "");

		Pattern pt = Pattern.compile("([0-9])*");
		Matcher m = pt.matcher(cell.trim());
		m.find();
		String value = m.group();
		return value;
	}

	/**
	 * 判断是否是电话号码表达式
	 * 
	 * @param cellPhoneNr
	 * @return
	 */
	public static boolean isMobileNum(String cellPhoneNr) {
		String chinaMobileRegex = "^0{0,1}(13[4-9]|147|15[0-2]|15[7-9]|18[2378])[0-9]{8}$";
		String uniComRegex = "^0{0,1}(13[0-2]|15[56]|18[56])[0-9]{8}$";
		String teleComRegex = "^0{0,1}(133|153|180|189)[0-9]{8}$";
		String inventedComRegex = "^1(3|4|5|7|8)[0-9]{9}$";
		String wideRangeRegex = "^1(3|4|5|8)[0-9]{9}$";
		
		boolean result1 = startCheck(chinaMobileRegex, cellPhoneNr);
		boolean result2 = startCheck(uniComRegex, cellPhoneNr);
		boolean result3 = startCheck(teleComRegex, cellPhoneNr);
		boolean result4 = startCheck(wideRangeRegex, cellPhoneNr);
		boolean result5 = startCheck(inventedComRegex, cellPhoneNr);
		// The non-short-circuit | runs all five checks. The last two accept any 11-digit number
		// starting with 13, 14, 15, 17 or 18, while the first three also allow a leading 0.
		return result1|result2|result3|result4|result5;
	}

	
	private static boolean startCheck(String reg, String string) {
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(string);
		return matcher.matches();
	}
	
	/**
	 * 是否是短信验证码 验证
	 * 
	 * @param code 短信验证码
	 * @return
	 */
	public static boolean isValidCode(String code) {
		
		String reg = "^\\d{6}$"; // 6位数字  
		
		return startCheck(reg, code);
	}
	
	/**
	 * 是否是合格的QQ
	 * @param code
	 * @return
	 */
	public static boolean isValidQq(String code) {
		
		String reg = "^\\d{9}$"; // 9位数字  
		
		return startCheck(reg, code);
	}
}
