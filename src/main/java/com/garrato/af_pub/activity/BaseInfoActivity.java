/*
 * Edits the name and platform of an existing plan, or creates a new plan, depending on the
 * pageType intent extra ("edit" or "create"). onCreate sets up the platform spinner from
 * PlatformConfig.platforms and, in edit mode, fills the fields from the stored plan. onClick
 * validates the name, then either saves the edits or builds a new plan: it rejects duplicate
 * names, adds four script blocks, and fills the welcome and thank-you interaction scripts from a
 * bundled JSON asset. A new plan is then saved, and ScriptsTransitionActivity opens with its id.
 */
package com.garrato.af_pub.activity;

import app.plan.PlanManager;

import app.tasks.TaskRunnable;

import androidx.core.view.ViewCompat;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garrato.af_pub.R;
import com.garrato.af_pub.plans.Interactions.PlanInteractionInfo;
import com.garrato.af_pub.plans.Interactions.ThankfulInteraction;
import com.garrato.af_pub.plans.Interactions.WelcomeInteraction;
import com.garrato.af_pub.plans.PlanAbstract;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;
import com.garrato.af_pub.plans.scripts.ProductDescriptionScripts;

import app.playback.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

import app.ui.ActivityInsetsHandler;
import app.ui.DropDownAdapter;
import app.ui.SpinnerSelectionListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.platform.PlatformConfig;
import app.platform.PlatformItem;

import app.core3.Logger;

public class BaseInfoActivity extends BaseActivity implements View.OnClickListener {
    // 常量定义
    public static final int DEFAULT_FLAG = 0;

