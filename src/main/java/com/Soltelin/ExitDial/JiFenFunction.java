/*
 * Static helpers that add, spend or read a user's points on a remote server, sending the values as
 * query parameters through jifen_MyHttp.httpPost. Each returns -1 on a null reply, an unexpected
 * reply or any exception.
 */
package com.Soltelin.ExitDial;

public class JiFenFunction {
	
	//增加积分(应用名)
	public static int JiFen_Add(String uuid,String name) {
		int i=-1;
		try {
			jifen_MyHttp myGet=new jifen_MyHttp("http://points.example/add.php?uid="+uuid+"&pkg_name="+name);
			String des = myGet.httpPost();
			// Only the exact reply "res=ok" counts as success.
			if (des != null&&des.equals("res=ok")) {
				i=1;
			}
		} catch (Exception e) {
		}
		return i;
	}
	
	//支出积分(1:表示成功，0:表示积分不够)
	public static int JiFen_Sub(String uuid,String num) {
		int i=-1;
		try {
			jifen_MyHttp myGet=new jifen_MyHttp("http://points.example/sub.php?uid="+uuid+"&jifen="+num);
			String des = myGet.httpPost();
			// A reply reporting too little gold gives 0, and any other reply gives -1.
			if (des != null&&des.equals("res=ok")) {
				i=1;
			}else if (des != null&&des.equals("res=no&desc=Gold is not enough")) {
				i=0;
			}
		} catch (Exception e) {
		}
		return i;
	}
	//获取积分
	public static int JiFen_Get(String uuid) {
		int i=-1;
		try {
			jifen_MyHttp myGet=new jifen_MyHttp("http://points.example/jifen.php?uid="+uuid);
			String des = myGet.httpPost();
			if (des != null) {
				// A non-numeric reply throws NumberFormatException, which is caught and leaves -1.
				i=Integer.parseInt(des);
			}
		} catch (Exception e) {
		}
		return i;
	}
}
