package com.garrato.af_pub.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.platform.PlatformConfig;
import app.platform.PlatformItem;

/**
 * The user's product templates, one list per platform (SharedPreferences "ProductTemplates", key
 * = platform id); "current_id" counts the ids handed out.
 */
public final class ProductTemplateManager {
    private final Gson gson = new Gson();
    public final SharedPreferences preferences;

    public ProductTemplateManager(Context context) {
        preferences = context.getSharedPreferences("ProductTemplates", Context.MODE_PRIVATE);
    }

    /**
     * Every platform's templates, in platform order.
     */
    public ArrayList<ProductTemplate> getAllTemplates() {
        ArrayList<ProductTemplate> all = new ArrayList<>();
        for (PlatformItem platform : PlatformConfig.platforms) {
            all.addAll(getTemplates(platform.id));
        }
        return all;
    }

    /**
     * A modifiable copy of one platform's list; saveTemplates writes it back.
     */
    public List<ProductTemplate> getTemplates(String platformId) {
        List<ProductTemplate> templates = gson.fromJson(preferences.getString(platformId, "[]"),
                new TypeToken<ArrayList<ProductTemplate>>() {}.getType());
        return templates == null ? new ArrayList<>() : templates;
    }

    public void saveTemplates(String platformId, List<ProductTemplate> templates) {
        preferences.edit().putString(platformId, gson.toJson(templates)).apply();
    }

    public void removeTemplate(int id, String platformId) {
        List<ProductTemplate> templates = getTemplates(platformId);
        templates.removeIf(template -> template.id == id);
        saveTemplates(platformId, templates);
    }

    /**
     * A product the AI scripts are written for.
     */
    public static final class ProductTemplate {
        public int id;
        public String platformId;
        public String productName;
        public String origPrice;
        public String curPrice;
        public String productDesc;
        public String productId;
    }
}
