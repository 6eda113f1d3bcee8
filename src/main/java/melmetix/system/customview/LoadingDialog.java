/*
 * Shows a title-less dialog with the loading layout that the user cannot dismiss.
 */
package melmetix.system.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import melmetix.system.R;

/**
 * 加载中对话框：一个转圈的进度条和"加载中"
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after content is
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_loading);
		setCancelable(false);
	}
}
