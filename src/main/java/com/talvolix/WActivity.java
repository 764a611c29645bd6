package com.talvolix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class WActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wactivity);
        WebView wv = findViewById(R.id.webview);
        WebSettings settings = wv.getSettings();
        // With no cache, each load fetches the page fresh.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//关闭webview中缓存
        // The wide viewport together with overview mode fits the page width to the screen.
        settings.setUseWideViewPort(true);//关键点
        settings.setJavaScriptEnabled(true); // 设置支持javascript脚本
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);

        wv.setHapticFeedbackEnabled(false);
        wv.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                //判断URL地址处理跳转
                //weixin://wap/pay
                //alipays://platformapi
                if (request.getUrl().toString().startsWith("weixin://")||request.getUrl().toString().startsWith("alipays://")) {
                    // startActivity throws when no installed app handles the scheme; the catch
                    // turns that into the dialog.
                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                        startActivity(intent);
                        WActivity.this.finish();
                        return true;
                    }catch (Exception e){
                        AlertDialog.Builder builder = new AlertDialog.Builder(WActivity.this);
                        builder.setTitle("系统提示");
                        if(request.getUrl().toString().startsWith("weixin://")){
                            builder.setMessage("该手机没有安装微信客户端");
                        }else{
                            builder.setMessage("该手机没有安装支付宝客户端");
                        }
                        builder.setPositiveButton("确定", (dialog, which) -> {
                            WActivity.this.finish();
                            dialog.dismiss();
                        }).create().show();
                        return true;
                    }

                } else {
                    // The header map is empty, so this load behaves like a plain loadUrl.
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    view.loadUrl(request.getUrl().toString(), extraHeaders);
                }
                // Returning true for every URL means the WebView never navigates on its own;
                // ordinary links go through the explicit loadUrl above.
                return true;
            }
        });
        String url = getIntent().getStringExtra("payContent");
        String nativeF = getIntent().getStringExtra("native");
        // Any value other than "0" or "1" loads nothing.
        switch (nativeF){
            case "0":
                wv.loadUrl(url);
                break;
            case "1":
                // 以html代码形式加载
                wv.loadData("<!DOCTYPE html><html>"+url+"</html>","text/html","UTF-8");
                break;
        }

    }
}
