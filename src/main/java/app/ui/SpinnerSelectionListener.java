/*
 * Serves the item-selected events of several spinners on different screens, with mode choosing the
 * handler and target cast to that mode's activity. The three product pickers (modes 0–2) treat
 * position 0 as a no-product entry and read templates at position minus one. When the chosen
 * template's platform differs from the plan's, they show a confirm dialog whose two buttons each
 * get a callback holding this listener. Mode 3 picks a store, and modes 4 and 5 read a platform id
 * from an array indexed directly by position. Modes 1–3 clear the screen's current list and
 * selection flags first, mode 3 only for an in-range position.
 */
package app.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;

import app.core3.AppUtils;
import app.core3.Logger;
import app.platform.PlatformConfig;
import app.text.StringJoiner;
import com.garrato.af_pub.activity.AddScriptActivity;
import com.garrato.af_pub.activity.AiProductDescScriptsActivity;
import com.garrato.af_pub.activity.AiRoomMsgScriptsActivity;
import com.garrato.af_pub.activity.AiTransitionScriptsActivity;
import com.garrato.af_pub.activity.BaseInfoActivity;
import com.garrato.af_pub.activity.ProductTempActivity;
import com.garrato.af_pub.utils.ProductTemplateManager;
import app.core3.StoreTemplateRepository;
import java.util.List;

