/*
 * Collects finger strokes into a single Path in SignaturePad and redraws them as the finger moves.
 * validerAction draws that path onto a white bitmap and returns it PNG-encoded, and the caller
 * decodes it with getSignature. APMainActivity calls getSignature when it receives a
 * REQUEST_SIGNATURE result.
 */
package fr.bramerel.id.permis.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import fr.bramerel.id.permis.R;
import fr.bramerel.id.permis.utils.APFonts;

import java.io.ByteArrayOutputStream;

/**
 * Signature pad: the finger signs in the white area. Validate returns the drawing (PNG bytes under
 * EXTRA_SIGNATURE) with RESULT_OK; cancel or back returns RESULT_CANCELED.
 */
public class APSignatureActivity extends Activity {

    /**
     * The same key is used by validerAction to write the extra and by getSignature to read it.
     */
    public static final String EXTRA_SIGNATURE = "signature";

    /**
     * A new pad is created in each onCreate, so the strokes are lost if the activity is recreated.
     */
    private SignaturePad signaturePad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        signaturePad = new SignaturePad(this);
        ((FrameLayout) findViewById(R.id.signatureLayout)).addView(signaturePad);

        TextView annulerTextView = findViewById(R.id.annulerTextView);
        annulerTextView.setTypeface(APFonts.getLatoRegular(this));
        annulerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        TextView validerTextView = findViewById(R.id.validerTextView);
        validerTextView.setTypeface(APFonts.getLatoBold(this));
        validerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validerAction();
            }
        });
    }

    private void validerAction() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value; an empty pad still produces an all-white
        // image, so validating without signing returns RESULT_OK.
        signaturePad.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_SIGNATURE, stream.toByteArray()));
        finish();
    }

    /** The signature carried by a result of this activity, or null. */
    public static Bitmap getSignature(Intent data) {
        // A null intent or a missing extra gives null, and decodeByteArray also returns null when
        // the bytes cannot be decoded.
        byte[] bytes = data == null ? null : data.getByteArrayExtra(EXTRA_SIGNATURE);
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Draws the strokes of the finger in black on white. */
    public static class SignaturePad extends View {
        /**
         * All strokes share this one path; each ACTION_DOWN starts a new subpath with moveTo, so
         * separate strokes are never joined by a line.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public SignaturePad(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // getAction is compared raw, so other actions, such as a second finger, add nothing to
            // the path but still trigger a redraw.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
                path.lineTo(event.getX(), event.getY());
            }
            invalidate();
            // Returning true claims the gesture, so the MOVE and UP events keep arriving after
            // DOWN.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        public Bitmap getBitmap() {
            // createBitmap throws when a size is 0, which can happen before layout, so each side
            // is at least 1 pixel.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // A new ARGB_8888 bitmap starts out fully transparent, so it is filled white before
            // the strokes are drawn.
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            return bitmap;
        }
    }
}
