/*
 * Handles the result of a document picker for the plans tab. Kind 0 hands the picked URI to
 * fragment.importPlan. Any other kind treats the URI as a folder tree and writes the plan whose id
 * is in fragment.pendingExportPlanId as a zip holding one pretty-printed JSON entry, then shows a
 * success or failure toast.
 */
package app.home;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.garrato.af_pub.fragment.HomeFragmentPlan;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfoAdapter;
import com.google.gson.GsonBuilder;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.core3.Logger;

/**
 * Results of the plans tab's pickers: kind 0 imports the chosen file; kind 1 exports the plan
 * chosen for export into the chosen folder as a zip that import reads back.
 */
public final class PlanResultCallback implements ActivityResultCallback<ActivityResult> {
    public final HomeFragmentPlan fragment;
    public final int kind;

    public PlanResultCallback(HomeFragmentPlan fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // A cancelled picker, or one that returns no URI, does nothing.
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null || result.getData().getData() == null) {
            return;
        }
        Uri uri = result.getData().getData();
        if (kind == 0) {
            fragment.importPlan(uri);
            return;
        }
        // pendingExportPlanId must be set before the export picker is launched, because the plan
        // is only looked up when the result arrives.
        PlanDetails plan = fragment.planManager.getPlan(fragment.pendingExportPlanId);
        ContentResolver resolver = fragment.requireContext().getContentResolver();
        try {
            // The picker returns a tree URI, which is turned into the document URI of the folder
            // itself so that a child document can be created in it.
            Uri folder = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri));
            Uri file = DocumentsContract.createDocument(resolver, folder, "application/zip", plan.getDisplayName() + ".zip");
            // The zip stream is declared last, so it closes first and finishes the archive before
            // the underlying output stream closes.
            try (OutputStream output = resolver.openOutputStream(file); ZipOutputStream zip = new ZipOutputStream(output)) {
                zip.putNextEntry(new ZipEntry(plan.getDisplayName() + ".json"));
                // PlanScriptsInfo values are written through PlanScriptsInfoAdapter rather than
                // Gson's default field reflection.
                String json = new GsonBuilder().registerTypeAdapter(PlanScriptsInfo.class, new PlanScriptsInfoAdapter())
                        .setPrettyPrinting().create().toJson(plan);
                zip.write(json.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            Toast.makeText(fragment.requireContext(), "方案导出成功", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.errorWithException("HomeFragmentPlan", "Export plan failed", e);
            Toast.makeText(fragment.requireContext(), "方案导出失败", Toast.LENGTH_SHORT).show();
        }
    }
}
