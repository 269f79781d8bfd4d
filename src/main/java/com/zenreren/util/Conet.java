/*
 * Static holders for the app's server addresses and a shared preferences handle.
 */
package com.zenreren.util;

import android.content.SharedPreferences;

public class Conet {

	
	public  static String tongjiUrl="http://mmanager.gamesite.example/index.php?g=Api&m=Pageapi&a=startAppCollect&";
	/**版本更新url*/
	public static String server_version_url="http://imgs.game.gamesite.example/app/xymobile/version.xml";
	public static String homeurl="http://m.gamesite.example/";
	public static String loadurl="http://m.gamesite.example/i.html";
	/**
	 * Stays null until some code assigns it.
	 */
	public static SharedPreferences upcodesp;
}
