/*
 * Reads the picture list and the tapped url from the intent extras and pages the pictures through
 * ImagePagerAdapter. The pager opens at the first entry whose msg equals the tapped url.
 */
package com.torvivex.client.activity1090;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.manager.ThemeResManager;
import com.torvivex.client.service.LoginService;

/**
 * Login with user name and password; ends with RESULT_OK once logged in.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText userName;
	private EditText password;
	private ProgressDialog pd;

	/**
	 * LoginService codes: 1 before the request, 3 after it; 4 logged in, 6 refused (obj the
	 * server's message), 5 bad status, 2 no reply.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Any code but 1 ends the waiting dialog, including 3 and codes the switch ignores.
			if (msg.what != 1 && pd != null) {
				pd.dismiss();
			}
			switch (msg.what) {
			case 1:
				pd = ProgressDialog.show(LoginActivity.this, "", getString(R.string.loading_text));
				break;
			case 4:
				// The caller's onActivityResult sees RESULT_OK only on this path; closing with
				// back or the left button leaves the default result.
				setResult(RESULT_OK);
				finish();
				break;
			case 6:
				Toast.makeText(LoginActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			case 2:
			case 5:
				Toast.makeText(LoginActivity.this, R.string.no_net, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		findViewById(R.id.title_bar).setBackgroundColor(
				ThemeResManager.getInstance(this).getColor(this, "titlebar_back"));
		((TextView) findViewById(R.id.title_text)).setText(R.string.login);
		findViewById(R.id.btn_left).setOnClickListener(this);
		userName = (EditText) findViewById(R.id.edit_username);
		password = (EditText) findViewById(R.id.edit_password);
		findViewById(R.id.login).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.login:
			// The user name is trimmed, while the password is passed exactly as typed.
			new LoginService(this).login(handler, userName.getText().toString().trim(), password.getText()
					.toString());
			break;
		}
	}
}
