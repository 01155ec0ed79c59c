/*
 * Shows a confirmation dialog in the given context. The download button opens the fixed link
 * through ACTION_VIEW, and the other button only closes the dialog.
 */
package job.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 软件升级:发现新版本时询问是否下载,确定后打开下载地址。
 */
public class UpdateManager {

	private static final String DOWNLOAD_URL = "http://www.jobportal.example/download/app.apk";
	private Context mContext;

	/**
	 * The dialog is built on this context, so it has to be one that can show a dialog, such as an
	 * Activity.
	 */
	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * This always asks the question; it compares no versions itself.
	 */
	public void checkUpdateInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage("有最新的软件包,是否下载？");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DOWNLOAD_URL)));
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
