/*
 * Builds alert and list dialogs and reports how each one closed through a single OnCloseListener,
 * mapping button presses, list picks and cancels to integer ids. Button handlers, item handlers
 * and the cancel listener all go through close, which does nothing when no listener is set. close
 * reads the listener field at callback time, so a dialog reports to whichever listener is set when
 * it closes. The static toast helpers keep no state.
 */
package com.calledor.kcc2015.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.common.Constants;
import com.calledor.kcc2015.view.CommonToast;

/**
 * 알림창과 선택창. 닫힐 때 OnCloseListener.onClose(dialog, id) 를 부른다.
 * showAlert: id = 누른 버튼의 순번(1부터), 취소(뒤로) 0
 * showSelet: id = 고른 항목의 index(0부터), 취소 -1
 * showSeletPhoto: 1 카메라, 2 앨범, 3 삭제 / showSelectVideo: 1 동영상 선택, 2 삭제 (취소 0)
 */
public class Alert
{
	public interface OnCloseListener
	{
		void onClose(DialogInterface dialog, int id);
	}

	private OnCloseListener mListener = null;

	public void setOnCloseListener(OnCloseListener listener)
	{
		mListener = listener;
	}

	private void close(DialogInterface dialog, int id)
	{
		if (mListener != null)
			mListener.onClose(dialog, id);
	}

	public void showAlert(Context context, String msg)
	{
		// One confirm button taken from resources, with no title, and the dialog is cancelable.
		showAlert(context, null, msg, true, new String[] { LangUtil.getStringFromRes(context, R.string.confirm) });
	}

	public void showAlert(Context context, String msg, boolean cancelable, String[] buttons)
	{
		showAlert(context, null, msg, cancelable, buttons);
	}

	// 버튼은 순서대로 positive, negative, neutral 자리에 놓는다
	public void showAlert(Context context, String title, String msg, boolean cancelable, String[] buttons)
	{
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(cancelable).create();
		// Button i goes into kinds[i]: the first label becomes positive with id 1, the second
		// negative with id 2, the third neutral with id 3. Labels beyond three are dropped.
		int[] kinds = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL };
		for (int i = 0; i < buttons.length && i < kinds.length; i++)
		{
			// Copied into a final local so each listener keeps its own id.
			final int id = i + 1;
			dialog.setButton(kinds[i], buttons[i], new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface d, int which)
				{
					close(d, id);
				}
			});
		}
		// Back, or an outside touch when cancelable, reports id 0, which no button uses.
		showWithCancel(dialog, 0);
	}

	public void showSelet(Context context, String title, int checkedItem, String[] items)
	{
		// first is 0, so a pick reports its 0-based index and a cancel reports -1.
		showList(context, title, checkedItem, items, 0);
	}

	public void showSeletPhoto(Context context, boolean hasPhoto)
	{
		// Camera and gallery labels are picked from the language constant, while the delete label
		// comes from resources.
		boolean en = Constants.LANG_TYPE == Constants.LANG_TYPE_EN;
		String camera = en ? "Camera" : "카메라";
		String gallery = en ? "Gallery" : "앨범";
		String delete = LangUtil.getStringFromRes(context, R.string.delete);
		// first is 1 with nothing preselected: camera 1, gallery 2, delete 3, cancel 0. Without a
		// photo there is no delete item and no id 3.
		showList(context, null, -1, hasPhoto ? new String[] { camera, gallery, delete } : new String[] { camera, gallery }, 1);
	}

	public void showSelectVideo(Context context, boolean hasVideo)
	{
		String select = Constants.LANG_TYPE == Constants.LANG_TYPE_EN ? "Select a video" : "동영상 선택";
		String delete = LangUtil.getStringFromRes(context, R.string.delete);
		// Select reports 1, delete reports 2 only when hasVideo is true, and cancel reports 0.
		showList(context, null, -1, hasVideo ? new String[] { select, delete } : new String[] { select }, 1);
	}

	// 항목 which 를 고르면 id = which + first, 취소하면 first - 1
	private void showList(Context context, String title, int checkedItem, String[] items, final int first)
	{
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title)
				.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface d, int which)
					{
						// A single-choice list does not close on a pick by itself, so it is
						// dismissed here. Dismissing does not fire the cancel listener, so a pick
						// reports only its own id.
						d.dismiss();
						close(d, which + first);
					}
				}).create();
		// Example: with first 1, picking the second row (which is 1) reports 2, and cancelling
		// reports 0.
		showWithCancel(dialog, first - 1);
	}

	private void showWithCancel(AlertDialog dialog, final int cancelId)
	{
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface d)
			{
				close(d, cancelId);
			}
		});
		// Returns as soon as the dialog shows, and the result arrives later through the listener.
		dialog.show();
	}

	public static void toastShort(Context context, String msg)
	{
		// Each call creates a new CommonToast.
		new CommonToast(context).showToast(msg, Toast.LENGTH_SHORT);
	}

	public static void toastShort(Context context, int resId)
	{
		// Resolves the text through LangUtil, then shows it as a short toast.
		toastShort(context, LangUtil.getStringFromRes(context, resId));
	}

	public static void toastLong(Context context, String msg)
	{
		new CommonToast(context).showToast(msg, Toast.LENGTH_LONG);
	}
}
