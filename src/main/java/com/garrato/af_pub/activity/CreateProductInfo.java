/*
 * Lets the user enter a product's name, prices, description, product id and platform, stores it as
 * a template through ProductTemplateManager, and hands the template id back to the calling
 * activity. onCreate reads the launching Intent through initArguments, which decides between
 * editing (a nonzero "productTempId") and creating, which price rows are shown and any prefilled
 * values. It then fills the platform spinner and, when editing, loads the stored template into the
 * fields. The spinner listener keeps selectedPlatformId current, and the save click validates the
 * fields, either appends a new template under a freshly incremented id or replaces the old one
 * (possibly moving it to another platform), and finishes with RESULT_OK.
 */
package com.garrato.af_pub.activity;

import app.platform.PlatformItem;

import androidx.core.view.ViewCompat;
import app.text.StringJoiner;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.click.ClickCallback;

import com.garrato.af_pub.R;
import com.garrato.af_pub.utils.ProductTemplateManager;

import app.platform.PlatformConfig;

import app.playback.BaseActivity;

import java.util.List;

import app.core3.Logger;

import script.ScriptType;

import app.ui.ActivityInsetsHandler;
import app.ui.CreateProductClickListener;
import app.ui.DropDownAdapter;

public class CreateProductInfo extends BaseActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener
{
    /**
     * Input fields; initArguments and the template-loading branch of onCreate write into them, and
     * onClick reads them back with StringJoiner.textOf.
     */
    public EditText productNameEdit;
    public EditText origPriceEdit;
    public EditText liveCurPriceEdit;
    public EditText productDescEdit;
    public EditText productIdEdit;

    public Spinner platformSpinner;

    /**
     * The same array backs the spinner adapter, so a spinner position indexes directly into it.
     */
    public PlatformItem[] platforms;
    /**
     * Platform chosen in the spinner; it is the platform the template is saved under, and it stays
     * null until onItemSelected first fires.
     */
    public String selectedPlatformId;

    /**
     * Id of the template being edited, or DEFAULT_TEMPLATE_ID when creating a new one.
     */
    public int templateId;
    /**
     * Platform passed in the Intent; it drives the price labels, the visible rows and the
     * required-field checks, independent of the spinner selection.
     */
    public String platformId;
    public ScriptType scriptType;

