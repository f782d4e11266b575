/*
 * Lists the strings passed in the "pdflist" intent extra in a ListView, one row each, using the
 * platform's single-line list item layout.
 */
package com.calledor.kcc2015.atv.module.schedule;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calledor.kcc2015.R;

import java.util.ArrayList;

public class PDFViewListActivity extends Activity
{

	ArrayList<String> filelist = new ArrayList<String>();
   ArrayAdapter<String> Adapter;
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.pdfviewlist);
      
      // Replaces the empty list made at construction; the adapter below shows each string as a
      // row.
      filelist = getIntent().getStringArrayListExtra("pdflist");
      
      ListView listview = (ListView) findViewById(R.id.pdflist);
    
      Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, filelist);
      listview.setAdapter(Adapter);
   }
}
