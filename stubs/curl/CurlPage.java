// Stand-in for the page of the repackaged harism page-curl library (curl.CurlPage):
// it only keeps the page bitmap.
package curl;

import android.graphics.Bitmap;

public class CurlPage {
    private Bitmap texture;

    // side 3 = both sides; one bitmap serves every side here
    public void setTexture(Bitmap texture, int side) {
        this.texture = texture;
    }

    public Bitmap getTexture() {
        return texture;
    }
}
