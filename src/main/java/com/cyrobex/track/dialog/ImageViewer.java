package com.cyrobex.track.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Full-screen picture. Extra "path" (a local file path or a uri string) is shown in preference to
 * extra "data" (a remote url).
 */
public class ImageViewer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        setContentView(imageView);
        String path = getIntent().getStringExtra("path");
        String data = getIntent().getStringExtra("data");
        if (path != null) {
            if (path.startsWith("/")) {
                Picasso.with(this).load(new File(path)).into(imageView);
            } else {
                Picasso.with(this).load(Uri.parse(path)).into(imageView);
            }
        } else if (data != null) {
            Picasso.with(this).load(data).into(imageView);
        }
    }
}
