/* Stand-in for uk.co.senab.photoview.PhotoView (Chris Banes' PhotoView library, which Maven Central serves only as an
 * Android AAR, of no use to this plain Maven build): the app only finds it in a layout (FrgCustomImage), so it is a plain ImageView. */
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * No pinch-zoom or panning in this stub, which the real PhotoView adds to ImageView.
 */
public class PhotoView extends ImageView
{
	public PhotoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
