/*
 * Shows the saved plans in a list and starts plan creation, plan import and a help page. While
 * alive, it stays bound to CoreService and registered for the plan activated and plan stopped
 * broadcasts. Both are set up in onCreate and undone in onDestroy. The plan array is reloaded from
 * PlanManager in onStart and after a successful import, each time by giving the new array to
 * planAdapter and notifying it. Import copies the picked content to the cache, decrypts a .bin
 * file into a zip, and adds the first JSON entry as a plan.
 */
package com.garrato.af_pub.fragment;

import app.plan.PlanManager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.BaseInfoActivity;
import com.garrato.af_pub.activity.EmptyView;
import com.garrato.af_pub.activity.OpenWebPageActivity;
import com.garrato.af_pub.core.CoreService;
import com.garrato.af_pub.plans.PlanAbstract;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfoAdapter;

import app.playback.PlaybackControlReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import app.settings.PlanListAdapter;

import app.home.PlanResultCallback;
import app.home.PlanItemClickListener;
import app.home.PlanItemLongClickListener;
import app.home.PlanServiceConnection;

import app.core3.AppUtils;
import app.core3.Logger;

public class HomeFragmentPlan extends Fragment implements View.OnClickListener {
    /**
     * Set in onCreateView; onStart and the refresh in importPlan both dereference it, so they must
     * run after the view exists.
     */
    public PlanManager planManager;
    public PlanListAdapter planAdapter;
    /**
     * Starts as an empty array in onCreateView and is replaced in onStart; planAdapter.plans is
     * kept pointing at the same array.
     */
    public PlanAbstract[] plans;
    /**
     * The plan the live service runs, "" when none.
     */
    public String activePlanId = "";
    public String pendingExportPlanId;

    /**
     * Bound in onCreate and unbound in onDestroy.
     */
    public final PlanServiceConnection serviceConnection = new PlanServiceConnection(this);
    /**
     * Registered in onCreate and launched by the import button.
     */
    public ActivityResultLauncher<Intent> importLauncher;
    public String lastImportPath;

    // 方案状态广播接收器
    public final PlaybackControlReceiver planReceiver = new PlaybackControlReceiver(6, this);

    public String importPath;

