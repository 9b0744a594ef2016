// Stand-in for ShareSDK's share panel (MobTech), which no registry serves: shows the platform, title, text
// and image of the share OnekeyShare.show() started; "分享" reports onComplete (onError when the image
// cannot be read), "取消" or back reports onCancel.
// Manifest: <activity android:name="cn.sharesdk.onekeyshare.SharePanelActivity"
// android:theme="@android:style/Theme.Translucent.NoTitleBar" android:exported="false"/>
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SharePanelActivity extends Activity {
	private OnekeyShare share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		share = OnekeyShare.takeShowing();
		if (share == null) {
			finish();
			return;
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		root.setBackgroundColor(0xFFFFFFFF);
		TextView info = new TextView(this);
		info.setText("分享到 " + share.getPlatform().getName() + "\n标题：" + share.get("title") + "\n内容：" + share.get("text"));
		root.addView(info);
		String imagePath = share.get("imagePath");
		if (!imagePath.isEmpty()) {
			ImageView image = new ImageView(this);
			image.setAdjustViewBounds(true);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;
			image.setImageBitmap(BitmapFactory.decodeFile(imagePath, options));
			root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		}
		Button shareButton = new Button(this);
		shareButton.setText("分享");
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share.share();
				finish();
			}
		});
		root.addView(shareButton);
		Button cancelButton = new Button(this);
		cancelButton.setText("取消");
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share.cancel();
				finish();
			}
		});
		root.addView(cancelButton);
		setContentView(root);
	}

	@Override
	public void onBackPressed() {
		if (share != null) {
			share.cancel();
		}
		super.onBackPressed();
	}

	/** Leaving the panel without sharing is a cancel; after a share this answers nothing more. */
	@Override
	protected void onDestroy() {
		if (share != null) {
			share.cancel();
		}
		super.onDestroy();
	}
}
