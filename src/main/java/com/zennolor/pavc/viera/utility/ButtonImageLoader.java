/*
 * Downloads an image from a URL on a background thread and puts it into an ImageButton once the
 * download finishes. doInBackground decodes the stream through decodeBitmap, and onPostExecute, on
 * the UI thread, shows the bitmap or a fallback drawable when the result is null.
 */
package com.zennolor.pavc.viera.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageButton;

import com.zennolor.pavc.viera.nrc.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public final class ButtonImageLoader extends AsyncTask {
    
    private ImageButton button;
    private String url;

    public ButtonImageLoader(ImageButton imageButton, String uri) {
	    
        url = uri;
        button = imageButton;
    }
    
    /**
     * Returns null when the URL is malformed, when reading fails or when BitmapFactory cannot
     * decode the data, and onPostExecute treats null as no image.
     */
    private Bitmap decodeBitmap() {
        Bitmap bitmap = null;
        
        try {
            URL thumbUrl = new URL(url);
            InputStream iconStream = thumbUrl.openStream();
            bitmap = BitmapFactory.decodeStream(iconStream);
            iconStream.close();
        } catch (MalformedURLException urlException) {
            
        } catch (IOException brokenPipe) {

        }
        
        return bitmap;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        
        return decodeBitmap();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap)result;
        super.onPostExecute(bitmap);
        
        if (bitmap != null) {
    	    button.setImageBitmap(bitmap);
        } else {
            // A null result from any failure lands here, so the button is always given some image
            // rather than keeping its previous one.
            button.setImageResource(R.drawable.dmc_noimage);
        }
    }

    @Override
    protected final void onPreExecute() {
	    super.onPreExecute();
    }
}
