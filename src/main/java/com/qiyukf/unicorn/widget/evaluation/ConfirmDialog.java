/*
 * Builds and shows an AlertDialog in one chain and routes both buttons and the cancel callback
 * through answer.
 */
package com.qiyukf.unicorn.widget.evaluation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The yes/no question InputEvaluationDialog asks: "确定" answers 0, "取消" (or cancelling the dialog, when allowed)
 * answers 1.
 */
public class ConfirmDialog {

	public interface ConfirmListener {
		void onResult(int result);
	}

	public static void showDialog(Context context, String message, boolean cancelable, final ConfirmListener listener) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setCancelable(cancelable)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						answer(listener, 0);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						answer(listener, 1);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Button clicks dismiss rather than cancel, so this fires only for a real
						// cancel such as the back key, and each dialog reports at most one answer.
						answer(listener, 1);
					}
				})
				.show();
	}

	/**
	 * A null listener turns every answer into a no-op.
	 */
	private static void answer(ConfirmListener listener, int result) {
		if (listener != null) {
			listener.onResult(result);
		}
	}
}
