/*
 * Shows help pages in an embedded WebView with an address field, a go button, back/forward buttons
 * and hidden zoom buttons. Loading starts at the help link resource. The WebViewClient opens a
 * wait dialog when each page starts; when a page finishes it closes the dialog, refreshes
 * back/forward visibility and copies the current URL into the address field. An alert returning
 * Alert.CodeBack closes the screen.
 */
package com.jaltenia.money.activities.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.jaltenia.money.R;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.uielements.MyImageScaleButton;

public class Help extends Activity implements OnClickListener {
	/**
	 * Set at the end of onCreate. The page callbacks use it as the context for the wait dialog.
	 */
	Context _con;
	
	MyImageScaleButton button_go;
	MyImageScaleButton button_back;
	MyImageScaleButton button_forward;
	MyImageScaleButton button_plus;
	MyImageScaleButton button_minus;
	
	EditText et;
	WebView wv;
	
	/**
	 * Each page start opens a wait dialog, and each finish closes it. The finish also updates
	 * navigation buttons and the address field.
	 */
	WebViewClient wc  = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Alert.ShowWaitDialog(_con, _con.getString(R.string.dialog_wait_loadURL));
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			enable_buttons();
			Alert.CloseWaitDialog();
			et.setText(view.getUrl());
		}			
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		
		button_go = (MyImageScaleButton) findViewById(R.id.button_help_go);
		button_go.setDrawablesAndMode(R.drawable.button_normal_scale2, R.drawable.button_pressed_scale2, R.drawable.button_focused_scale2, MyImageScaleButton.ScaleModeStrechFromMiddle);
		button_go.setOnClickListener(this);
		
		button_back = (MyImageScaleButton) findViewById(R.id.button_help_back);
		button_back.setDrawablesAndMode(R.drawable.button_normal_scale, R.drawable.button_pressed_scale, R.drawable.button_focused_scale, MyImageScaleButton.ScaleModeStrechFromMiddle);
		button_back.setOnClickListener(this);
		
		button_forward = (MyImageScaleButton) findViewById(R.id.button_help_forward);
		button_forward.setDrawablesAndMode(R.drawable.button_normal_scale, R.drawable.button_pressed_scale, R.drawable.button_focused_scale, MyImageScaleButton.ScaleModeStrechFromMiddle);
		button_forward.setOnClickListener(this);
		
		button_plus = (MyImageScaleButton) findViewById(R.id.button_help_scale_plus);
		button_plus.setDrawables(R.drawable.button_normal_plus_scale, R.drawable.button_pressed_plus_scale, R.drawable.button_normal_plus_scale);
		button_plus.setOnClickListener(this);
		
		button_minus = (MyImageScaleButton) findViewById(R.id.button_help_scale_minus);
		button_minus.setDrawables(R.drawable.button_normal_minus_scale, R.drawable.button_pressed_minus_scale, R.drawable.button_normal_minus_scale);
		button_minus.setOnClickListener(this);
		
		// Both zoom buttons start hidden. The built-in zoom controls enabled below handle zooming.
		button_plus.setVisibility(View.INVISIBLE);
		button_minus.setVisibility(View.INVISIBLE);
		
		et = (EditText) findViewById(R.id.edit_help_link);
		
		wv =(WebView) findViewById(R.id.web_help);

		WebSettings ws = wv.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);
		ws.setSupportMultipleWindows(true);
		wv.setWebViewClient(wc);
		
		WebChromeClient wcc = new WebChromeClient();
		wv.setWebChromeClient(wcc);
		wv.loadUrl(getString(R.string.link_Help));
		_con = this;
		// Runs before any page finishes loading, so back and forward start hidden while the
		// history is empty.
		enable_buttons();
	}
	
	/**
	 * Each button is visible only when the WebView history allows a move in that direction.
	 */
	private void enable_buttons() {
		if (wv.canGoBack()) button_back.setVisibility(View.VISIBLE);
		else button_back.setVisibility(View.INVISIBLE);
		if (wv.canGoForward()) button_forward.setVisibility(View.VISIBLE);
		else button_forward.setVisibility(View.INVISIBLE);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_help_back:
			wv.goBack();
			break;
		case R.id.button_help_forward:
			wv.goForward();
			break;
		case R.id.button_help_go:
			String s = et.getText().toString();
			// prepend a scheme when the address has none
			if (((s.length()<7)||(s.substring(0, 7).compareTo("http://")!=0))&&!s.startsWith("https://")) s = "http://"+s;
			wv.loadUrl(s);
			break;
		case R.id.button_help_scale_plus:
			// zoomIn returns false when no further zoom is possible, which disables plus. Any
			// zoom-in makes zooming out possible again, so minus is re-enabled.
			if (!wv.zoomIn()) button_plus.setEnabled(false);
			button_minus.setEnabled(true);
			break;
		case R.id.button_help_scale_minus:
			if (!wv.zoomOut()) button_minus.setEnabled(false);
			button_plus.setEnabled(true);
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any activity result carrying Alert.CodeBack closes the help screen.
		if (resultCode==Alert.CodeBack) this.finish();
	}
	
	@Override
	public void onStop() {
		// Stops a page still loading once the screen leaves view.
		wv.stopLoading();
		super.onStop();
	}
}
