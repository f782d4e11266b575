/*
 * Displays a list of booths from a JSON array, with sorting, live search and category filtering.
 * The booth array is handed in through setBoothList before the view is built. onCreateView
 * installs the row builder through setData and then calls addSortList in store mode, which saves
 * the full set in mArray and shows it. Typing filters mArray by substring and sorts the matches
 * again, and categorySortList narrows them to the chosen category when one is set. The category
 * button sends every booth's category pair to a picker screen. The picker's result is written into
 * the search box, which runs the text watcher again.
 */
package com.calledor.kcc2015.atv.module.booth;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.adapter.Item;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.view.GImageView;
import com.calledor.kcc2015.view.GListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrgBoothList extends Fragment implements View.OnClickListener {

	private GListView mList = null;
	private EditText mEdtSearch = null;
	private Button mBtnSearch = null;

	private LinearLayout mBaseNodata = null;
	private TextView mTxtNoData = null;

	/**
	 * Read from the fragment arguments in onCreate and passed as extras to the booth detail
	 * screen.
	 */
	private int mEventID = 0;
	private int mModuleID = 0;

	/**
	 * Read only once, in onCreateView, so setBoothList must be called before the view is created
	 * or the list stays empty.
	 */
	private JSONArray mBoothList = null;
	/**
	 * The full, unfiltered booth set; it is replaced only when addSortList runs with _mode true.
	 * The search watcher and the category button both read it, so it has to be set before either
	 * is used.
	 */
	private JSONArray mArray = null;

	/**
	 * Chooses the sort key and the group order: 0 sorts by summary, 1 by name and 2 by id; see
	 * addSortList.
	 */
	private int mSortIdx = 0;

	
	
    /**
     * Set from the picker's result; a non-empty category1 makes the search use categorySortList,
     * which keeps only booths whose category_2 equals category2.
     */
    String category1 = "";
    String category2 = "";
	boolean first_in = true;
	View base =null;

	/**
	 * The button fills these from mArray with one entry per booth, in the same order;
	 * category12_arr is what goes to the picker.
	 */
	ArrayList<String> category1_arr = new ArrayList<String>();
	ArrayList<String> category2_arr = new ArrayList<String>();
	ArrayList<HashMap<String, String>> category12_arr = new ArrayList<HashMap<String,String>>();
	

	ArrayList<JSONObject> jsonArrayTemp = new ArrayList<JSONObject>();
	ArrayList<JSONObject> jsonArrayTemp2 = new ArrayList<JSONObject>();
	ArrayList<Item> items = new ArrayList<Item>();
	
	/**
	 * Fragment recreation needs a public no-argument constructor; the ids then come back from the
	 * saved arguments bundle.
	 */
	public FrgBoothList() {
	}

	@SuppressLint("ValidFragment")
	public FrgBoothList(int eventID, int moduledID) {
		Bundle args = new Bundle();
		args.putInt("eventID", eventID);
		args.putInt("moduleID", moduledID);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This needs arguments to be set, as the two-argument constructor does; with the empty
		// constructor and no setArguments call, getArguments returns null here.
		mEventID = getArguments().getInt("eventID");
		mModuleID = getArguments().getInt("moduleID");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		base = inflater.inflate(R.layout.atv_list_search, null);

		mList = (GListView) base.findViewById(R.id.list);
		mEdtSearch = (EditText) base.findViewById(R.id.edtSearch);
		mBtnSearch = (Button) base.findViewById(R.id.btnSearch);

		mBaseNodata = (LinearLayout) base.findViewById(R.id.baseNodata);
		mTxtNoData = (TextView) base.findViewById(R.id.txtNoData);

		mEdtSearch.setHint(LangUtil.getStringFromRes(getActivity(), R.string.search_input));

		mBtnSearch.setText(LangUtil.getStringFromRes(getActivity(), R.string.btn_category));
		// The button is labelled as a category button, and its click opens the category picker
		// (see onClick).
		mBtnSearch.setOnClickListener(this);
		// 검색부분 (입력중에 검색되는 부분)
		mEdtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A non-empty query filters mArray. An empty query clears the chosen main category
				// and shows mArray again.
				if (s.toString().length() > 0) {
					// 실시간 검색로직
					JSONArray jsonArrayTemp = new JSONArray();

					 String Name , NameEn, Summary, SummaryEn, category_1, category_2
					 ;
					 String lowName, lowNameEn, lowSummary, lowSummaryEn, lowCategory_1, lowCategory_2 ;
					 // The query and all six fields are lowercased, so the match is
					 // case-insensitive: "Bio" becomes "bio" and matches the name "BioTech" or the
					 // summary "biology".
					 String lowString = mEdtSearch.getText().toString().toLowerCase();
					for (int i = 0; i < mArray.length(); i++) {
						JSONObject jObj = JSONUtil.getJSONObject(mArray, i);
						Name = JSONUtil.getString(jObj, "name", "");
						NameEn = JSONUtil.getString(jObj, "name_en", "");
						Summary = JSONUtil.getString(jObj, "summary", "");
						SummaryEn = JSONUtil.getString(jObj, "summary_en", "");
						// category
						category_1= JSONUtil.getString(jObj, "category_1", "");
						category_2= JSONUtil.getString(jObj, "category_2", "");
						

						lowName = Name.toLowerCase();
						lowNameEn = NameEn.toLowerCase();
						lowSummary = Summary.toLowerCase();
						lowSummaryEn = SummaryEn.toLowerCase();
						lowCategory_1 = category_1.toLowerCase();
						lowCategory_2 = category_2.toLowerCase();

						if (lowName.contains(lowString) || lowSummary.contains(lowString)
								|| lowCategory_2.contains(lowString)||
								lowNameEn.contains(lowString) || lowSummaryEn.contains(lowString)
								  || lowCategory_1.contains( lowString))
						{
							jsonArrayTemp.put(jObj);
						}

					}

					// When nothing matches, a toast is shown and the method returns, so the list
					// keeps whatever it showed before.
					if (jsonArrayTemp.length() < 1) {
						Alert.toastLong(getActivity(), LangUtil.getStringFromRes(getActivity(), R.string.alert_no_data));
						return;
					}

					mList.removeAll();

					 if (jsonArrayTemp.length() > 0) {

					 Log.i("검색된 결과가 있을 때 category1", category1);
					 // With no category chosen, the matches are sorted by addSortList in mode
					 // false, so mArray still holds the full set. Otherwise categorySortList also
					 // drops every match whose category_2 differs from category2.
					 if(category1.equals("")){
					//카테고리 비었을때  
						 addSortList(mSortIdx, jsonArrayTemp, false);
					 }else{
					//카테고리 가지고 있는상태 
						 categorySortList(mSortIdx, jsonArrayTemp);
					 }
		 
					 }else{
					
						 Log.i("검색창된 결과가 없을 경우 category1", category1);
						 category1 = "";
						 addSortList(mSortIdx, mArray, false);
					 }
					} else {

						// Clearing the query also clears the chosen main category, so the next
						// search is not limited to a category.
						category1 = ""; //바깥쪽 변수 초기화 
						Log.i("검색창이 비었을 경우","");
						
						 mList.removeAll();
						 addSortList(mSortIdx, mArray, false);
					}
			}
		});
		// The row builder has to be installed before any items are added to the list.
		setData(true);
		if (mBoothList != null) {
			addSortList(mSortIdx, mBoothList, true);
			setNodata();
		}
		return base;
	}
	


	/**
	 * 부스 목록 행 설정
	 */
	public void setData(boolean _mode) {
		this.mList.removeAll();
		this.mList.setViewMaker(R.layout.row_booth, new GListView.IMakeView() {

			@Override
			public View makeView(GListView.GListAdapter adapter, int index, final View v, ViewGroup parent) {
				final JSONObject json = adapter.getItem(index);

				final GImageView imgProfile = (GImageView) v.findViewById(R.id.imgProfile);
				TextView txtName = (TextView) v.findViewById(R.id.txtName);
				TextView txtCompany = (TextView) v.findViewById(R.id.txtCompany);
				TextView txtPosition = (TextView) v.findViewById(R.id.txtPosition);
				LinearLayout baseRow = (LinearLayout) v.findViewById(R.id.baseRow);

				txtName.setText(JSONUtil.getString(json, "name", ""));
				txtCompany.setText(JSONUtil.getString(json, "summary", ""));
				txtPosition.setVisibility(View.GONE);

				String url = JSONUtil.getString(json, "photo_1_thumb", "", false);

				// Resetting the callback first drops any callback left on this row view from an
				// earlier binding; the new callback also removes itself after its single result.
				imgProfile.setCallback(null);
				if (!FormatUtil.isNullorEmpty(url)) {
					imgProfile.setCallback(new GImageView.Callback() {
						@Override
						public void callback(int result, Object tag, Bitmap bitmap) {
							imgProfile.setCallback(null);
							if (bitmap != null) {
								imgProfile.setImageBitmap(bitmap);
							}
						}
					});
					// photo_1_thumb holds a path that is added to the fixed host prefix.
					imgProfile.setImageURL("https://server.example" + url);
				} else {
					// A booth with no thumbnail path gets the placeholder image.
					imgProfile.setImageResource(R.drawable.img_list_no);
				}

				baseRow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(), AtvBoothInfo.class);
						intent.putExtra("EXTRAS_EVENT_ID", mEventID);
						intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
						intent.putExtra("EXTRAS_JSON_STRING", json.toString());
						startActivityForResult(intent, 3333);
					}
				});

				return v;
			}
		});
	}

	public void setNodata() {
		// With zero items, the no-data message is shown and the list is hidden; otherwise the list
		// is shown and the message is hidden.
		if (this.mList.getCountAll() == 0) {
			mTxtNoData.setText(LangUtil.getStringFromRes(getActivity(), R.string.nodata_booth));
			this.mList.setVisibility(View.GONE);
			mBaseNodata.setVisibility(View.VISIBLE);
		} else {
			this.mList.setVisibility(View.VISIBLE);
			mBaseNodata.setVisibility(View.GONE);
		}
	}

	/**
	 * 정렬에 따라서 리스트에 추가
	 */
	public void addSortList(int sortIdx, JSONArray array, boolean _mode) {
		mSortIdx = sortIdx;
		if (_mode) {
			mArray = array;
		}

		final ArrayList<JSONObject> digitList = new ArrayList<JSONObject>();
		final ArrayList<JSONObject> otherList = new ArrayList<JSONObject>();
		final ArrayList<JSONObject> hangulList = new ArrayList<JSONObject>();
		
		//인자(array)를 전부 분류한다.
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = JSONUtil.getJSONObject(array, i);

			String Text = null;
			// The key text is the summary for sortIdx 2 and the name otherwise. Note that for
			// sortIdx 0 the groups come from the name, but the sort below compares the summary.
			if (mSortIdx == 2) {
				Text = JSONUtil.getString(json, "summary", "");
			} else {
				Text = JSONUtil.getString(json, "name", "");
			}

			if (FormatUtil.isNullorEmpty(Text)) {
				//해당 텍스트에 null이 들어왔을 때의 처리
				switch (mSortIdx) {
				case 0:
					otherList.add(json);
					break;
				case 1:
					hangulList.add(json);
					break;
				case 2:
					digitList.add(json);
					break;
				}
			} else {
				//해당 필드에 데이터가 들어왔을 때의 처리
				
				final char ch = Text.charAt(0); 
				// Only ASCII 0-9 counts as a digit, and only precomposed Hangul syllables (U+AC00
				// to U+D7A3) count as Hangul. Jamo, Latin letters and symbols go to the other
				// group.
				boolean isDigit = ('0' <= ch && ch <= '9');
				boolean isHangul = ('가' <= ch && ch <= '힣');
				
				LogUtil.e(isDigit + "/" + isHangul);
				
				if (isDigit) {
					digitList.add(json);
				} else if (isHangul) {
					hangulList.add(json);
				} else {
					otherList.add(json);
				}
			}

		}

		//위와 같이 분류된 데이터를 정렬한다.
		if (mSortIdx == 0) {
			Collections.sort(hangulList, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					return JSONUtil.getString(o1, "summary", "").compareTo(JSONUtil.getString(o2, "summary", ""));
				}
			});

			Collections.sort(digitList, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					return JSONUtil.getString(o1, "summary", "").compareTo(JSONUtil.getString(o2, "summary", ""));
				}
			});

			Collections.sort(otherList, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					return JSONUtil.getString(o1, "summary", "").compareTo(JSONUtil.getString(o2, "summary", ""));
				}
			});
		} else if (mSortIdx == 1) {
			Collections.sort(hangulList, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					return JSONUtil.getString(o1, "name", "").compareTo(JSONUtil.getString(o2, "name", ""));
				}
			});

			Collections.sort(digitList, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					return JSONUtil.getString(o1, "name", "").compareTo(JSONUtil.getString(o2, "name", ""));
				}
			});

			Collections.sort(otherList, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					return JSONUtil.getString(o1, "name", "").compareTo(JSONUtil.getString(o2, "name", ""));
				}
			});
		} else {
			Collections.sort(hangulList, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					return JSONUtil.getString(o1, "id", "").compareTo(JSONUtil.getString(o2, "id", ""));
				}
			});

			Collections.sort(digitList, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					return JSONUtil.getString(o1, "id", "").compareTo(JSONUtil.getString(o2, "id", ""));
				}
			});

			Collections.sort(otherList, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					return JSONUtil.getString(o1, "id", "").compareTo(JSONUtil.getString(o2, "id", ""));
				}
			});
		}

		//정렬된 결과를 화면에 뿌린다.
		mList.removeAll();
		LogUtil.e("sortIdx : " + mSortIdx);
		// The group order per sortIdx: 0 gives Hangul, other, digit; 1 gives other, Hangul, digit;
		// 2 gives digit, other, Hangul. Any other value leaves the list empty.
		switch (mSortIdx) {
		case 0:
			mList.addItems(hangulList);
			mList.addItems(otherList);
			mList.addItems(digitList);
			break;
		case 1:
			mList.addItems(otherList);
			mList.addItems(hangulList);
			mList.addItems(digitList);
			break;
		case 2:
			mList.addItems(digitList);
			mList.addItems(otherList);
			mList.addItems(hangulList);
			break;
		}
		
		first_in = false;
		if (first_in) {
			
			category1 = "";
			category2 = "";

			if (mArray != null) {
				try {
					JSONArray totalJsonArray = mArray;
					LogUtil.d("totalJsonArray : " + totalJsonArray.toString());

					jsonArrayTemp.clear();
					jsonArrayTemp2.clear();
					category1_arr.clear();
					category2_arr.clear();
					category12_arr.clear();
					items.clear();

					for (int i = 0; i < totalJsonArray.length(); i++) {
						try {
							JSONObject rec = (JSONObject) totalJsonArray.get(i);

							String category1 = JSONUtil.getString(rec, "category_1");
							String category2 = JSONUtil.getString(rec, "category_2");
							
							category1_arr.add(category1);
							category2_arr.add(category2);
							
							HashMap<String, String> category12 = new HashMap<String, String>();
							category12.put("category_1", category1);
							category12.put("category_2", category2);
							category12_arr.add(category12);

						} catch (JSONException e) {
							Log.i("데이터 에러", e.toString());
						}
					}

				} catch (Exception e) {
					Log.e("섹션카테고리 getBundle error", e.toString());
				}

				Intent intent = new Intent(base.getContext(), AtvBoothSectionCategory.class);
				intent.putExtra("EXTRAS_JSON_STRING", category12_arr);
				startActivityForResult(intent, 2222);

				first_in = false;
			}
		}

	}

	/**
	 * Works like addSortList, but first keeps only the booths whose category_2 equals category2,
	 * and groups them by the first character of category_2 instead of the name. It changes neither
	 * mSortIdx nor mArray. For example, with category2 "의료", a booth in "의료" is kept in the Hangul
	 * group and a booth in "IT" is only logged.
	 */
	public void categorySortList(int sortIdx, JSONArray array) {

		final ArrayList<JSONObject> digitList = new ArrayList<JSONObject>();
		final ArrayList<JSONObject> otherList = new ArrayList<JSONObject>();
		final ArrayList<JSONObject> hangulList = new ArrayList<JSONObject>();

		//인자(array)를 전부 분류한다.
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = JSONUtil.getJSONObject(array, i);

			String category = JSONUtil.getString(json, "category_2", "");

			// The match is exact and case-sensitive. When category2 is empty, only booths with an
			// empty category_2 are kept, and they are grouped by sortIdx as below.
			if (category2.equals(category)) {

				if (FormatUtil.isNullorEmpty(category)) {
					//해당 텍스트에 null이 들어왔을 때의 처리
					switch (sortIdx) {
					case 0:
						otherList.add(json);
						break;
					case 1:
						hangulList.add(json);
						break;
					case 2:
						digitList.add(json);
						break;
					}
				} else {
					//해당 필드에 데이터가 들어왔을 때의 처리
					final char ch = category.charAt(0);
					boolean isDigit = ('0' <= ch && ch <= '9');
					boolean isHangul = ('가' <= ch && ch <= '힣');

					LogUtil.e(isDigit + "/" + isHangul);

					if (isDigit) {
						digitList.add(json);
					} else if (isHangul) {
						hangulList.add(json);
					} else {
						otherList.add(json);
					}

				}
			} else {
				Log.i("카테고리 이름과 다를 경우", category2 + ":" + category);
			}

		}

		//위와 같이 분류된 데이터를 정렬한다.
		if (sortIdx == 0) {
			Collections.sort(hangulList, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					return JSONUtil.getString(o1, "summary", "").compareTo(JSONUtil.getString(o2, "summary", ""));
				}
			});

			Collections.sort(digitList, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					return JSONUtil.getString(o1, "summary", "").compareTo(JSONUtil.getString(o2, "summary", ""));
				}
			});

			Collections.sort(otherList, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					return JSONUtil.getString(o1, "summary", "").compareTo(JSONUtil.getString(o2, "summary", ""));
				}
			});
		} else if (sortIdx == 1) {
			Collections.sort(hangulList, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					return JSONUtil.getString(o1, "name", "").compareTo(JSONUtil.getString(o2, "name", ""));
				}
			});

			Collections.sort(digitList, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					return JSONUtil.getString(o1, "name", "").compareTo(JSONUtil.getString(o2, "name", ""));
				}
			});

			Collections.sort(otherList, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					return JSONUtil.getString(o1, "name", "").compareTo(JSONUtil.getString(o2, "name", ""));
				}
			});
		} else {
			Collections.sort(hangulList, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					return JSONUtil.getString(o1, "id", "").compareTo(JSONUtil.getString(o2, "id", ""));
				}
			});

			Collections.sort(digitList, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					return JSONUtil.getString(o1, "id", "").compareTo(JSONUtil.getString(o2, "id", ""));
				}
			});

			Collections.sort(otherList, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					return JSONUtil.getString(o1, "id", "").compareTo(JSONUtil.getString(o2, "id", ""));
				}
			});
		}

		//정렬된 결과를 화면에 뿌린다.
		mList.removeAll();
		LogUtil.e("sortIdx : " + sortIdx);
		switch (sortIdx) {
		case 0:
			mList.addItems(hangulList);
			mList.addItems(otherList);
			mList.addItems(digitList);
			break;
		case 1:
			mList.addItems(otherList);
			mList.addItems(hangulList);
			mList.addItems(digitList);
			break;
		case 2:
			mList.addItems(digitList);
			mList.addItems(otherList);
			mList.addItems(hangulList);
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 3333 && requestCode == -1) {
			setData(false);
		} else if (requestCode == 2222) {

			//얘가 카테고리 따올때 
			 try {
			 // This handles the picker's result (request 2222). If reading the extra throws, for
			 // example because data is null, the catch sets the value to an empty string.
			 category1 = data.getStringExtra("category1");
			 } catch (Exception e) {
			 Log.e("category1 null", e.toString());
			 category1 = "";
			 }
			try {
				 category2 = data.getStringExtra("category2");
				 } catch (Exception e) {
				 Log.e("category2 null", e.toString());
				 category2 = "";
				 }

			// Setting the text fires the search watcher, which runs a search with category1 as the
			// query. Since category1 is then non-empty, the watcher filters by category2. If it is
			// empty, the watcher resets to the full list.
			mEdtSearch.setText(category1);
		}
	}

	/**
	 * Returns the full set last stored by addSortList with _mode true, or null before that.
	 */
	public JSONArray getDataArray() {
		return mArray;
	}

	public void setBoothList(JSONArray array) {
		this.mBoothList = array;
	}

	/**
	 * Returns the sort index used most recently by addSortList.
	 */
	public int getSortIdx() {
		return mSortIdx;
	}

	@Override
	public void onClick(View v) {

		// Only the search button is handled here; it opens the category picker rather than running
		// a search.
		switch (v.getId()) {
		case R.id.btnSearch:
		 
			
			 // The previous selection is cleared before the picker opens.
			 category1 = "";
			 category2 = "";

				try {
					// If mArray is null, the exception is caught by the outer catch, and the
					// picker still opens with the pairs collected so far, which is none.
					JSONArray totalJsonArray = mArray;
					LogUtil.d("totalJsonArray : " + totalJsonArray.toString());

					jsonArrayTemp.clear();
					jsonArrayTemp2.clear();
					category1_arr.clear();
					category2_arr.clear();
					category12_arr.clear();
					items.clear();

					for (int i = 0; i < totalJsonArray.length(); i++) {
						try {
							JSONObject rec = (JSONObject) totalJsonArray.get(i);

							String category1 = JSONUtil.getString(rec, "category_1");
							String category2 = JSONUtil.getString(rec, "category_2");
							
							category1_arr.add(category1);
							category2_arr.add(category2);
							
							HashMap<String, String> category12 = new HashMap<String, String>();
							category12.put("category_1", category1);
							category12.put("category_2", category2);
							category12_arr.add(category12);

						} catch (JSONException e) {
							Log.i("데이터 에러", e.toString());
						}
					}

				} catch (Exception e) {
					Log.e("섹션카테고리 getBundle error", e.toString());
				}

				Intent intent = new Intent(v.getContext(), AtvBoothSectionCategory.class);
				// ArrayList and HashMap are both Serializable, so the pair list goes into the
				// intent as a serializable extra.
				intent.putExtra("EXTRAS_JSON_STRING", category12_arr);
				startActivityForResult(intent, 2222);

		}
	}

@Override
public void onResume() {
	// Only calls the base implementation; the list is not refreshed when the fragment resumes.
	super.onResume();
	}	
}