    // 方案管理相关
    public EditText planNameInput;
    public Spinner platformSpinner;
    public TextView confirmButton;
    public PlatformItem[] platformList;
    /**
     * The platform id written into the plan on both save paths.
     */
    public String platformName;
    public PlanManager planManager;
    public String pageType;
    public PlanDetails planDetails;
    public RelativeLayout editPanel;
    public LinearLayout nextPanel;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_info);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), new ActivityInsetsHandler(1));

        confirmButton = findViewById(R.id.action_confirm_play);
        planNameInput = findViewById(R.id.plan_name);
        platformSpinner = findViewById(R.id.platform_spinner);
        editPanel = findViewById(R.id.back_layout);
        nextPanel = findViewById(R.id.next_panel);

        findViewById(R.id.back_button).setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        platformList = PlatformConfig.platforms;

        DropDownAdapter platformAdapter = new DropDownAdapter(this, this, platformList, DEFAULT_FLAG);
        platformSpinner.setAdapter(platformAdapter);

        platformSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(4, this));

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras, pageType stays null, so neither mode branch below runs and the confirm
        // button only reacts to an empty name.
        if (bundle != null) {
            String planId = bundle.getString("planId");
            pageType = bundle.getString("pageType");
            planManager = PlanManager.getInstance(this);
            planDetails = planManager.getPlan(planId);
        }
        if (Objects.equals(pageType, "edit")) {
            editPanel.setVisibility(View.VISIBLE);
            confirmButton.setText("确认");
            String planName = planDetails.getDisplayName();
            String platformType = planDetails.getPlatformID();
            Logger.debug("BaseInfoActivity", "onCreate: 名字：" + planName + ",平台：" + platformType);
            planNameInput.setText(planName);
            // Selects the spinner row whose id equals the stored platform id; if none matches, the
            // spinner keeps its initial selection.
            for (int i = DEFAULT_FLAG; i < platformList.length; i++) {
                if (((String) platformList[i].id).equals(platformType)) {
                    platformSpinner.setSelection(i);
                    break;
                }
            }
        } else if (Objects.equals(pageType, "create")) {
            nextPanel.setVisibility(View.VISIBLE);
            // Runs TaskRunnable mode 8 on this activity after 200 ms, only in create mode.
            new Handler().postDelayed(new TaskRunnable(8, this), 200);
            confirmButton.setText("下一步");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_confirm_play) {
            String planName = planNameInput.getText().toString();
            Logger.debug("BaseInfoActivity", "onClick: 方案名：" + planName);
            Logger.debug("BaseInfoActivity", "onClick: 平台：" + platformName);
            // An empty name stops both modes; a name of spaces passes this check.
            if (planName.isEmpty()) {
                Toast.makeText(this, "请填写方案名", Toast.LENGTH_SHORT).show();
            } else if (Objects.equals(pageType, "edit")) {
                planDetails.setDisplayName(planName);
                planDetails.setPlatformID(platformName);
                planManager.savePlan(planDetails);
                finish();
            } else if (Objects.equals(pageType, "create")) {
                // 创建方案，同名方案已存在时为null
                PlanManager manager = planManager;
                String platformId = platformName;
                PlanAbstract[] plans = manager.getPlans();
                PlanDetails createdPlan = null;
                boolean nameExists = false;
                // The comparison is exact and case-sensitive, so "Plan" and "plan" count as
                // different names.
                for (Object plan : plans) {
                    if (((PlanAbstract) plan).getDisplayName().equals(planName)) {
                        nameExists = true;
                        break;
                    }
                }
                if (nameExists) {
                    Logger.error("PlanManager", "方案创建失败 - 已存在同名直播方案");
                } else {
                    // A random UUID serves as the plan id and also names the directory of its
                    // details file, files/plan_details/<id>/details.json.
                    String planId = UUID.randomUUID().toString();
                    String detailsPath = ((Context) manager.context).getFilesDir().getAbsolutePath() + "/plan_details/"
                            + planId + "/details.json";
                    Logger.debug("PlanManager", "createPlan: 正在创建" + planId + planName + platformId + detailsPath);
                    PlanAbstract planAbstract = new PlanAbstract(planId, planName, platformId, detailsPath, null);
                    // The new abstract goes into the manager's plan list. Its details object
                    // becomes the plan set up below.
                    manager.planList.add(planAbstract);
                    createdPlan = planAbstract.getDetails();
                }
                // Stays null in the duplicate case, which is how the branch below chooses the
                // error toast.
                planDetails = createdPlan;
                Logger.debug("BaseInfoActivity", "onClick: planDetails" + planDetails);
                if (planDetails == null) {
                    Toast.makeText(this, "已存在同名直播方案", Toast.LENGTH_SHORT).show();
                } else {
                    // 初始化四个话术块
                    PlanScriptsInfo scriptsInfo = planDetails.getScriptsInfo();

                    // Four blocks are added in a fixed order: opening/transition, product
                    // description, promotion and after-sales.
                    BasicScripts openingScripts = new BasicScripts<>("开场/转场", 1, 0);
                    scriptsInfo.addBlock(openingScripts);

                    ProductDescriptionScripts productScripts = new ProductDescriptionScripts(1, 1.0F);
                    scriptsInfo.addBlock(productScripts);

                    BasicScripts promoScripts = new BasicScripts<>("优惠促销", 3, 2);
                    scriptsInfo.addBlock(promoScripts);

                    BasicScripts aftersaleScripts = new BasicScripts<>("售后", 4, 3);
                    scriptsInfo.addBlock(aftersaleScripts);

                    // 初始化PlanInteractionInfo中的话术
                    PlanInteractionInfo interactionInfo = planDetails.getInteractionInfo();

                    WelcomeInteraction welcomeInteraction = interactionInfo.getWelcomeInteraction();
                    ThankfulInteraction thankfulInteraction = interactionInfo.getThankfulInteraction();

                    // 从assets加载JSON文件
                    String jsonString = "";
                    // The whole asset is read into a buffer of available() bytes and decoded as
                    // UTF-8; on IOException the string stays empty, so parsing is skipped but the
                    // plan is still saved.
                    try {
                        AssetManager am = this.getAssets();
                        InputStream is = am.open("resource/interactor_scripts.json");
                        int size = is.available();
                        byte[] buffer = new byte[size];
                        is.read(buffer);
                        is.close();
                        jsonString = new String(buffer, "UTF-8");
                    } catch (IOException e) {
                        Logger.errorWithException("Utils", "加载文件失败：resource/interactor_scripts.json", e);
                    }

                    if (jsonString.isEmpty()) {
                        Logger.error("BaseInfoActivity", "JSON文件内容为空");
                    } else {
                        try {
                            // The JSON needs welcomeScripts.withName and withoutName, plus
                            // thankfulScripts.like and gift, each with withName and withoutName
                            // arrays of strings.
                            JSONObject root = new JSONObject(jsonString);

                            // 解析欢迎话术
                            JSONObject welcomeObj = root.getJSONObject("welcomeScripts");

                            JSONArray withNameArray = welcomeObj.getJSONArray("withName");
                            JSONArray withoutNameArray = welcomeObj.getJSONArray("withoutName");

                            String[] withNameArr = new String[withNameArray.length()];
                            for (int i = 0; i < withNameArray.length(); i++) {
                                withNameArr[i] = withNameArray.getString(i);
                            }

                            String[] withoutNameArr = new String[withoutNameArray.length()];
                            for (int i = 0; i < withoutNameArray.length(); i++) {
                                withoutNameArr[i] = withoutNameArray.getString(i);
                            }

                            welcomeInteraction.addWithAudienceNameWelcomeScripts(withNameArr);
                            welcomeInteraction.addWithoutAudienceNameWelcomeScripts(withoutNameArr);

                            // 解析感谢话术
                            JSONObject thankfulObj = root.getJSONObject("thankfulScripts");

                            // 解析点赞话术
                            JSONObject likeObj = thankfulObj.getJSONObject("like");

                            JSONArray likeWithNameArray = likeObj.getJSONArray("withName");
                            JSONArray likeWithoutNameArray = likeObj.getJSONArray("withoutName");

                            String[] likeWithNameArr = new String[likeWithNameArray.length()];
                            for (int i = 0; i < likeWithNameArray.length(); i++) {
                                likeWithNameArr[i] = likeWithNameArray.getString(i);
                            }

                            String[] likeWithoutNameArr = new String[likeWithoutNameArray.length()];
                            for (int i = 0; i < likeWithoutNameArray.length(); i++) {
                                likeWithoutNameArr[i] = likeWithoutNameArray.getString(i);
                            }

                            // Each group is added as soon as it is parsed. If "gift" is missing,
                            // the welcome and like scripts are kept, the gift scripts are not, the
                            // toast is shown, and the plan is saved anyway.
                            thankfulInteraction.addWithAudienceNameLikeScripts(likeWithNameArr);
                            thankfulInteraction.addWithoutAudienceNameLikeScripts(likeWithoutNameArr);

                            // 解析礼物话术
                            JSONObject giftObj = thankfulObj.getJSONObject("gift");

                            JSONArray giftWithNameArray = giftObj.getJSONArray("withName");
                            JSONArray giftWithoutNameArray = giftObj.getJSONArray("withoutName");

                            String[] giftWithNameArr = new String[giftWithNameArray.length()];
                            for (int i = 0; i < giftWithNameArray.length(); i++) {
                                giftWithNameArr[i] = giftWithNameArray.getString(i);
                            }

                            String[] giftWithoutNameArr = new String[giftWithoutNameArray.length()];
                            for (int i = 0; i < giftWithoutNameArray.length(); i++) {
                                giftWithoutNameArr[i] = giftWithoutNameArray.getString(i);
                            }

                            thankfulInteraction.addWithAudienceNameGiftScripts(giftWithNameArr);
                            thankfulInteraction.addWithoutAudienceNameGiftScripts(giftWithoutNameArr);

                        } catch (JSONException e) {
                            Logger.errorWithException("BaseInfoActivity", "解析JSON失败", e);
                            Toast.makeText(this, "欢迎语格式错误", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // The save runs whether or not the interaction scripts loaded, so the next
                    // screen always finds the plan on disk.
                    planManager.savePlan(planDetails);
                    String newPlanId = planDetails.getId();
                    Intent intent = new Intent(BaseInfoActivity.this, ScriptsTransitionActivity.class);
                    // CLEAR_TOP removes activities above an existing instance of the target, and
                    // finish() below keeps the back button from returning to this form.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("planId", newPlanId);
                    intent.putExtra("pageType", "create");
                    // The next screen receives planId, pageType "create" and an int extra type of
                    // 1.
                    intent.putExtra("type", 1);
                    startActivity(intent);
                    finish();
                }
            }
        } else if (id == R.id.back_button) {
            finish();
        }
    }
}