/**
 * 下拉选择监听器
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener 
{
    /**
     * Must be the activity type matching mode; any other type fails with a ClassCastException on
     * the first selection.
     */
    public final Object target;
    /**
     * Chooses the handler in onItemSelected; it is fixed at construction, so each spinner needs
     * its own instance.
     */
    public final int mode;

    /**
     * 构造
     * 
     * @param _mode 处理模式 0: AddScriptActivity, 1: AiProductDescScriptsActivity, 2: AiRoomMsgScriptsActivity, 3: AiTransitionScriptsActivity,
     *              4: BaseInfoActivity, 5: ProductTempActivity, 6: 弹出列表, 其他: SearchView
     * @param _obj 目标实例
     */
    public SpinnerSelectionListener(int _mode,Object _obj) 
    {
        this.target=_obj;
        this.mode=_mode;
    }

    private void nothingSelectedAddScript(AdapterView parent) 
    {
        return;
    }

    private void nothingSelectedProductDesc(AdapterView parent) 
    {
        return;
    }

    private void nothingSelectedRoomMsg(AdapterView parent)
    {
        return;
    }

    private void nothingSelectedTransition(AdapterView parent) 
    {
        return;
    }

    private void nothingSelectedBaseInfo(AdapterView parent) 
    {
        return;
    }

    private void nothingSelectedProductTemp(AdapterView parent) 
    {
        return;
    }

    private void nothingSelectedPopup(AdapterView parent) 
    {
        return;
    }

    private void nothingSelectedSearch(AdapterView parent) 
    {
        return;
    }
    

    @Override
    public void onNothingSelected(AdapterView parent) 
    {
        // 各模式均无需处理
    }
    

    /**
     * Spinners also report their first selection once laid out, so the reset steps below run on
     * first display too. Any mode outside 0–5 does nothing.
     */
    @Override
    public void onItemSelected(AdapterView parent,View view,int position,long id) 
    {
        switch(this.mode)
        {
        case 0:
            onAddScriptProductSelected(parent, view, position, id);
            return;
        case 1:
            onProductDescProductSelected(parent, view, position, id);
            return;
        case 2:
            onRoomMsgProductSelected(parent, view, position, id);
            return;
        case 3:
            onTransitionStoreSelected(parent, view, position, id);
            return;
        case 4:
            onBaseInfoPlatformSelected(parent, view, position, id);
            return;
        case 5:
            onProductTempPlatformSelected(parent, view, position, id);
            return;
        }
    }
    
    
    private void onTransitionStoreSelected(AdapterView parent, View view, int position, long id)
    {
        // The store list is fetched afresh on each selection, and the range check makes an
        // out-of-range position change nothing.
        AiTransitionScriptsActivity transitionActivity=(AiTransitionScriptsActivity)this.target;
        List<StoreTemplateRepository.StoreTemplate> temptList=transitionActivity.templateStore.getTemplates();
        if(position>=0&&position<temptList.size())
        {
            // 获取选中的店铺
            StoreTemplateRepository.StoreTemplate selectedStore=temptList.get(position);
            // String.valueOf turns a null store name into the text "null" rather than null.
            transitionActivity.storeName=String.valueOf(selectedStore.storeName);
            Logger.debug("AiTransitionScriptsActivity", "选中店铺ID: " + transitionActivity.storeName);

            // 清空已选内容
            transitionActivity.selectedFlags.clear();
            transitionActivity.scriptTexts.clear();
            transitionActivity.listAdapter.notifyDataSetChanged();

            // 重置按钮状态
            transitionActivity.viewBinder.setPanelVisible(false);
            // Runs after the lists are emptied, so onChanged sees the cleared state.
            transitionActivity.onChanged();
            // The used template ids are reset to an empty string only inside the range check.
            transitionActivity.usedTemplateIds="";
        }
    }

    private void onBaseInfoPlatformSelected(AdapterView parent, View view, int position, long id) 
    {
        BaseInfoActivity baseInfoActivity=(BaseInfoActivity)this.target;
        // position indexes platformList with no offset and no range check, so the spinner's
        // entries must line up one to one with the array; id must hold a String or the cast
        // throws.
        baseInfoActivity.platformName=(String)baseInfoActivity.platformList[position].id;
    }


    private void onRoomMsgProductSelected(AdapterView parent, View view, int position, long id) 
    {
        AiRoomMsgScriptsActivity roomMsgActivity=(AiRoomMsgScriptsActivity)this.target;

        // 清理状态
        roomMsgActivity.selectedFlags.clear();
        // Cleared before the position check, so choosing the no-product entry also empties the
        // word list, its flags and the sensitive-word sets.
        roomMsgActivity.words.clear();
        roomMsgActivity.wordSensitiveSets.clear();
        roomMsgActivity.wordAdapter.notifyDataSetChanged();
        roomMsgActivity.sensitiveWordHelper.setPanelVisible(false);
        roomMsgActivity.onChanged();

        // 设置模板
        if(position==0)
        {
            // Position 0 is the no-product entry and maps to no template.
            roomMsgActivity.emptyContainer.setVisibility(View.GONE);
            roomMsgActivity.priceLabelText.setVisibility(View.VISIBLE);
            roomMsgActivity.selectedTemplate=null;
        }
        else
        {
            // Templates are offset by one because of that entry, so position 3 reads
            // templates.get(2).
            ProductTemplateManager.ProductTemplate template=(ProductTemplateManager.ProductTemplate) roomMsgActivity.templates.get(position-1);
            roomMsgActivity.selectedTemplate=template;
            roomMsgActivity.emptyContainer.setVisibility(View.VISIBLE);
            roomMsgActivity.priceLabelText.setVisibility(View.GONE);

            roomMsgActivity.titleText.setText(template.productName);
            // TextUtils.isEmpty covers both null and "", so either one shows 未设置 instead of a
            // blank field.
            roomMsgActivity.countText.setText(TextUtils.isEmpty(template.origPrice)?"未设置":template.origPrice);
            roomMsgActivity.hintText.setText(TextUtils.isEmpty(template.curPrice)?"未设置":template.curPrice);
            roomMsgActivity.availableText.setText(TextUtils.isEmpty(template.productDesc)?"未设置":template.productDesc);

            // 判断所属于平台
            String productPlatformId=roomMsgActivity.selectedTemplate.platformId;
            // The template stays selected whatever answer the dialog gets; any later step is left
            // to RoomMsgCallback.
            if(!productPlatformId.equals(roomMsgActivity.platformId))
            {
                Logger.debug("AiRoomMsgScriptsActivity", "选择了其他平台商品: 当前方案属于的平台是："+roomMsgActivity.platformId+",选中的商品信息属于的平台是"+productPlatformId);
                String currentPlatformName=PlatformConfig.getPlatformName(roomMsgActivity.platformId);
                String productPlatformName=PlatformConfig.getPlatformName(productPlatformId);
                // Looked up from the plan's own platform id, so it is the same name as
                // currentPlatformName.
                String targetPlatformName=PlatformConfig.getPlatformName(roomMsgActivity.platformId);
                // Each button receives its own RoomMsgCallback built on this listener.
                AppUtils.showConfirmDialog(roomMsgActivity, "提示",StringJoiner.join(new StringBuilder("当前直播方案属于").append(currentPlatformName).append("，您选择的商品信息属于").append(productPlatformName).append("，是否在"),targetPlatformName,"中创建此商品信息"),
                                                                            "确定", "取消", new RoomMsgCallback(this), new RoomMsgCallback(this));
            }
        }
    }
    

    private void onProductDescProductSelected(AdapterView<?> parent, View view, int position, long id) 
    {
        AiProductDescScriptsActivity productDescActivity=(AiProductDescScriptsActivity)this.target;

        // 清理状态
        productDescActivity.selectedFlags.clear();
        // Same reset as the room-message picker: texts, flags and sensitive words are emptied and
        // the panel hidden before the template is applied.
        productDescActivity.scriptTexts.clear();
        productDescActivity.sensitiveWords.clear();
        productDescActivity.scriptAdapter.notifyDataSetChanged();
        productDescActivity.onChanged();
        productDescActivity.scriptBinder.setPanelVisible(false);

        // 设置模板
        productDescActivity.usedTemplateIds = "";
        // usedTemplateIds has just been reset for every position, including the no-product entry.
        if(position == 0)
        {
            productDescActivity.contentLayout.setVisibility(View.GONE);
            productDescActivity.hintText.setVisibility(View.VISIBLE);
            productDescActivity.currentTemplate=null;
        }
        else
        {
            // Offset by one for the no-product entry, as in the other product pickers.
            ProductTemplateManager.ProductTemplate template = productDescActivity.templateList.get(position-1);
            productDescActivity.currentTemplate= template;
            productDescActivity.contentLayout.setVisibility(View.VISIBLE);
            productDescActivity.hintText.setVisibility(View.GONE);

            productDescActivity.templateHint.setText(template.productName);
            productDescActivity.headerText.setText(TextUtils.isEmpty(template.origPrice) ? "未设置" : template.origPrice);
            productDescActivity.stepOneText.setText(TextUtils.isEmpty(template.curPrice) ? "未设置" : template.curPrice);
            productDescActivity.stepTwoText.setText(TextUtils.isEmpty(template.productDesc) ? "未设置" : template.productDesc);
            // A missing product id shows 未配置 rather than 未设置.
            productDescActivity.stepThreeText.setText(TextUtils.isEmpty(template.productId) ? "未配置" : template.productId);

            //判断所属于平台
            String productPlatformId=productDescActivity.currentTemplate.platformId;
            if(!productPlatformId.equals(productDescActivity.platformId))
            {
                Logger.debug("AiProductDescScriptsActivity", "选择了其他平台商品: 当前方案属于的平台是："+productDescActivity.platformId+",选中的商品信息属于的平台是"+productPlatformId);
                String currentPlatformName=PlatformConfig.getPlatformName(productDescActivity.platformId);
                String productPlatformName=PlatformConfig.getPlatformName(productPlatformId);
                // Same lookup as currentPlatformName, since both use the plan's platform id.
                String targetPlatformName=PlatformConfig.getPlatformName(productDescActivity.platformId);
                AppUtils.showConfirmDialog(productDescActivity, "提示",StringJoiner.join(new StringBuilder("当前直播方案属于").append(currentPlatformName).append("，您选择的商品信息属于").append(productPlatformName).append("，是否在"),targetPlatformName,"中创建此商品信息"),
                                                                   "确定", "取消", new ProductDescCallback(this), new ProductDescCallback(this));
            }
        }
    }


    private void onAddScriptProductSelected(AdapterView<?> parent, View view, int position, long id) 
    {
        AddScriptActivity addScriptActivity=(AddScriptActivity)this.target;
        // Unlike modes 1 and 2, nothing on the screen is cleared or shown here; only
        // selectedProduct changes.
        if(position==0)
        {
            addScriptActivity.selectedProduct=null;
        }
        else
        {
            // Position minus one, so the first template sits at position 1.
            addScriptActivity.selectedProduct=(ProductTemplateManager.ProductTemplate) addScriptActivity.productTemplates.get(position-1);
            String productPlatformId=addScriptActivity.selectedProduct.platformId;
            if(!productPlatformId.equals(addScriptActivity.platformId))
            {
                Logger.debug("AddScriptActivity", "选择了其他平台商品: 当前方案属于的平台是："+addScriptActivity.platformId+",选中的商品信息属于的平台是"+productPlatformId);
                String currentPlatformName=PlatformConfig.getPlatformName(addScriptActivity.platformId);
                String productPlatformName=PlatformConfig.getPlatformName(productPlatformId);
                String targetPlatformName=PlatformConfig.getPlatformName(addScriptActivity.platformId);
                // Shown only for a cross-platform product; selectedProduct already holds that
                // product while the dialog is open.
                AppUtils.showConfirmDialog(addScriptActivity, "提示",StringJoiner.join(new StringBuilder("当前直播方案属于").append(currentPlatformName).append("，您选择的商品信息属于").append(productPlatformName).append("，是否在"),targetPlatformName,"中创建此商品信息"),
                                                                      "确定", "取消", new AddScriptCallbacks(this), new AddScriptCallbacks(this));

            }
        }
    }


    private void onProductTempPlatformSelected(AdapterView<?> parent, View view, int position, long id) 
    {
        ProductTempActivity productTempActivity=(ProductTempActivity)this.target;
        // Indexes platforms directly by position, like the base-info platform picker.
        productTempActivity.platformFilter=(String)productTempActivity.platforms[position].id;
        Logger.debug("ProductTempActivity", "当前选中的平台ID: " + productTempActivity.platformFilter);
        // The filter is set before loadTemplates so the reload uses the newly chosen platform.
        productTempActivity.loadTemplates();
    }
}
