package com.calledor.kcc2015.atv;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.adapter.PhotoViewPagerAdapter;
import com.calledor.kcc2015.util.FileUtil;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.view.HackyViewPager;
import com.calledor.kcc2015.view.ZoomGImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class AtvShowPhoto extends AtvBase {

    PhotoViewPagerAdapter mAdapter = null;
    /**
     * Holds the HackyViewPager found in findView, typed as the base ViewPager.
     */
    ViewPager mPager = null;

    /**
     * The empty initial list is replaced by the intent extra in getBundle, and can become null
     * there.
     */
    private ArrayList<String> mUrlList = new ArrayList<String>();


    @Override
    protected boolean getBundle() {
        Intent intent = getIntent();
        mUrlList = intent.getStringArrayListExtra("EXTRAS_DATA");
        // A missing extra returns false before size() is called on the list.
        if (mUrlList == null) return false;
        Log.i("AtvShowPhoto getBundle ", Integer.toString(mUrlList.size()) );
        if (mUrlList.size() >0 ) Log.i("mUrlList 0번째 ", mUrlList.get(0));
        // True only for a non-empty list; a single URL passes and later titles as "(1/1)".
        return !(mUrlList == null || mUrlList.size() <= 0);
    }


    @Override
    protected void setView() {
        setView(R.layout.atv_photo_detail);
    }

    @Override
    protected void findView() {
        mPager = (HackyViewPager) findViewById(R.id.pager);
    }

    @Override
    protected void init() {
        mTxtTopTitle.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
        mBtnTopRightImg3.setVisibility(View.GONE);
        mBtnTopRightImg3.setImageResource(R.drawable.btn_top_link);


        // The adapter gets this same list, and its getItemUrl later maps a pager position back to
        // a URL.
        mAdapter = new PhotoViewPagerAdapter(this, mUrlList);
        mPager.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mPager.setCurrentItem(0);

        setTopTitle();
    }

    private void setTopTitle() {
        // getCurrentItem is zero-based, hence the +1; the third of five photos shows the label
        // followed by "(3/5)".
        mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.photo_detail) + "(" + (mPager.getCurrentItem() + 1) + "/" + mUrlList.size() + ")");
    }


    @Override
    protected void configureListener() {
        mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Swiping to a page only updates the counter in the title; the other two callbacks
                // do nothing.
                setTopTitle();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        /**
         * 파일이름 추출해서 파일 공유
         */
        mBtnTopRightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Sharing always targets the page currently shown, resolved through the
                    // adapter rather than mUrlList directly.
                    String curUrl = mAdapter.getItemUrl(mPager.getCurrentItem());
                    String fileName = FileUtil.getFileName(curUrl);
                    //file url or path
                    Log.i("클릭 url", curUrl);
                    Log.i("클릭 fileName", fileName);

                    // A URL with no extractable file name aborts the share via the catch below.
                    if (FormatUtil.isNullorEmpty(fileName))
                        throw new Exception("파일명 없음");
                    String cacheDirPath = getContext().getCacheDir().getAbsolutePath();
                    String exCacheDirPath = getContext().getExternalCacheDir().getAbsolutePath();
                    String fileFullPath = cacheDirPath + "/" + fileName;
                    String exFileFullPath = exCacheDirPath + "/" + fileName;
                    File f = new File(cacheDirPath);
                    if (!f.isDirectory()) {
                        f.mkdir();
                    }
                    File f2 = new File(fileFullPath);
                    // The internal cache must already hold a file under this exact name; otherwise
                    // the share throws and is only logged.
                    if(f2.isFile()) {//이 파일이 없다면 공유를 하질 말아야 함.

                        File f3 = new File(exFileFullPath);
                        // The URI sent out always points to the external copy f3. A copy that
                        // already exists is reused without recopying or comparing it to the
                        // source.
                        if (!f3.isFile()) {

                            // copyFile returns false on a missing source or an I/O error, and
                            // deletes any partial output, so f3 is then absent and the else-if
                            // throws.
                            if (copyFile(new File(fileFullPath), exFileFullPath)) {
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f3));
                                intent.setType("image/*");

                                startActivity(intent);


                            } else if (!f3.isFile()) {
                                throw new Exception("파일복사실패");
                            }


                        } else {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f3));
                            intent.setType("image/*");

                            startActivity(intent);
                        }
                    }else{
                        throw new Exception("파일아님");
                    }
                } catch (Exception e) {
                    // Every share failure, including a null or empty name and a failed copy, ends
                    // here with a log line and no user feedback.
                    Log.i("파일 공유 실패",e.toString());
                }
            }
        });
    }

    /**
     * 첨부파일 이미지 보여주는 함수
     */
    private void setImageView(final ZoomGImageView iv, final String url) {
        iv.setCallback(null);
        final String imageFileName = FileUtil.getFileName(url);

        iv.setTag(null);
        iv.setCallback(new ZoomGImageView.Callback() {

            @Override
            public void callback(int result, Object tag, Bitmap bm) {
                if (bm != null) {
                    iv.setImageBitmap(bm);
                    iv.setTag(url);
                }

            }
        });
        iv.setImageURLCache("https://photos.example" + url, imageFileName);
    }

    /**
     * 파일 복사 메소드
     * srcFile: 복사할 파일, destPath: 복사될 위치와 이름
     */
    private boolean copyFile(File srcFile, String destPath) {
        boolean isCopy = false;
        // A null or nonexistent source returns false without opening any stream or creating
        // destPath.
        if (srcFile == null || !srcFile.exists()) return isCopy;
        try (FileInputStream fis = new FileInputStream(srcFile); FileOutputStream newfos = new FileOutputStream(destPath)) {
            int data = 0;
            byte[] buf = new byte[1024];
            // read returns up to 1024 bytes, or -1 at the end, and only that count is written; a
            // 2500-byte file copies as 1024, 1024 and 452.
            while ((data = fis.read(buf, 0, 1024)) != -1) {
                newfos.write(buf, 0, data);
            }
            newfos.close();
            fis.close();
            isCopy = true;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed copy leaves no destination file, so the caller's isFile check sees nothing
            // to share.
            new File(destPath).delete(); // 다 못 쓴 파일은 공유하지 않는다
        }

        return isCopy;
    }
}
