/*
 * Shows a short toast in the given Context, chosen by a result code from "001" to "005". Any other
 * code shows nothing, and a null code throws NullPointerException from equals.
 */
package melmetix.system.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil
{
	private Context context;

	public ToastUtil(Context context)
	{
		this.context = context;
	}

	public void toast(String code)
	{
		if (code.equals("001"))
		{
			Toast.makeText(context, "网络请求失败", Toast.LENGTH_SHORT).show();
		}
		else if (code.equals("002"))
		{
			Toast.makeText(context, "成功", Toast.LENGTH_SHORT).show();
		}
		else if (code.equals("003"))
		{
			Toast.makeText(context, "用户名已存在", Toast.LENGTH_SHORT).show();
		}
		else if (code.equals("004"))
		{
			Toast.makeText(context, "用户名或帐号错误", Toast.LENGTH_SHORT).show();
		}
		else if (code.equals("005"))
		{
			Toast.makeText(context, "原始密码错误", Toast.LENGTH_SHORT).show();
		}
	}
}
