/*
 * Handles a confirm prompt for AiProductDescScriptsActivity, reached through the
 * SpinnerSelectionListener's target. Finishing resets the plan spinner to its first entry, and
 * confirming opens CreateProductInfo prefilled from the current template.
 */
package app.ui;

import android.content.Intent;

import com.garrato.af_pub.activity.AiProductDescScriptsActivity;
import com.garrato.af_pub.activity.CreateProductInfo;

import app.core3.ActionCallback;
import app.core3.OnFinishedListener;
import script.ScriptType;

public final class ProductDescCallback implements ActionCallback, OnFinishedListener {
    public final SpinnerSelectionListener host;

    public ProductDescCallback(SpinnerSelectionListener host){
        this.host = host;
    }

    @Override
    public void onFinished() {
        AiProductDescScriptsActivity selectedItem = (AiProductDescScriptsActivity) this.host.target;
        selectedItem.planSpinner.setSelection(0);
    }

    @Override
    public void onConfirm() {
       SpinnerSelectionListener pos = this.host;
        AiProductDescScriptsActivity host = (AiProductDescScriptsActivity) pos.target;
        // currentTemplate must be non-null here. productTempId 0 and the source fields copy the
        // template into the new product form, and request code 0 returns the result to the
        // activity's onActivityResult.
        Intent intent = new Intent(host, CreateProductInfo.class);
        intent.putExtra("productTempId", 0);
        intent.putExtra("platformId", host.platformId);
        intent.putExtra("scriptsIndex", ScriptType.PRODUCT_DESC);
        intent.putExtra("sourceProductName", host.currentTemplate.productName);
        intent.putExtra("sourceOrigPrice", host.currentTemplate.origPrice);
        intent.putExtra("sourceCurPrice", host.currentTemplate.curPrice);
        intent.putExtra("sourceProductDesc", host.currentTemplate.productDesc);
        intent.putExtra("sourceProductId", host.currentTemplate.productId);
        host.startActivityForResult(intent, 0);
    }
}
