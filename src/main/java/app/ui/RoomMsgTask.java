/*
 * Runs one room-message screen action chosen by mode. Mode 0 dismisses the activity's dialog if it
 * is showing, and 1 starts batch generation. Mode 2 loads the unused messages as a fully selected
 * list, and any other mode hides loading and shows a failure toast.
 */
package app.ui;

import android.widget.Toast;

import com.garrato.af_pub.activity.AiRoomMsgScriptsActivity;

public final class RoomMsgTask implements java.lang.Runnable
{

	public RoomMsgTask(final AiRoomMsgScriptsActivity activity, final int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0:
			final android.app.Dialog dialog = activity.dialog;
			// The null and isShowing checks skip dismissing a dialog that is missing or already
			// closed.
			if (dialog != null && dialog.isShowing()) {
				activity.dialog.dismiss();
			}
			break;

			case 1:
			final int version = AiRoomMsgScriptsActivity.REQUEST_CODE;
			activity.generateBatchMessages();
			break;

			case 2:
			final int version6 = AiRoomMsgScriptsActivity.REQUEST_CODE;
			activity.hideLoading();
			int i = 0;
			// words and selectedFlags are cleared together and refilled to equal length, with one
			// true flag per unused message, so index i in each list refers to the same entry.
			activity.words.clear();
			activity.selectedFlags.clear();
			activity.words.addAll(activity.unusedList);
			while (i < activity.unusedList.size()) {
				activity.selectedFlags.add(true);
				i++;
			}
			// The adapter is notified only after both lists match, and onChanged and the panel
			// update follow.
			activity.wordAdapter.notifyDataSetChanged();
			activity.onChanged();
			activity.sensitiveWordHelper.setPanelVisible(Boolean.valueOf(true));
			break;

			default:
			final int version3 = AiRoomMsgScriptsActivity.REQUEST_CODE;
			activity.hideLoading();
			Toast.makeText(activity, "生成失败，请重试", Toast.LENGTH_SHORT).show();
			break;

		}
		return;
	}

	public final AiRoomMsgScriptsActivity activity;
	public final int mode;

}
