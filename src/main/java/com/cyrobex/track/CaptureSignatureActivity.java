/*
 * Collects a handwritten signature and returns it as an image. The layout is built in code: the
 * pad takes the height left above a row of two equal buttons. While a finger moves, the stroke
 * grows in a Path drawn over the bitmap. When the finger lifts, the stroke is painted into the
 * bitmap and the signed flag is set, and save reads that flag before compressing the bitmap.
 */
package com.cyrobex.track;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cyrobex.track.util.Utils;

import java.io.ByteArrayOutputStream;

/**
 * A signature pad. The finger draws into a bitmap; "ok" returns the signature as PNG bytes in the
 * "byteArray" extra with result code 1 (what TicketDialog reads), "remove" clears the pad.
 */
public class CaptureSignatureActivity extends AppCompatActivity {
    private SignatureView signatureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        signatureView = new SignatureView(this);
        // Height 0 with weight 1 lets the pad fill whatever the button row leaves.
        layout.addView(signatureView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        Button clear = new Button(this);
        clear.setText(Utils.getLocaleValue(this, getResources().getString(R.string.remove)));
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureView.clear();
            }
        });
        Button done = new Button(this);
        done.setText(Utils.getLocaleValue(this, getResources().getString(R.string.ok)));
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // Zero width with equal weights splits the row in half between the two buttons.
        buttons.addView(clear, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(done, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);
        setContentView(layout);
    }

    /**
     * An empty pad returns nothing.
     */
    private void save() {
        // Without a painted stroke no result is set, so the caller sees the default cancelled
        // result and no extra.
        if (signatureView.signed) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality of 100 is ignored.
            signatureView.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            setResult(1, new Intent().putExtra("byteArray", out.toByteArray()));
        }
        finish();
    }

    /**
     * Black strokes on white, kept in a bitmap of the view's size.
     */
    private static class SignatureView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private Bitmap bitmap;
        private Canvas canvas;
        private boolean signed;

        SignatureView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // Four density-independent pixels: on a screen with density 2 the stroke is 8 pixels
            // wide.
            paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // A new white bitmap is made for every non-empty size, so a size change such as a
            // rotation discards what was drawn and clears signed.
            if (w > 0 && h > 0) {
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                // The white fill keeps the returned PNG opaque instead of transparent.
                canvas.drawColor(Color.WHITE);
                signed = false;
            }
        }

        @Override
        protected void onDraw(Canvas viewCanvas) {
            // Before the first layout there is no bitmap, only the current stroke.
            if (bitmap != null) {
                viewCanvas.drawBitmap(bitmap, 0, 0, null);
            }
            // The path only holds the stroke still being drawn; finished strokes live in the
            // bitmap.
            viewCanvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                // Returning true for the down event is what makes the view receive the move and up
                // events that follow.
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    path.lineTo(event.getX(), event.getY());
                    if (canvas != null) {
                        // A stroke counts only once it is painted into the bitmap; with no canvas
                        // yet, nothing is kept.
                        canvas.drawPath(path, paint);
                        signed = true;
                    }
                    // Reset after painting so that onDraw does not draw the stroke twice.
                    path.reset();
                    break;
                default:
                    return false;
            }
            invalidate();
            return true;
        }

        void clear() {
            if (bitmap != null) {
                // Erased to white rather than transparent, to match a new pad.
                bitmap.eraseColor(Color.WHITE);
            }
            path.reset();
            signed = false;
            invalidate();
        }
    }
}
