/*
 * Confirm and finish callbacks for the add-script screen, both reaching the activity through the
 * owning SpinnerSelectionListener's target. Confirming opens CreateProductInfo seeded with the
 * selected product's fields; finishing resets the platform spinner to its first entry.
 */
package app.ui;

import android.content.Intent;

import com.garrato.af_pub.activity.AddScriptActivity;
import com.garrato.af_pub.activity.CreateProductInfo;

import app.core3.ActionCallback;
import app.core3.OnFinishedListener;

public final class AddScriptCallbacks implements ActionCallback, OnFinishedListener {
    public final SpinnerSelectionListener owner;

    public AddScriptCallbacks(SpinnerSelectionListener owner) {
        this.owner = owner;
    }

    @Override
    public void onFinished() {
        ((AddScriptActivity) owner.target).platformSpinner.setSelection(0);
    }

    @Override
    public void onConfirm() {
        SpinnerSelectionListener owner = this.owner;
        AddScriptActivity activity = (AddScriptActivity) owner.target;
        Intent intent = new Intent(activity, CreateProductInfo.class);

        // Passes 0 as productTempId alongside every field of selectedProduct, which must be set
        // before confirm or this throws NullPointerException.
        intent.putExtra("productTempId", 0);
        intent.putExtra("platformId", activity.platformId);
        intent.putExtra("sourceProductName", activity.selectedProduct.productName);
        intent.putExtra("sourceOrigPrice", activity.selectedProduct.origPrice);
        intent.putExtra("sourceCurPrice", activity.selectedProduct.curPrice);
        intent.putExtra("sourceProductDesc", activity.selectedProduct.productDesc);
        intent.putExtra("sourceProductId", activity.selectedProduct.productId);
        // Request code 0; the result comes back through the activity's onActivityResult.
        activity.startActivityForResult(intent, 0);
    }
}
