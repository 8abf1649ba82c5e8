/*
 * Turns a spinner selection into an intro_products_changed local broadcast carrying the product
 * names to use. Position 0 sends all activated tags from the plan and shows the links hint; any
 * other position sends only that one product name and hides the hint.
 */
package app.control;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;

import java.util.ArrayList;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class IntroProductsSelectedListener implements AdapterView.OnItemSelectedListener {
	public final FloatingWindow window;
	public final Spinner sp;
	public final PlanScriptsInfo plan;
	public final TextView links_hint;
	public final ArrayList products;

	public IntroProductsSelectedListener(FloatingWindow window, Spinner sp, PlanScriptsInfo plan, TextView links_hint, ArrayList products) {
		this.window = window;
		this.sp = sp;
		this.plan = plan;
		this.links_hint = links_hint;
		this.products = products;
	}

	@Override
	public void onItemSelected(AdapterView<?> autoCompleteTextViewadapterView, View view, int i, long l) {
    /* the spinner's tag holds the last handled position */
    if (i==((Integer)sp.getTag()).intValue()) return;
    sp.setTag(i);
    String[] setnames;
    if (i==0) {
		setnames = plan.getProductDescriptionActivatedTags();
    links_hint.setVisibility(View.VISIBLE);
    } else {
		setnames = new String[] {
    (String)products.get(i)}
    ;
    links_hint.setVisibility(View.GONE);
    }
		Intent intent = new Intent("intro_products_changed");
        	intent.putExtra("products", setnames);
        	LocalBroadcastManager.getInstance(window.context)
        		.sendBroadcast(intent);
	}

	public void onNothingSelected(AdapterView<?> autoCompleteTextViewadapterView) {
	}
}