    public ProductTemplateManager templateManager;
    /**
     * Means "no template"; new ids are the stored counter plus one, so a counter that starts at 0
     * gives ids from 1 upward and never collides with this value.
     */
    public static final int DEFAULT_TEMPLATE_ID = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_product_layout);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_layout), new ActivityInsetsHandler(2));

        productNameEdit = findViewById(R.id.create_product_name);
        origPriceEdit = findViewById(R.id.create_product_orig_price);
        liveCurPriceEdit = findViewById(R.id.create_product_live_price);
        productDescEdit = findViewById(R.id.create_product_desc);
        productIdEdit = findViewById(R.id.create_product_id);

        platformSpinner = findViewById(R.id.platform_spinner);

        // 日常价&直播价
        TextView origPriceTitleView = findViewById(R.id.originPriceTitle);
        TextView liveCurPriceTitleView = findViewById(R.id.livePriceTitle);

        findViewById(R.id.product_info_close).setOnClickListener(new CreateProductClickListener(this, 0));
        findViewById(R.id.product_info_bottom_close).setOnClickListener(new CreateProductClickListener(this, 1));
        findViewById(R.id.product_info_save).setOnClickListener(this);
        findViewById(R.id.question_btn).setOnClickListener(this);

        templateManager = new ProductTemplateManager(this);

        findViewById(R.id.clear_input).setOnClickListener(new CreateProductClickListener(this, 2));
        // Must run after the EditText fields are looked up, because it may write prefilled text
        // into them and changes row visibility by id.
        initArguments(getIntent());

        // Platforms in the daily-price list get relabeled price fields and hints; others keep the
        // layout's own labels.
        if (PlatformConfig.dailyPricePlatforms.contains(platformId)) {
            origPriceTitleView.setText("日常价：");
            liveCurPriceTitleView.setText("直播价：");

            origPriceEdit.setHint("请输入商品的日常价");
            liveCurPriceEdit.setHint("请输入商品的直播价");
        }

        platforms = PlatformConfig.platforms;
        DropDownAdapter adapter = new DropDownAdapter(this, this, platforms);
        platformSpinner.setAdapter(adapter);
        platformSpinner.setOnItemSelectedListener(this);

        // 从模板数据中尝试加载商品信息
        if (templateId != DEFAULT_TEMPLATE_ID) {
            ProductTemplateManager.ProductTemplate productTemplate = getTemplate(templateId);
            Logger.debug("CreateProductInfo", "loadProductInfo: " + productTemplate);
            if (productTemplate == null) {
                return;
            }
            productNameEdit.setText(productTemplate.productName);
            origPriceEdit.setText(productTemplate.origPrice);
            liveCurPriceEdit.setText(productTemplate.curPrice);
            productDescEdit.setText(productTemplate.productDesc);
            productIdEdit.setText(productTemplate.productId);

            // Selecting the matching row lets onItemSelected set selectedPlatformId; a platform id
            // that is not in the array leaves the spinner on its default row.
            String productPlatformId = productTemplate.platformId;
            for (int i = 0; i < platforms.length; ++i) {
                if (platforms[i].id.equals(productPlatformId)) {
                    platformSpinner.setSelection(i);
                    break;
                }
            }
        } else if (!TextUtils.isEmpty(platformId)) {
            for (int i = 0; i < platforms.length; ++i) {
                if (platforms[i].id.equals(platformId)) {
                    platformSpinner.setSelection(i);
                    break;
                }
            }
        }

    }

    @Override
    public void onClick(View v)
    {
        int resId = v.getId();
        if (resId == R.id.product_info_save) {
            String productName = StringJoiner.textOf(productNameEdit);
            String origPrice = StringJoiner.textOf(origPriceEdit);
            String liveCurPrice = StringJoiner.textOf(liveCurPriceEdit);
            String productDesc = StringJoiner.textOf(productDescEdit);
            String productId = StringJoiner.textOf(productIdEdit);

            // The name is required in every case; the empty check also treats null text as empty.
            boolean isNull = TextUtils.isEmpty(productName);

            if (isNull) {
                Toast.makeText(this, "请填写必填信息", Toast.LENGTH_SHORT).show();
                return;
            }

            // Script types with ordinal 1 or 4 add requirements based on the Intent's platform.
            // Daily-price platforms need the live price and description, and original-price
            // platforms need the original price, live price and description. For example, on a
            // daily-price platform an empty original price still passes. A platform in neither
            // list adds nothing, and isNull stays false from the name check.
            if (scriptType != null) {
                switch (scriptType.ordinal()) {
                    case 1: {
                        if (PlatformConfig.dailyPricePlatforms.contains(platformId)) {
                            isNull = TextUtils.isEmpty(liveCurPrice) ||
                                    TextUtils.isEmpty(productDesc);
                        } else if (PlatformConfig.originalPricePlatforms.contains(platformId)) {
                            isNull = TextUtils.isEmpty(origPrice) ||
                                    TextUtils.isEmpty(liveCurPrice) ||
                                    TextUtils.isEmpty(productDesc);
                        }

                        if (isNull) {
                            Toast.makeText(this, "请填写必填信息", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    break;

                    case 4: {
                        if (PlatformConfig.dailyPricePlatforms.contains(platformId)) {
                            isNull = TextUtils.isEmpty(liveCurPrice) ||
                                    TextUtils.isEmpty(productDesc);
                        } else if (PlatformConfig.originalPricePlatforms.contains(platformId)) {
                            isNull = TextUtils.isEmpty(origPrice) ||
                                    TextUtils.isEmpty(liveCurPrice) ||
                                    TextUtils.isEmpty(productDesc);
                        }

                        if (isNull) {
                            Toast.makeText(this, "请填写必填信息", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    break;
                }
            }

            // This local shadows the field, so the template is saved under the spinner's choice
            // rather than the Intent's platform.
            String platformId = selectedPlatformId;
            ProductTemplateManager.ProductTemplate productTemplate= new ProductTemplateManager.ProductTemplate();
            productTemplate.platformId = platformId;
            productTemplate.productName = productName;
            productTemplate.origPrice = origPrice;
            productTemplate.curPrice = liveCurPrice;
            productTemplate.productDesc = productDesc;
            productTemplate.productId = productId;

            int id = templateId;
            // New-template path: reject a second template with the same name on the same platform,
            // skipping entries whose id is DEFAULT_TEMPLATE_ID.
            if (id == DEFAULT_TEMPLATE_ID) {
                for (ProductTemplateManager.ProductTemplate tempTemplate : templateManager.getAllTemplates()) {
                    if (tempTemplate.id != DEFAULT_TEMPLATE_ID) {
                        if (tempTemplate.platformId.equals(platformId) &&
                                tempTemplate.productName.equals(productName)) {
                            Toast.makeText(this, "该平台下已存在相同名称的商品", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                // 自增并保存模板 id
                synchronized (templateManager) {
                    // The read-increment-write of "current_id" is serialized on the manager object
                    // so two saves in this process cannot read the same counter; a stored 5 yields
                    // id 6, and apply updates the in-memory preferences at once, so the next read
                    // already sees 6.
                    SharedPreferences preferences = templateManager.preferences;
                    id = preferences.getInt("current_id", 0) + 1;
                    preferences.edit().putInt("current_id", id).apply();
                }
                productTemplate.id = id;
                // The new template is appended to its platform's list, and that whole list is
                // saved back.
                List<ProductTemplateManager.ProductTemplate> platformTemps = templateManager.getTemplates(productTemplate.platformId);
                platformTemps.add(productTemplate);
                templateManager.saveTemplates(productTemplate.platformId, platformTemps);
            } else {
                // 在所有平台下查找原模板
                ProductTemplateManager.ProductTemplate oldTemplate = null;
                // Edit path: scan every configured platform's list for the id; the labeled break
                // stops at the first match.
                search:
                for (PlatformItem platform : PlatformConfig.platforms) {
                    List<ProductTemplateManager.ProductTemplate> platformTemps = templateManager.getTemplates((String) platform.id);
                    for (ProductTemplateManager.ProductTemplate tempTemplate : platformTemps) {
                        if (tempTemplate.id == id) {
                            oldTemplate = tempTemplate;
                            break search;
                        }
                    }
                }

                // If no stored template has this id, nothing is saved, yet the id is still
                // returned below.
                if (oldTemplate != null) {
                    String oldPlatformId = oldTemplate.platformId;
                    String newPlatformId = productTemplate.platformId;
                    // When the platform changed, the entry is removed from the old platform's list
                    // before it is written into the new one.
                    if (!oldPlatformId.equals(newPlatformId)) {
                        templateManager.removeTemplate(id, oldPlatformId);
                    }
                    productTemplate.id = id;
                    List<ProductTemplateManager.ProductTemplate> targetTemps = templateManager.getTemplates(newPlatformId);
                    // Replace the entry with the same id in place so it keeps its position, or
                    // append it when the target list has none, as after a platform move.
                    int index = 0;
                    while (index < targetTemps.size() && targetTemps.get(index).id != productTemplate.id) {
                        index++;
                    }
                    if (index < targetTemps.size()) {
                        targetTemps.set(index, productTemplate);
                    } else {
                        targetTemps.add(productTemplate);
                    }
                    templateManager.saveTemplates(newPlatformId, targetTemps);
                }
            }

            // 传回结果
            Intent intent = new Intent();
            // The caller gets the new or edited id under the same "productTempId" key that this
            // screen reads on entry.
            intent.putExtra("productTempId", id);
            setResult(RESULT_OK, intent);

            finish();
        } else if (resId == R.id.question_btn) {
            showCommonQuestionDialog();
        }
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int parentId = parent.getId();
        if (parentId == R.id.platform_spinner) {
            // Only the platform spinner is handled; the position maps into platforms because the
            // adapter was built from that array.
            selectedPlatformId = (String) platforms[position].id;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Shows the help image in a popup that fills the window. The image is sized to 90% of the
     * screen width (1080 px gives 972), the -1 sizes mean MATCH_PARENT, the popup takes focus, and
     * the fully transparent ColorDrawable lets the screen behind show through. A click anywhere on
     * the inflated view goes to ClickCallback along with the popup.
     */
    private void showCommonQuestionDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.common_question_layout, null);
        ImageView layout = dialogView.findViewById(R.id.common_question_layout);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = (int) (metrics.widthPixels * 0.9);

        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.width = width;
        layout.setLayoutParams(params);

        final PopupWindow popupWindow = new PopupWindow(dialogView, -1, -1, true);
        ColorDrawable colorDrawable = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(colorDrawable);
        dialogView.setOnClickListener(new ClickCallback(7, popupWindow));
        popupWindow.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Reads the launching Intent; with a null Intent everything keeps its defaults: templateId 0,
     * platformId and scriptType null.
     */
    private void initArguments(Intent intent) {
        if (intent != null) {
            templateId = intent.getIntExtra("productTempId", DEFAULT_TEMPLATE_ID);
            platformId = intent.getStringExtra("platformId");

            Logger.debug("CreateProductInfo", "initArguments: " + platformId);
            scriptType = (ScriptType) intent.getSerializableExtra("scriptsIndex");

            // 如果不是从模板创建，尝试获取从外传入的商品信息
            String productName = intent.getStringExtra("sourceProductName");
            String origPrice = intent.getStringExtra("sourceOrigPrice");
            String curPrice = intent.getStringExtra("sourceCurPrice");
            String productDesc = intent.getStringExtra("sourceProductDesc");
            String productId = intent.getStringExtra("sourceProductId");

            // Outside values are prefilled only when creating and a source name was given; the
            // other extras may be null, which setText shows as empty.
            if (templateId == DEFAULT_TEMPLATE_ID && productName != null) {
                productNameEdit.setText(productName);
                origPriceEdit.setText(origPrice);
                liveCurPriceEdit.setText(curPrice);
                productDescEdit.setText(productDesc);
                productIdEdit.setText(productId);
            }

            // The same ordinal 1 and 4 cases as in the save checks: they reveal the live price and
            // description rows, and the original-price row only for original-price platforms, so
            // the shown fields match the required ones. Other script types leave visibility as the
            // layout sets it.
            if (scriptType != null) {
                switch (scriptType.ordinal()) {
                    case 1: {
                        if (PlatformConfig.originalPricePlatforms.contains(platformId)) {
                            findViewById(R.id.origin_price_layout).setVisibility(View.VISIBLE);
                        }
                        findViewById(R.id.live_price_layout).setVisibility(View.VISIBLE);
                        findViewById(R.id.desc_layout).setVisibility(View.VISIBLE);
                    }
                    break;

                    case 4: {
                        if (PlatformConfig.originalPricePlatforms.contains(platformId)) {
                            findViewById(R.id.origin_price_layout).setVisibility(View.VISIBLE);
                        }
                        findViewById(R.id.live_price_layout).setVisibility(View.VISIBLE);
                        findViewById(R.id.desc_layout).setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Linear search over every platform's templates; returns the first with the id, or null.
     */
    private ProductTemplateManager.ProductTemplate getTemplate(int id) {
        List<ProductTemplateManager.ProductTemplate> temps = templateManager.getAllTemplates();
        for(ProductTemplateManager.ProductTemplate t : temps){
            if(t.id == id)
                return t;
        }
        return null;
    }
}
