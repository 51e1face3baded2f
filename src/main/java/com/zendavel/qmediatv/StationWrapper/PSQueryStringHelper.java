/*
 * Builds query-string filter fragments through a chainable builder. Each add method stores one
 * fragment in a HashMap keyed by its parameter prefix, so calling the same method again replaces
 * the earlier fragment. The exceptions are addRating and addTAG, which extend the stored value
 * with ";"-separated entries. build joins the fragments in HashMap iteration order, which need not
 * match the order of the add calls.
 */
package com.zendavel.qmediatv.StationWrapper;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class PSQueryStringHelper {


	public static class FilterStringBuilder{
		HashMap<String,String> filterStringSet;
		public FilterStringBuilder() {
			filterStringSet = new HashMap<String, String>();
		}
		public FilterStringBuilder addRating(float rate)
		{
			return addRating(rate, 1);
		}
		public FilterStringBuilder addRating(float rate,int compareType){
			// Scales a 0–5 star rating to 0–100 and truncates the result, so 3.5 gives 350/5 = 70.
			int rateNumber = (int)((rate * 100)/5);
			String rateNumberString = Integer.toString(rateNumber);
			// A later rating is joined to the first, so adding 1 and then 4 gives "&m=20;80".
			String rateString = filterStringSet.get("&m=");
			if(rateString!=null)
			{
				rateString=rateString+";"+rateNumberString;
			}
			else
			{
				rateString="&m="+rateNumber;
			}
			
			
			filterStringSet.put("&m=", rateString);
			return this;
		}
		
		public FilterStringBuilder addTimeRange(long time,long timeEnd){
			// A start of -1 adds no date filter at all, and an end of -1 leaves a single date with
			// no "-" part. Both are millisecond timestamps, formatted in the default time zone.
			if(time!=-1)
			{
				SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy/MM/dd");
				String timeRangeString = "&r=" + simpleDateFormat.format(
						new Date(time)).toString();
				if(timeEnd!=-1)
				{
					timeRangeString = timeRangeString + "-"
							+ simpleDateFormat.format(
							new Date(timeEnd)).toString();
				}
				filterStringSet.put("&r=", timeRangeString);
			}
			return this;
		}
		
		public FilterStringBuilder addFileSize(int fileSize,String fileSizeUnit,int compareType){
			
			BigInteger fSize=new BigInteger(Integer.toString(fileSize));
			BigInteger kb=new BigInteger("1024");
			BigInteger bigIntFileSize;
			String compareTypeStr=getCompareString(compareType);
			// Any unit other than "MB" and "GB", including "KB", multiplies by 1024. BigInteger
			// keeps large sizes exact: 4 GB is 4294967296, which is past int range. For 5, "MB"
			// and compareType 2 the fragment is "&fs=%3E5242880".
			switch (fileSizeUnit) {
			case "MB":
				bigIntFileSize=kb.pow(2);
				break;
			case "GB":
				bigIntFileSize=kb.pow(3);
				break;
			default:
				bigIntFileSize=kb;
				break;
			}
			
			String filterString="&fs="+compareTypeStr+fSize.multiply(bigIntFileSize).toString();
			filterStringSet.put("&fs=", filterString);
			return this;
		}
		
		
		public FilterStringBuilder addTitle(String title){
			String mtString=new String(title);
			try {
				mtString = URLEncoder.encode(title,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String filterString="&mt="+mtString;
			filterStringSet.put("&mt=", filterString);
			return this;
		}
		
	
		public FilterStringBuilder addCameraMaker(String cameraMaker){
			
			// Camera maker and color label are inserted as given, without the URL encoding applied
			// to title, tag and description.
			String filterString="&maker="+cameraMaker;
			filterStringSet.put("&maker=", filterString);
			return this;
		}
		public FilterStringBuilder addColorLabel(String colorLabel){
			
			String filterString="&l="+colorLabel;
			filterStringSet.put("&l=", filterString);
			return this;
		}
		public FilterStringBuilder addTAG(String tagItem){
			String detailTagItem=tagItem;
			try {
				detailTagItem = URLEncoder.encode(tagItem,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String filterString=null;
			// Once a tag exists, a raw "//tagged" or "//untagged" replaces the whole list,
			// unencoded. Other tags are encoded and appended with ";", so "a" then "b c" gives
			// "&k=a;b+c".
			if(filterStringSet.get("&k=")!=null)
			{
				switch (tagItem) {
				case "//tagged":
					filterString="&k=//tagged";
					break;
				case "//untagged":
					filterString="&k=//untagged";
					break;
				default:
					filterString=filterStringSet.get("&k=")+";"+detailTagItem;
					break;
				}
			}
			else
			{
				filterString="&k="+detailTagItem;
			}

			filterStringSet.put("&k=", filterString);
			return this;
		}
		
		
		public FilterStringBuilder addDescription(String descriptionFilter){
			
			String detailString =descriptionFilter;
			try {
				detailString =URLEncoder.encode(descriptionFilter,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String filterString="&md="+detailString;
			filterStringSet.put("&md=", filterString);
			return this;
		}
		
		public FilterStringBuilder addDimension(int width,int height,int compareType){
			
			String compareTypeStr=getCompareString(compareType);
			String filterString="&fw="+compareTypeStr+width+
					"&fh="+compareTypeStr+height;
			// Width and height share one map key, so a later call replaces both values together.
			filterStringSet.put("&fw=&fh=",filterString);
			
			return this;
		}
		
		// 1: equal, 2: greater, 4: less
		private String getCompareString(int compareType)
		{
			String compareTypeStr="";
			switch (compareType) {
			case 1:
				compareTypeStr="=";
				break;
			case 2:
				compareTypeStr=">";
				break;
			case 4:
				compareTypeStr="<";
				break;

			// Any other compareType leaves the operator empty, so the fragment carries only the
			// number.
			default:
				break;
			}
			try {
				// The operator is URL-encoded: "=" becomes "%3D", ">" becomes "%3E" and "<"
				// becomes "%3C".
				compareTypeStr =URLEncoder.encode(compareTypeStr,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return compareTypeStr;
		}
		
		public String build()
		{
			// If nothing has been added, the result is an empty string.
			String filterString="";
			if(filterStringSet!=null){
				for(String string:filterStringSet.values())
				{
					filterString+=string;
				}
			}
			return filterString;
		}
	}
	
	public static FilterStringBuilder createStringBuilder()
	{
		return new FilterStringBuilder();
		
	}

}
