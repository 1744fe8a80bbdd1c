/*
 * Runs a certificate request off the main thread while a progress dialog is shown. onPreExecute
 * opens the dialog and stores it in the outer field. doInBackground sends the account and code
 * through PostRequest and parses the reply with PostResponses. onPostExecute then closes the
 * dialog, shows the returned reason in an alert and calls MainUtils.closeDialog.
 */
package com.velvevo.calltaxi;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

public class AsynTask_Utils {
	public ProgressDialog dialog;

	public class GoCertificateJsonV20_Class extends AsyncTask<Integer, Void, String> {

		String Account = "", CCode = "";
		String dataString = null;
		Boolean isSuccess = false;

		GoCertificateJsonV20_Class(String Account, String CCode) {
			this.Account = Account;
			this.CCode = CCode;
		}

		@Override
		protected String doInBackground(Integer... params) {
			String data = new PostRequest().GoCertificateJsonV20(Account, CCode);
			PostResponses postResponse = new PostResponses();

			postResponse.GoCertificateJsonV20(data);
			isSuccess = postResponse.isSuccess();
			dataString = postResponse.getReason();
			Log.e("--", data);
			// The parsed reason text is returned rather than the raw reply, and onPostExecute
			// shows it to the user as the message.
			return dataString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// This dismisses the dialog that onPreExecute stored in the shared outer field.
			dialog.dismiss();

			OneAlertdialog.show_Normal_NoTitle_NoticeDialog(MainActivity.context, result, "確定");

			MainUtils.closeDialog();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog = new ProgressDialog(MainActivity.context, android.R.style.Theme_Holo_Light_Panel);
			dialog.setTitle("範例公司");
			dialog.setMessage("請稍等...");
			dialog.show();
		}

	}
}
