/*
 * Draws a QR code page from a sticky event. Registering after setContentView means the sticky
 * event, delivered as the activity registers, finds the title and image views already in place.
 * The handler consumes the event, encodes its content into a 240 by 240 bit matrix, and paints it
 * one pixel per cell.
 */
package com.cydetia.gztvvideo.contract.personal;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydetia.gztvvideo.contract.BaseActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hrsptv.hrtvvideo.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the sticky QrCodeEvent: its title, and its content as a QR code.
 */
public class QrCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onQrCodeEvent(QrCodeEvent event) throws WriterException {
        // Removing the sticky event stops a later registration from showing the same code again.
        EventBus.getDefault().removeStickyEvent(event);
        ((TextView) findViewById(R.id.qr_title)).setText(event.getTitle());
        // Requested as 240 by 240; the bitmap below takes its size from the matrix it gets back.
        BitMatrix matrix = new QRCodeWriter().encode(event.getContent(), BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                // A set cell becomes a black pixel and a clear cell a white one.
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ((ImageView) findViewById(R.id.qr_image)).setImageBitmap(bitmap);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the super call.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
