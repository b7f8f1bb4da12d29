/*
 * Holds static lookup data and helpers for lottery draws: prize tier names and default prize
 * amounts per game, a game id to logo drawable mapping, a game id to Chinese display name mapping,
 * and a renderer that writes numbers into a TextView, highlighting those found in a comparison
 * string. Each game's AWARDS and AMOUNT arrays are paired by index, so entry i of one describes
 * the same tier as entry i of the other. The two arrays must stay the same length because callers
 * index both with one counter. No state is held except these public static arrays, which any
 * caller can reassign or modify.
 */
package net.taltaria.lottery.modules.lotterynumber;

import android.text.Html;
import android.widget.TextView;

import net.taltaria.common.R;

public class LotteryNumberUtils {

	public static int PAGE_NUMBER = 20;

	/**
	 * Amounts are display strings with thousands separators, not numbers. For the first three
	 * tiers, the detail screen replaces them with server values when the server sends them. Later
	 * tiers are shown exactly as listed here.
	 */
	public static String[] SD_AWARDS_ARRAY = { "直选", "组选3", "组选6" };
	public static String[] SD_AMOUNT_ARRAY = { "1,040", "346", "173" };

	public static String[] P3_AWARDS_ARRAY = { "直选", "组选3", "组选6" };
	public static String[] P3_AMOUNT_ARRAY = { "1,040", "346", "173" };

	public static String[] P5_AWARDS_ARRAY = { "一等奖" };
	public static String[] P5_AMOUNT_ARRAY = { "100,000" };

	public static String[] SSQ_AWARDS_ARRAY = { "一等奖", "二等奖", "三等奖", "四等奖",
			"五等奖", "六等奖" };

	public static String[] SSQ_AMOUNT_ARRAY = { "0", "0", "3,000", "200", "10",
			"5" };

	public static String[] DLT_AWARDS_ARRAY = { "一等奖", "二等奖", "三等奖", "四等奖",
			"五等奖", "六等奖" };

	public static String[] DLT_AMOUNT_ARRAY = { "0", "0", "0", "200", "10", "5" };

	public static String[] QXC_AWARDS_ARRAY = { "特等奖", "一等奖", "二等奖", "三等奖",
			"四等奖", "五等奖" };

	public static String[] QXC_AMOUNT_ARRAY = { "0", "0", "1,800", "300", "20",
			"5" };

	public static String[] QLC_AWARDS_ARRAY = { "一等奖", "二等奖", "三等奖", "四等奖",
			"五等奖", "六等奖", "七等奖" };

	public static String[] QLC_AMOUNT_ARRAY = { "0", "0", "0", "200", "50", "10",
			"5" };
	
	/**
	 * Null or unrecognised ids fall back to the generic icon, and "sjh" maps to that same icon
	 * explicitly. Only "p5" selects the five-digit logo, so "pl5" gets the generic icon.
	 */
	public static int getResidByLotid(String lotId){
		int resid = R.drawable.icon;
		if ("3d".equals(lotId)) {
			resid = R.drawable.logo_3d;
		} else if ("sjh".equals(lotId)) {
			resid = R.drawable.icon;
		} else if ("pl3".equals(lotId) || "p3".equals(lotId)) {
			resid = R.drawable.logo_pl3;
		} else if ("p5".equals(lotId)) {
			resid = R.drawable.logo_pl5;
		} else if ("ssq".equals(lotId)) {
			resid = R.drawable.logo_ssq;
		} else if ("dlt".equals(lotId)) {
			resid = R.drawable.logo_dlt;
		} else if ("qlc".equals(lotId)) {
			resid = R.drawable.logo_qlc;
		} else if ("qxc".equals(lotId)) {
			resid = R.drawable.logo_qxc;
		}
		return resid;
	}
	
