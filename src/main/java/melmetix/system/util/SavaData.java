/*
 * Stores the username, id, realname, housename, avatar and NickName values plus a first flag in
 * one private SharedPreferences file, with a save, get and clear method per key. Saves and clears
 * use commit, which writes synchronously before returning. Getters fall back to a default when a
 * key is absent: null for strings, 0 for the id and true for the first flag.
 */
package melmetix.system.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SavaData
{
	/**
	 * Name of the preferences file; every method opens this same file, so key names must stay
	 * distinct across the class.
	 */
	private static String NAME = "SavaData";//文件名字

	//保存用户名
	public static void savaUsername(Context context, String username)
	{
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();

		editor.putString("username", username);
		editor.commit();
	}

	//获取用户名
	public static String getUsername(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// Returns null when nothing was saved or after clearUsername.
		String resoult = sp.getString("username", null);
		return resoult;
	}

	//清除用户名
	public static void clearUsername(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();

		// Removing the key makes getUsername return null again, the same as never having saved.
		editor.remove("username");
		editor.commit();
	}
	
	//保存总ID
		public static void savaId(Context context, int Id)
		{
			SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
			Editor editor = sp.edit();

			editor.putInt("id", Id);
			editor.commit();
		}

		//获取ID
		public static int getId(Context context)
		{
			SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
			// 0 is also what a missing id returns, so a stored 0 cannot be told apart from no id.
			int resoult = sp.getInt("id", 0);
			return resoult;
		}

		//清除ID
		public static void clearId(Context context)
		{
			SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
			Editor editor = sp.edit();

			editor.remove("id");
			// After removal getId returns the default 0 again.
			editor.commit();
		}
		
		//保存用户姓名
		public static void savaRealname(Context context, String realname)
		{
			SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
			Editor editor = sp.edit();

			editor.putString("realname", realname);
			editor.commit();
		}

		//获取用户姓名
		public static String getRealname(Context context)
		{
			SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
			String resoult = sp.getString("realname", null);
			return resoult;
		}

		//清除用户姓名
		public static void clearRealname(Context context)
		{
			SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
			Editor editor = sp.edit();

			editor.remove("realname");
			editor.commit();
		}
		//保存户名
		public static void savaHousename(Context context, String housename)
		{
			SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
			Editor editor = sp.edit();

			editor.putString("housename", housename);
			editor.commit();
		}

		//获取户名
		public static String getHousename(Context context)
		{
			SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
			String resoult = sp.getString("housename", null);
			return resoult;
		}

		//清除户名
		public static void clearHousename(Context context)
		{
			SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
			Editor editor = sp.edit();

			editor.remove("housename");
			editor.commit();
		}

	//保存是否第一次安装
	public static void savaFirst(Context context, Boolean first)
	{
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();

		// putBoolean takes a primitive, so first is unboxed and passing null throws
		// NullPointerException.
		editor.putBoolean("first", first);
		editor.commit();
	}

	//获取是否第一次安装
	public static boolean getFirst(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		boolean resoult = sp.getBoolean("first", true);//如果不存在则返回true，首次安装
		return resoult;
	}

	//清除是否第一次安装
	public static void clearFirst(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();

		// After clearing, getFirst reports true again, the same as before any save.
		editor.remove("first");
		editor.commit();
	}

	//保存用户头像
	public static void savaAvatar(Context context, String url)
	{
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();

		editor.putString("avatar", url);
		editor.commit();
	}

	//获取用户头像
	public static String getAvatar(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		String resoult = sp.getString("avatar", null);
		return resoult;
	}

	//清除用户头像
	public static void clearAvatar(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();

		editor.remove("avatar");
		editor.commit();
	}
	
	//保存用户昵称
	public static void savaNick(Context context, String NickName)
	{
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();

		// This key is spelled NickName with capitals, unlike the lowercase keys; getNick and
		// clearNick must use the same spelling.
		editor.putString("NickName", NickName);
		editor.commit();
	}

	//获取用户昵称
	public static String getNick(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		String resoult = sp.getString("NickName", null);
		return resoult;
	}

	//清除用户昵称
	public static void clearNick(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();

		editor.remove("NickName");
		editor.commit();
	}
}
