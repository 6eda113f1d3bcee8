/*
 * Shows a title-less dialog with the update layout and sets only that layout; the code that shows
 * the dialog handles the buttons.
 */
package melmetix.system.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import melmetix.system.R;

/**
 * 版本更新对话框：提示信息和"取消"(dialog_no)、"更新"(dialog_yes)两个按钮
 */
public class UpdateDialog extends Dialog {

	public UpdateDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_update);
	}
}
