/*
 * Shows an optional server message once the request finishes: onPostExecute, on the UI thread,
 * parses a reply with code, url and msg, and when code is "1" and both strings are non-empty shows
 * a dialog whose Yes button opens url with ACTION_VIEW.
 */
package com.talmelor.antivirus.aisecurity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.talmelor.antivirus.aisecurity.util.LogUtil;
import com.talmelor.antivirus.aisecurity.dialog.ComDialogFormat;

import org.json.JSONObject;

public class ServerMessageTask extends HttpRequestTask {

	private Context			context = null;
	private String			url = null;
	private String			message = null;

	private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Reads the url field at click time, so it uses the value from the last parsed reply.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	};

	public ServerMessageTask(Context context) {
		this.context = context;
	}

	protected void showServerMessage(String report){
		LogUtil.d("antivirus", "report:"+report);
		if (report != null) {
			try {
				JSONObject response = new JSONObject(report);

				// getString throws when a key is missing, and the Activity cast below throws for a
				// non-Activity context; both are caught and logged, and no dialog appears.
				String code = response.getString("code");
				url = response.getString("url");
				message = response.getString("msg");
				if (code.equals("1") && url != null && message != null
						&& !url.equals("") && !message.equals(""))
				{
					ComDialogFormat dialog = new ComDialogFormat(context);
					dialog.setTitleText("Deep Antivirus");
					dialog.setMessageText(message);
					dialog.setPositiveButton("Yes", clickListener);
					dialog.setNegativeButton("No", null);

					/**
					 * show 出来和逻辑有关系  isFinishing 判断异步线程打开窗口时，已经destory掉activity.
					 */
					if (!((Activity) context).isFinishing())
						dialog.show();
				}
			} catch (Exception e) {
				LogUtil.e("antivirus", "", e);
			}
		}
	}

	@Override
	protected void onPostExecute(Object report) {
		showServerMessage((String)report);
	}
}