    // 导入方案
    public final void importPlan(Uri uri) {
        // Works with the shared PlanManager and its context. Every failure path ends with
        // planDetails still null, which produces the failure toast.
        PlanManager planManager = PlanManager.getInstance(this.requireContext());
        Context context = (Context) planManager.context;
        String fileName = AppUtils.getFileNameFromUri(context, uri);
        // The extension starts at the first dot, so plan.v2.bin gives .v2.bin and the cache file
        // import_tmp.v2.bin, while a name without a dot gives plain import_tmp.
        int dotIndex = fileName.indexOf('.');
        String extension = dotIndex >= 0 ? fileName.substring(dotIndex) : "";
        File src = new File(context.getCacheDir(), "import_tmp" + extension);
        // Holds the working file path and stays null if copying fails, which skips every later
        // step.
        String options = null;
        // 将 Uri 内容复制到缓存文件
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            try (FileOutputStream fos =  new FileOutputStream(src)) {
                if (inputStream != null) {
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, bytesRead);
                    }
                } else {
                    Logger.error("Utils", "Open input Uri stream failed.");
                }
            }
            // If the stream was null, an empty cache file is still created, but the path is not
            // recorded, so the import fails.
            if (inputStream != null) {
                options = src.getAbsolutePath();
            }
        } catch (Exception e) {
            Logger.errorWithException("Utils", "Copy file from Uri to cache failed", e);
        }
        PlanDetails planDetails = null;
        if (options != null) {
            // .bin 为加密文件，先解密为 zip
            if (options.endsWith(".bin")) {
                String encFile = options;
                // replace changes every ".bin" in the path, e.g. /cache/import_tmp.bin becomes
                // /cache/import_tmp.zip, which is where the decrypted output goes.
                options = options.replace(".bin", ".zip");
                try {
                    FileInputStream fileInputStream = new FileInputStream(encFile);
                    FileOutputStream fileOutputStream = new FileOutputStream(options);

                    // Mode 2 is Cipher.DECRYPT_MODE; the key and transformation come from
                    // AppUtils.createAesCipher.
                    Cipher cipher = AppUtils.createAesCipher(2);

                    CipherInputStream cipherInputStream = new CipherInputStream(fileInputStream, cipher);

                    byte[] buff = new byte[8192];
                    int len;
                    // CipherInputStream decrypts as it reads, so the zip is written in 8 KB chunks
                    // without loading the whole file.
                    while ((len = cipherInputStream.read(buff)) != -1) {
                        fileOutputStream.write(buff, 0, len);
                    }
                    cipherInputStream.close();
                    fileOutputStream.close();
                } catch (Exception e) {
                    Logger.errorWithException("AESFileEncryptor", "Decrypt File Error.", e);
                    // Nulling the path skips the zip step and leads to the failure message.
                    options = null;
                }
            }
            if (options != null) {
                // 读取压缩包中第一个 json 文件作为方案内容
                try (FileInputStream fileInputStream = new FileInputStream(options)) {
                    ZipInputStream zipInputStream = new ZipInputStream(fileInputStream);
                    ZipEntry zipEntry;
                    // Only the first non-directory entry whose name ends in .json is parsed; JSON
                    // entries after it are never read.
                    while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                        if (!zipEntry.isDirectory() && zipEntry.getName().endsWith(".json")) {
                            String JsonStr = PlanManager.readEntryText(zipInputStream);
                            // The entry text is fully read before closing; closing the zip stream
                            // also closes the underlying file stream.
                            zipInputStream.close();

                            // The registered adapter handles every PlanScriptsInfo value found
                            // inside the plan JSON.
                            Gson gson = new GsonBuilder()
                                    .registerTypeAdapter(PlanScriptsInfo.class, new PlanScriptsInfoAdapter())
                                    .create();
                            PlanDetails tmp = gson.fromJson(JsonStr, PlanDetails.class);
                            // planDetails is set only if addPlan accepts the plan; a rejected plan
                            // still ends the loop, so the import is reported as failed.
                            if (planManager.addPlan(tmp)) {
                                planDetails = tmp;
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    Logger.errorWithException("PlanManager","Failed to import new Plan:", e);
                }
            }
        }
        if (planDetails == null) {
            Toast.makeText(requireContext(), "方案导入失败，请检查文件并尝试重新导入。", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(requireContext(), "方案导入成功", Toast.LENGTH_SHORT).show();
            // Reloads through the field set in onCreateView, not the local instance above.
            plans = this.planManager.getPlans();
            planAdapter.plans = plans;
            planAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("com.garrato.af_pub.plan_activated");
        filter.addAction("com.garrato.af_pub.plan_stopped");
        // Android 13（API 级别 33）及以上需要指定导出标志
        if (Build.VERSION.SDK_INT >= 33) {
            // Flag 4 is Context.RECEIVER_NOT_EXPORTED, so only broadcasts from this app reach the
            // receiver.
            requireActivity().registerReceiver(this.planReceiver, filter, 4);
        } else {
            requireActivity().registerReceiver(this.planReceiver, filter);
        }
        // 绑定核心服务
        Intent intent = new Intent(requireActivity(), CoreService.class);
        // BIND_AUTO_CREATE creates CoreService if it is not running; the binding lasts until
        // onDestroy.
        requireActivity().bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);

        // registerForActivityResult has to be called before the fragment is started, which
        // onCreate satisfies; callback mode 0 handles the import picker's result.
        importLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PlanResultCallback(this, 0));

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plan_home, container, false);
        this.planManager = PlanManager.getInstance(requireContext());
        ListView planListView = view.findViewById(R.id.plans_subpageplan);
        planListView.setOnItemClickListener(new PlanItemClickListener(this));
        // A second launcher, with callback mode 1, is handed to the long-click listener.
        ActivityResultLauncher<Intent> activityResultLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PlanResultCallback(this, 1));
        planListView.setOnItemLongClickListener(new PlanItemLongClickListener(this, activityResultLauncher));

        // Stays empty until onStart loads the plans, so the empty view shows first.
        this.plans = new PlanAbstract[0];
        EmptyView emptyView = view.findViewById(R.id.plans_empty_view);
        planListView.setEmptyView(emptyView);
        this.planAdapter = new PlanListAdapter(requireContext(), this.plans, this);
        planListView.setAdapter(this.planAdapter);
        TextView newButton = view.findViewById(R.id.plans_homeplan_create);
        TextView importButton = view.findViewById(R.id.plans_homeplan_import);
        TextView helpButton = view.findViewById(R.id.plans_homeplan_help);
        importButton.setOnClickListener(this);
        newButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        return view;
    }

    @Override
    public final void onClick(View v) {
        int i = v.getId();
        if (i == R.id.plans_homeplan_import) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
                    "application/zip",
                    "application/x-zip-compressed",
                    "application/x-compressed",
                    "application/octet-stream"  // 备选类型
            });
            importLauncher.launch(intent);
            Logger.debug("HomeFragmentPlan", "点击了导入");
        } else if (i == R.id.plans_homeplan_create) {
            Logger.debug("HomeFragmentPlan", "点击了新建");
            Intent createPlan = new Intent(requireContext(), BaseInfoActivity.class);
            createPlan.putExtra("pageType", "create");
            startActivity(createPlan);
        } else if (i == R.id.plans_homeplan_help) {
            Intent tutorial = new Intent(getContext(), OpenWebPageActivity.class);
            tutorial.putExtra("pageTitle", "使用教程");
            tutorial.putExtra("pageUrl", "https://docs.example/tutorial");
            startActivity(tutorial);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Runs on every start, so plans created or edited in other activities appear when the user
        // returns here.
        this.plans = this.planManager.getPlans();
        this.planAdapter.plans = this.plans;
        this.planAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Undoes the bind and the receiver registration from onCreate; both calls go through
        // requireActivity, so the fragment must still be attached.
        requireActivity().unbindService(this.serviceConnection);
        requireActivity().unregisterReceiver(this.planReceiver);
    }
}
