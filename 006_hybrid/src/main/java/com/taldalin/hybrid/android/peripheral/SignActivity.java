/*
 * Shows a signature pad whose file is saved to a path checked against the app data directory and
 * then reported back through a callback. A stored orientation preference chooses the screen
 * orientation and the layout. onCreate parses the "param" JSON for the target file and callback
 * format, deletes any old file, and wires the clear and return buttons. Both the return button and
 * the back key call goBack. goBack has the pad save to the file and sets the result from whether
 * that file now exists.
 */
package com.taldalin.hybrid.android.peripheral;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.taldalin.hybrid.R;
import com.taldalin.hybrid.android.sign.SignatureView;
import com.taldalin.hybrid.application.AFApplication;
import com.taldalin.hybrid.util.CommUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 签字窗口
 */
public class SignActivity extends Activity {

	/**
	 * Looked up only after the param parsing succeeds; goBack saves from it.
	 */
	private SignatureView signPad;
	private String fileName;
	private String callback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//屏幕方向
		String SCREEN_ORIENTATION=CommUtil.getSharedPreference(this,"SCREEN_ORIENTATION");
		//0:横向（屏幕自动旋转）1:竖向(display:absolute) 2:横向
		if(SCREEN_ORIENTATION.equals("0"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		else if(SCREEN_ORIENTATION.equals("2"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Only "1" selects the portrait layout; every other value, including an unset one, uses
		// the landscape layout.
		if(SCREEN_ORIENTATION.equals("1"))
			setContentView(R.layout.signshu);
		else
			setContentView(R.layout.sign);

        // 获取请求参数
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // A failure returns before the pad and buttons are wired, leaving fileName and callback
        // null.
        try {
            Bundle bundle = intent.getExtras();
            JSONObject jo = new JSONObject(bundle.getString("param"));
            // 获取容器分配的文件名
            fileName = appDataPath(jo.getString("file"));
            // 获取容器的回调函数
            callback = jo.getString("callback");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

		// 获取签字区域
		signPad = (SignatureView) findViewById(R.id.signPad);

		File file = new File(fileName);
		// Removing a stale file means goBack's exists check reflects only a signature saved in
		// this session.
		if(file.exists()){
			file.delete();
		}
		
		// 清除圖片button
		Button btnClear = (Button) findViewById(R.id.button_clear);
		btnClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                signPad=(SignatureView)findViewById(R.id.signPad);
                signPad.setCanvasCode(0);
                signPad.reset();
                signPad.setCanvasCode(1);
                // Deleting the file after a clear keeps an erased signature from being returned if
                // nothing new is saved.
                File file = new File(fileName);
                file.delete();
            }
        });
		
		// 返回
		Button btnReturn = (Button) findViewById(R.id.button_return);
		btnReturn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// goBack sets the result before finish(), which is needed for the caller to
				// receive it.
				goBack();
                finish();
			}
		});
		
	}
	
	/**
	 * Same containment check as CameraActivity's: a name whose canonical path leaves APP_DATA
	 * throws IllegalArgumentException, and otherwise the joined string is returned.
	 */
	private static String appDataPath(String name) throws IOException {
		String base = AFApplication.APP_DATA;
		String prefix = new File(base.isEmpty() ? "." : base).getCanonicalPath();
		if ((base.isEmpty() || base.endsWith(File.separator)) && !prefix.endsWith(File.separator)) {
			prefix += File.separator;
		}
		String path = new File(base + name).getCanonicalPath();
		if (!path.startsWith(prefix)) {
			throw new IllegalArgumentException(name);
		}
		return base + name;
	}

	@Override
	public void onBackPressed() {
		// goBack runs first because super.onBackPressed finishes the activity, and the result must
		// already be set by then.
		goBack();
		super.onBackPressed();
	}

	private void goBack() {
		signPad.saveBiography(fileName);
		File file = new File(fileName);		
		// If saving produced no file, the caller gets result code 0 instead of a callback.
		if(file.exists()){
			Intent intent = new Intent();
			intent.putExtra("callback", String.format(callback,"file://" + fileName));
			setResult(Activity.RESULT_OK, intent);
		} else {
			setResult(0);
		}
	}
	
}
