package uk.co.senab.photoview;

public class PhotoView extends android.widget.ImageView
{
}
