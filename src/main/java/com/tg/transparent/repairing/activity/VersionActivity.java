/*
 * Shows the app's version name and the release notes stored in the raw resource new_function_show;
 * getString turns that UTF-8 stream into text line by line.
 */
package com.tg.transparent.repairing.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.utils.ToolUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class VersionActivity extends BaseActivity implements View.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);

        initViews();
    }

    private void initViews()
    {
        ImageView ivLeft = (ImageView) findViewById(R.id.iv_inner_title_left);
        ivLeft.setOnClickListener(this);
        TextView tvCenter = (TextView) findViewById(R.id.tv_inner_title_center);
        tvCenter.setText(R.string.version_info);

        TextView tvVersionName = (TextView) findViewById(R.id.tv_version_name);
        // The version name text comes from ToolUtils.getVersionName for this context.
        tvVersionName.setText(ToolUtils.getVersionName(this));
        tvVersionName.setVisibility(View.VISIBLE);

        TextView tvNewFunctionShow = ((TextView) findViewById(R.id.tv_new_function_show));
        InputStream inputStream = getResources().openRawResource(R.raw.new_function_show);
        if (inputStream != null)
        {
            // The whole resource is read on the UI thread before the text is set.
            tvNewFunctionShow.setText(getString(inputStream));
        }
    }

    /**
     * Returns "" if the UTF-8 reader cannot be created. Each line read, including the last, is
     * followed by "\n", so "a\r\nb" becomes "a\nb\n". On an IOException it returns the lines read
     * so far.
     */
    public static String getString(InputStream inputStream)
    {
        InputStreamReader inputStreamReader = null;
        try
        {
            inputStreamReader = new InputStreamReader(inputStream, "utf-8");
        }
        catch (UnsupportedEncodingException e1)
        {
            e1.printStackTrace();
        }
        if (inputStreamReader == null)
        {
            return "";
        }

        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuilder sb = new StringBuilder("");
        String line;
        try
        {
            while ((line = reader.readLine()) != null)
            {
                sb.append(line).append("\n");
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return sb.toString();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The title bar's back icon is the only click target handled here.
            case R.id.iv_inner_title_left:
                finish();
                break;
        }
    }
}
