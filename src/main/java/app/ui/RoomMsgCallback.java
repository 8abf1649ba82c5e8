/*
 * Serves the room-message screen as both a confirm callback and a finish callback, casting the
 * host listener's target to that activity. onConfirm opens CreateProductInfo seeded from the
 * selected template, while onFinished resets the platform spinner to its first item.
 */
package app.ui;

import android.content.Intent;

import com.garrato.af_pub.activity.AiRoomMsgScriptsActivity;
import com.garrato.af_pub.activity.CreateProductInfo;

import app.core3.ActionCallback;
import app.core3.OnFinishedListener;
import script.ScriptType;

public final class RoomMsgCallback
		implements ActionCallback, OnFinishedListener {
	public final SpinnerSelectionListener host;

	public RoomMsgCallback(SpinnerSelectionListener listener) {
		this.host = listener;
	}

	@Override
	public void onConfirm() {
		// host.target must be an AiRoomMsgScriptsActivity with a non-null selectedTemplate, or
		// this cast or the extras below throw.
		AiRoomMsgScriptsActivity activity = (AiRoomMsgScriptsActivity) host.target;
		Intent it = new Intent(activity, CreateProductInfo.class);
		// A temp id of 0 and the room-message script type are sent with the source product fields,
		// and the result comes back with request code 0.
		it.putExtra("productTempId", 0);
		it.putExtra("platformId", activity.platformId);
		it.putExtra("scriptsIndex", ScriptType.ROOM_MESSAGE);
		it.putExtra("sourceProductName", activity.selectedTemplate.productName);
		it.putExtra("sourceOrigPrice", activity.selectedTemplate.origPrice);
		it.putExtra("sourceCurPrice", activity.selectedTemplate.curPrice);
		it.putExtra("sourceProductDesc", activity.selectedTemplate.productDesc);
		it.putExtra("sourceProductId", activity.selectedTemplate.productId);
		activity.startActivityForResult(it, 0);
	}

	@Override
	public void onFinished() {
		((AiRoomMsgScriptsActivity) host.target).platformSpinner.setSelection(0);
	}
}