	/**
	 * Null becomes an empty string. Matching uses equals on the literal, so it is case-sensitive:
	 * "SSQ" is returned as it is.
	 */
	public static String changeLotidToChinseseName(String lotid) {
		// unknown ids are returned unchanged
		String Chinsese = lotid;
		if (lotid == null) {
			Chinsese = "";
		} else if ("ssq".equals(lotid)) {
			Chinsese = "双色球";
		} else if ("3d".equals(lotid)) {
			Chinsese = "福彩3D";
		} else if ("sjh".equals(lotid)) {
			Chinsese = "福彩3D试后";
		} else if ("pl3".equals(lotid) || "p3".equals(lotid)) {
			Chinsese = "排列三";
		} else if ("pl5".equals(lotid) || "p5".equals(lotid)) {
			Chinsese = "排列五";
		} else if ("dlt".equals(lotid)) {
			Chinsese = "大乐透";
		} else if ("qxc".equals(lotid)) {
			Chinsese = "七星彩";
		} else if ("qlc".equals(lotid)) {
			Chinsese = "七乐彩";
		} else if ("qlc".equals(lotid)) {
			Chinsese = "七乐彩";
		} else if ("cqssc".equals(lotid)) {
			Chinsese = "重庆时时彩";
		} else if ("cqssc_qs".equals(lotid)) {
			Chinsese = "重庆时时彩前三";
		} else if ("cqssc_zs".equals(lotid)) {
			Chinsese = "重庆时时彩中三";
		}  else if ("cqssc_hs".equals(lotid)) {
			Chinsese = "重庆时时彩后三";
		} else if ("jxssc".equals(lotid)) {
			Chinsese = "江西时时彩";
		} else if ("jxssc_qs".equals(lotid)) {
			Chinsese = "江西时时彩前三";
		} else if ("jxssc_zs".equals(lotid)) {
			Chinsese = "江西时时彩中三";
		} else if ("jxssc_hs".equals(lotid)) {
			Chinsese = "江西时时彩后三";
		} else if ("xjssc".equals(lotid)) {
			Chinsese = "新疆时时彩";
		} else if ("xjssc_qs".equals(lotid)) {
			Chinsese = "新疆时时彩前三";
		} else if ("xjssc_zs".equals(lotid)) {
			Chinsese = "新疆时时彩中三";
		} else if ("xjssc_hs".equals(lotid)) {
			Chinsese = "新疆时时彩后三";
		} else if ("tjssc".equals(lotid)) {
			Chinsese = "天津时时彩";
		} else if ("tjssc_qs".equals(lotid)) {
			Chinsese = "天津时时彩前三";
		} else if ("tjssc_zs".equals(lotid)) {
			Chinsese = "天津时时彩中三";
		} else if ("tjssc_hs".equals(lotid)) {
			Chinsese = "天津时时彩后三";
		}
		return Chinsese;
	}
	/**
	 * 为Textview设置值，与比较值中出现的数字高亮显示
	 * 
	 * @param tv
	 *            textview对象
	 * @param content
	 *            内容，以空格分隔；无空格时按单个字符拆分
	 * @param compareContent
	 *            用于比较的值
	 */
	public static void setLoteryNumberTextView(TextView tv, String content,
			String compareContent) {
		// If either argument is null, the TextView is left untouched. With nothing to compare, the
		// content is shown plain.
		if (compareContent == null || content == null) {
			return;
		} else if (compareContent.length() == 0) {
			tv.setText(content);
			return;
		}

		// Content with no spaces is treated as one number per character, so "123" becomes "1 2 3"
		// before splitting.
		if (content.indexOf(" ") == -1) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < content.length(); i++) {
				if (buffer.length() > 0) {
					buffer.append(" ");
				}
				buffer.append(content.charAt(i) + "");
			}
			content = buffer.toString();
		}
		// The split is on a single space, so two consecutive spaces produce an empty token. An
		// empty token is always highlighted, because indexOf("") returns 0.
		String[] strs = content.split(" ");

		String colorHightlight = "#98152a";
		String colorNormal = "#999999";

		String color = null;
		StringBuffer sb = new StringBuffer();
		sb.append("<html><body>");
		for (int i = 0; i < strs.length; i++) {
			// Highlighting is a substring test, not an exact token match. With compareContent
			// "1,12,30", the token "2" is highlighted because "12" contains it.
			color = compareContent.indexOf(strs[i]) > -1 ? colorHightlight
					: colorNormal;
			sb.append("<bold><font size=17px color='" + color + "'>");
			sb.append(strs[i]);
			sb.append("</font></bold>");
		}
		sb.append("</body></html>");

		// Html.fromHtml converts the built markup into styled text, and the per-token font colour
		// carries the highlight.
		tv.setText(Html.fromHtml(sb.toString()));
	}
}
