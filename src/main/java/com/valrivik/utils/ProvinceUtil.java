/*
 * Maps a province name, as it reads in the app's own string resources, to the abbreviation at a
 * fixed position in the R.array.province string array. The lookup compares the input against 31
 * named string resources in turn, so the order of that array must match the order of the branches
 * below.
 */
package com.valrivik.utils;

import android.content.Context;

import com.valrivik.R;

/**
 * Holds a Context because every comparison string and the abbreviation array are resolved at call
 * time, so results follow whatever resources that Context resolves.
 */
public class ProvinceUtil {

	/**
	 * Used on each call to getProvinceAbbr and kept for the life of the instance.
	 */
	private Context mContext;
	
	public ProvinceUtil(Context mContext){
		this.mContext = mContext;
	}
	
	/**
	 * Returns the array entry for the first matching name, or null when nothing matches;
	 * String.equals is used, so any difference in case, spacing or extra text prevents a match.
	 * For example, input equal to the R.string.zhejiang text yields index 2 of R.array.province.
	 * Only one branch runs, so the array is loaded at most once per call.
	 */
	public String getProvinceAbbr(String provinceName){
		String abbr = null;
		
		// A null name returns null at once, before any resource access.
		if(provinceName == null)
			return abbr;
		
		// The branch index is the array position, from beijing at 0 to xizang at 30; shanxi_s and
		// shanxi_xian are distinct keys mapped to 6 and 19. Adding or reordering a province means
		// changing the array and these indexes together, or names map to the wrong abbreviation,
		// or throw ArrayIndexOutOfBoundsException when the array is shorter.
		if(provinceName.equals(mContext.getString(R.string.beijing)))
			abbr = mContext.getResources().getStringArray(R.array.province)[0];
		
		else if(provinceName.equals(mContext.getString(R.string.shanghai)))
			abbr = mContext.getResources().getStringArray(R.array.province)[1];
		
		else if(provinceName.equals(mContext.getString(R.string.zhejiang)))
			abbr = mContext.getResources().getStringArray(R.array.province)[2];
		
		else if(provinceName.equals(mContext.getString(R.string.jiangsu)))
			abbr = mContext.getResources().getStringArray(R.array.province)[3];
		
		else if(provinceName.equals(mContext.getString(R.string.guangdong)))
			abbr = mContext.getResources().getStringArray(R.array.province)[4];
		
		else if(provinceName.equals(mContext.getString(R.string.shandong)))
			abbr = mContext.getResources().getStringArray(R.array.province)[5];
		
		else if(provinceName.equals(mContext.getString(R.string.shanxi_s)))
			abbr = mContext.getResources().getStringArray(R.array.province)[6];
		
		else if(provinceName.equals(mContext.getString(R.string.hebei)))
			abbr = mContext.getResources().getStringArray(R.array.province)[7];
		
		else if(provinceName.equals(mContext.getString(R.string.henan)))
			abbr = mContext.getResources().getStringArray(R.array.province)[8];
		
		else if(provinceName.equals(mContext.getString(R.string.sichuan)))
			abbr = mContext.getResources().getStringArray(R.array.province)[9];
		
		else if(provinceName.equals(mContext.getString(R.string.chongqing)))
			abbr = mContext.getResources().getStringArray(R.array.province)[10];
		
		else if(provinceName.equals(mContext.getString(R.string.liaoning)))
			abbr = mContext.getResources().getStringArray(R.array.province)[11];
		
		else if(provinceName.equals(mContext.getString(R.string.jilin_s)))
			abbr = mContext.getResources().getStringArray(R.array.province)[12];
		
		else if(provinceName.equals(mContext.getString(R.string.heilongjiang)))
			abbr = mContext.getResources().getStringArray(R.array.province)[13];
		
		else if(provinceName.equals(mContext.getString(R.string.anhui)))
			abbr = mContext.getResources().getStringArray(R.array.province)[14];
		
		else if(provinceName.equals(mContext.getString(R.string.hubei)))
			abbr = mContext.getResources().getStringArray(R.array.province)[15];
		
		else if(provinceName.equals(mContext.getString(R.string.hunan)))
			abbr = mContext.getResources().getStringArray(R.array.province)[16];
		
		else if(provinceName.equals(mContext.getString(R.string.fujian)))
			abbr = mContext.getResources().getStringArray(R.array.province)[17];
		
		else if(provinceName.equals(mContext.getString(R.string.jiangxi)))
			abbr = mContext.getResources().getStringArray(R.array.province)[18];

		else if(provinceName.equals(mContext.getString(R.string.shanxi_xian)))
			abbr = mContext.getResources().getStringArray(R.array.province)[19];
		
		else if(provinceName.equals(mContext.getString(R.string.gansu)))
			abbr = mContext.getResources().getStringArray(R.array.province)[20];
		
		else if(provinceName.equals(mContext.getString(R.string.ningxia)))
			abbr = mContext.getResources().getStringArray(R.array.province)[21];
		
		else if(provinceName.equals(mContext.getString(R.string.neimenggu)))
			abbr = mContext.getResources().getStringArray(R.array.province)[22];
		
		else if(provinceName.equals(mContext.getString(R.string.tianjin_s)))
			abbr = mContext.getResources().getStringArray(R.array.province)[23];
		
		else if(provinceName.equals(mContext.getString(R.string.guizhou_s)))
			abbr = mContext.getResources().getStringArray(R.array.province)[24];
		
		else if(provinceName.equals(mContext.getString(R.string.yunnan)))
			abbr = mContext.getResources().getStringArray(R.array.province)[25];
		
		else if(provinceName.equals(mContext.getString(R.string.guangxi)))
			abbr = mContext.getResources().getStringArray(R.array.province)[26];
		
		else if(provinceName.equals(mContext.getString(R.string.hainan)))
			abbr = mContext.getResources().getStringArray(R.array.province)[27];
		
		else if(provinceName.equals(mContext.getString(R.string.qinghai)))
			abbr = mContext.getResources().getStringArray(R.array.province)[28];
		
		else if(provinceName.equals(mContext.getString(R.string.xinjiang)))
			abbr = mContext.getResources().getStringArray(R.array.province)[29];
		
		else if(provinceName.equals(mContext.getString(R.string.xizang)))
			abbr = mContext.getResources().getStringArray(R.array.province)[30];
	
		// Still null if none of the 31 names matched.
		return abbr;
	}

}
