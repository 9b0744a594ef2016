// Stand-in for the UnionPay (云闪付) pay screen, which no registry serves: shows the tn and mode. It answers
// unpaid (extra "pay_result"): "付款" is "fail", "取消支付" and leaving the screen any other way are "cancel";
// "付款" answers "success" only after a test's own UPPayAssistEx.setPaid(true).
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UPPayActivity extends Activity {
	public static final String EXTRA_TN = "tn";
	public static final String EXTRA_MODE = "mode";
	public static final String EXTRA_PAY_RESULT = "pay_result";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		TextView info = new TextView(this);
		info.setText("云闪付\n交易流水号：" + getIntent().getStringExtra(EXTRA_TN) + "\n模式：" + getIntent().getStringExtra(EXTRA_MODE));
		root.addView(info);
		root.addView(button("付款", null));
		root.addView(button("取消支付", "cancel"));
		setContentView(root);
		answer("cancel", false);
	}

	private Button button(String text, final String result) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer(result != null ? result : UPPayAssistEx.paid ? "success" : "fail", true);
			}
		});
		return button;
	}

	private void answer(String result, boolean close) {
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_PAY_RESULT, result));
		if (close) finish();
	}
}
