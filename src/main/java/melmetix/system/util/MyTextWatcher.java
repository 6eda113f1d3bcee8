package melmetix.system.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import melmetix.system.R;

/**
 * Follows the input fields of a form: after a change, both buttons take the "click" colour when
 * the changed text is not empty and the "unclick" colour when it became empty. The code button is
 * left alone while it is not clickable (during its countdown).
 */
public class MyTextWatcher implements TextWatcher
{
	private Button getCode;
	private Button confirm;

	public MyTextWatcher(Button getCode, Button confirm)
	{
		this.getCode = getCode;
		this.confirm = confirm;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		int color = s.length() > 0 ? R.color.click : R.color.unclick;
		if (getCode.isClickable())
		{
			getCode.setBackgroundColor(getCode.getResources().getColor(color));
		}
		confirm.setBackgroundColor(confirm.getResources().getColor(color));
	}
}
